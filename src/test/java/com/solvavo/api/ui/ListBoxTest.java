/*
 * Tests the list box in two ways. Through script, a click on the display row opens a dialog whose
 * list the test taps, and the pick must reach the script and close the dialog. Directly, a native
 * ListBox gets its style and item methods called in an order that includes cleanup followed by
 * reuse.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The list box made from script, shown in a form, its selection set, read back and made by the user. */
@RunWith(RobolectricTestRunner.class)
public class ListBoxTest {

	@Test
	public void userPicksAnItemFromTheDropdown() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var lbPick = new kony.ui.ListBox({id: 'lbPick', masterData: [['k1', 'One'], ['k2', 'Two'], ['k3', 'Three']],"
				+ " selectedKey: 'k2', onSelection: function(l) { lbPick.picked = l.selectedKey; }});"
				+ " var flbPick = new kony.ui.Form({id: 'flbPick'}); flbPick.add(lbPick); flbPick.show()");
		assertEquals("k2", TestRuntime.eval("lbPick.selectedKey"));
		assertEquals("Two", TestRuntime.eval("lbPick.selectedKeyValue[1]"));
		// The first child of the widget's root view is the display row, which opens the picker
		// dialog when clicked.
		ViewGroup display = (ViewGroup) ((ViewGroup) ((LuaListBox) TestRuntime.eval("lbPick")).getWidget()).getChildAt(0);
		display.performClick();
		TestRuntime.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's content view holds the ListBox as its first child.
		ListBox list = (ListBox) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// Builds the row view for position 2 from the adapter to pass as the clicked view; the
		// script's onSelection then stores the new key 'k3'.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		TestRuntime.idle();
		assertEquals("k3", TestRuntime.eval("lbPick.picked"));
		assertEquals("Three", list.displayText.getText().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void stylesChangeBeforeItemsAndAfterCleanup() throws Exception {
		TestRuntime.launch();
		ListBox list = new ListBox(KonyMain.getActivityContext());
		LuaTable skin = new LuaTable();
		skin.setTable("backgroundColor", "ff0000ff");
		// A skin table shaped like a script skin becomes the drawable for the selected row.
		list.setSelectedStyle(new DrawableSource(skin));
		list.setStyled(true);
		// Styling again after cleanup must still produce a selector.
		list.cleanup();
		list.setStyled(true);
		assertTrue(list.getSelector() != null);
		list.setSpinnerMode(false);
		list.addItems(new ListBox.Item[] {new ListBox.Item("a", "A")});
		// clearAll empties the adapter after the switch out of spinner mode.
		list.clearAll();
		assertEquals(0, list.getAdapter().getCount());
	}
}
