/*
 * Drives a combo box that script builds and shows. The test reaches the native spinner through the
 * form's widget tree, changes the selection there and checks what the script sees. It then checks
 * that replacing the items from script updates the spinner without firing the script's callback.
 * After each change the main looper is advanced, so posted work runs before anything is read back.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** A combo box made from script and shown in a form. */
@RunWith(RobolectricTestRunner.class)
public class ComboBoxWidgetTest {

	/**
	 * Runs the main looper's queued tasks for 100 ms of fake time, so posted layout and selection
	 * callbacks have happened before the assertions read state.
	 */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void pickedKeyReachesTheScriptAndItemsAreReplaced() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var cbLog = []; var cb = new kony.ui.ComboBox({id: 'cb', label: 'Pick', items: [['k0', 'Zero'], ['k1', 'One']],"
				+ " skin: {backgroundColor: 'ff00ff00'}, onSelection: function(w, key) { cbLog.push(w.id + ' ' + key); }});"
				+ " var cbForm = new kony.ui.Form({id: 'cbForm'}); cbForm.add(cb); cbForm.show()");
		ComboStateLayout container = (ComboStateLayout) KonyScripts.findForm("cbForm").getChildWidget("cb").getWidget();
		// The spinner is the first child of the second child of the container's content view; the
		// casts depend on this nesting.
		ComboBox combo = (ComboBox) ((ViewGroup) ((ViewGroup) container.content).getChildAt(1)).getChildAt(0);
		layout();
		assertEquals("k0", TestRuntime.eval("cb.selectedKey"));
		// The skin string 'ff00ff00' is read as an ARGB colour and lands on the container's
		// background as 0xff00ff00.
		assertEquals(0xff00ff00, ((GradientDrawable) container.getBackground()).getColor().getDefaultColor());
		combo.setSelection(1);
		layout();
		assertEquals("cb k1", TestRuntime.eval("cbLog.join()"));
		assertEquals("k1", TestRuntime.eval("cb.selectedKey"));
		TestRuntime.eval("cb.items = [['a', 'A'], ['b', 'B'], ['c', 'C']]; cb.selectedKey = 'c'");
		layout();
		assertEquals(3, combo.getCount());
		assertEquals("C", ((TextView) combo.getSelectedView()).getText().toString());
		// Replacing the items and setting selectedKey from script does not fire onSelection, so
		// the log still holds only the native pick of k1.
		assertEquals("cb k1", TestRuntime.eval("cbLog.join()"));
	}

	@Test
	public void propertySetErrorIsCaughtByTheScript() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var cbBad = new kony.ui.ComboBox({id: 'cbBad', items: [['a', 'A']]});"
				+ " var cbBadForm = new kony.ui.Form({id: 'cbBadForm'}); cbBadForm.add(cbBad); cbBadForm.show()");
		// Assigning items that are not key/value pairs raises a script error with code 1000, which
		// a try/catch handles, after which the script carries on.
		assertEquals("caught 1000, went on", TestRuntime.eval("var cbCaught; try { cbBad.items = [1, 2]; } catch (e) { cbCaught = 'caught ' + e.code; } cbCaught + ', went on'"));
	}
}
