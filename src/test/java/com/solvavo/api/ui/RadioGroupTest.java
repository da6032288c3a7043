/*
 * Tests the radio group through script. show builds a two-item group in a form of its own and
 * returns the native RadioButtonGroup, whose children are the buttons in item order. Clicks on
 * these buttons must reach the script's onSelection. Changes the script makes to selectedKey and
 * focusSkin must reach the native group.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;
import android.widget.RadioButton;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The radio group made from script, shown in a form, its selection set, read back and made by the user. */
@RunWith(RobolectricTestRunner.class)
public class RadioGroupTest {

	private static RadioButtonGroup show(String id, String props) {
		TestRuntime.eval("var " + id + " = new kony.ui.RadioButtonGroup({id: '" + id + "', masterData: [['r1', 'Red'], ['r2', 'Green']], " + props + "});"
				+ " var f" + id + " = new kony.ui.Form({id: 'f" + id + "'}); f" + id + ".add(" + id + "); f" + id + ".show()");
		// The group view is the first child of the widget's root view.
		return (RadioButtonGroup) ((ViewGroup) ((LuaRadioButtonGroup) TestRuntime.eval(id)).getWidget()).getChildAt(0);
	}

	@Test
	public void userChecksAnItemAndTheScriptHearsIt() throws Exception {
		TestRuntime.launch();
		RadioButtonGroup group = show("rgPick", "selectedKey: 'r1', onSelection: function(g) { rgPick.picked = g.selectedKey; }");
		assertEquals("r1", TestRuntime.eval("rgPick.selectedKey"));
		((RadioButton) group.getChildAt(1)).performClick();
		// Running queued work delivers onSelection, which stores the new key 'r2'.
		TestRuntime.idle();
		assertEquals("r2", TestRuntime.eval("rgPick.picked"));
		// Setting the key to null from script leaves no item checked.
		TestRuntime.eval("rgPick.selectedKey = null");
		assertNull(group.getCheckedItem());
	}

	@Test
	public void focusSkinCanBeRemoved() throws Exception {
		TestRuntime.launch();
		RadioButtonGroup group = show("rgSkin", "selectedKey: 'r2', skin: {backgroundColor: 'ff00ff00'}, focusSkin: {backgroundColor: 'ffff0000'}");
		// Clearing focusSkin with null must not throw; the script returns 'none' when no error
		// code was caught.
		assertEquals("none", TestRuntime.eval("var rgErr = 'none'; try { rgSkin.focusSkin = null; } catch (e) { rgErr = e.code; } rgErr"));
		RadioButton checked = (RadioButton) group.getChildAt(1);
		((RadioButton) group.getChildAt(0)).performClick();
		checked.performClick();
		// After the check moves to the first button and back with focusSkin removed, the checked
		// item is again the second button.
		assertSame(checked, group.getCheckedItem().button);
	}
}
