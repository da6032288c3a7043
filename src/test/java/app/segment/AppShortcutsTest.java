/*
 * Sets quick action items from script and checks them as Android dynamic shortcuts. Order is kept,
 * rank 2.7 is stored as 2, info entries become intent extras, and the action is a fixed prefix
 * plus the id. Items can be removed by id, and an item with an empty title fails with script error
 * code 101.
 */
package app.segment;

import static org.junit.Assert.assertEquals;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppShortcutsTest {

	@Test
	public void quickActionItemsAreSetAndReadBack() throws Exception {
		TestRuntime.launch();
		assertEquals(true, TestRuntime.eval("setQuickActionItems([{id: 'scan', title: 'Scan', subtitle: 'Scan a code', rank: 2.7, info: {from: 'menu'}}, {id: 'pay', title: 'Pay', subtitle: ''}])"));
		assertEquals("scan,pay", TestRuntime.eval("getQuickActionItems().join()"));
		ShortcutInfo scan = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
		assertEquals(2, scan.getRank());
		assertEquals("menu", scan.getIntent().getStringExtra("from"));
		assertEquals("com.solvavo.android.appshortcut.scan", scan.getIntent().getAction());
		TestRuntime.eval("removeQuickActionItems(['pay'])");
		assertEquals("scan", TestRuntime.eval("getQuickActionItems().join()"));
		assertEquals(101.0, TestRuntime.eval("try { setQuickActionItems([{id: 'x', title: '', subtitle: 's'}]) } catch (e) { e.code }"));
	}
}
