/*
 * Tests text input. show builds a TextBox or TextArea from script in a form of its own and returns
 * the EditText inside the ScalableEditContainer. Typing goes through an InputConnection after the
 * field takes focus, so the character restriction and the onBeginEditing and onTextChange
 * callbacks run as they would for keyboard input. The last test calls the container's setters
 * directly, to check that the capitalisation flags follow the latest keyboard type.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text box and text area made from script, shown in a form, their text set, read back and typed. */
@RunWith(RobolectricTestRunner.class)
public class TextBoxTest {

	private static EditText show(String kind, String id, String props) {
		TestRuntime.eval("var " + id + " = new kony.ui." + kind + "({id: '" + id + "', " + props + "});"
				+ " var f" + id + " = new kony.ui.Form({id: 'f" + id + "'}); f" + id + ".add(" + id + "); f" + id + ".show()");
		return (EditText) ((ScalableEditContainer) ((LuaTextBox) TestRuntime.eval(id)).getWidget()).getEditView();
	}

	@Test
	public void userTypesAndTheScriptHearsIt() throws Exception {
		TestRuntime.launch();
		EditText edit = show("TextBox", "tbType", "text: 'ab', restrictCharactersSet: '0123456789',"
				+ " onTextChange: function(t) { tbType.typed = t.text; }, onBeginEditing: function(t) { tbType.began = true; }");
		TestRuntime.eval("tbType.text = 'Hi '");
		// Text set by script shows as given, letters and a space included.
		assertEquals("Hi ", edit.getText().toString());
		edit.requestFocus();
		InputConnection input = edit.onCreateInputConnection(new EditorInfo());
		// The committed text loses the characters in restrictCharactersSet, so 'there 42' adds
		// only 'there '.
		input.commitText("there 42", 1);
		TestRuntime.idle();
		assertEquals("Hi there ", TestRuntime.eval("tbType.typed"));
		assertEquals("Hi there ", TestRuntime.eval("tbType.text"));
		assertEquals(Boolean.TRUE, TestRuntime.eval("tbType.began"));
		// A selectionEnd of 9 is the cursor after the nine characters of 'Hi there '.
		assertEquals(9.0, TestRuntime.eval("tbType.selectionEnd"));
	}

	@Test
	public void textAreaTakesSeveralLines() throws Exception {
		TestRuntime.launch();
		EditText edit = show("TextArea", "taLines", "text: 'one\\ntwo'");
		// Only the multi-line flag is checked; the rest of the input type is masked out.
		assertEquals(InputType.TYPE_TEXT_FLAG_MULTI_LINE, edit.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		assertEquals("one\ntwo", TestRuntime.eval("taLines.text"));
	}

	@Test
	public void newCapitalisationReplacesTheOldAfterTheModeChanged() throws Exception {
		TestRuntime.launch();
		ScalableEditContainer box = new ScalableEditContainer(KonyMain.getActivityContext(), 0);
		box.setKeyboardType(2);
		box.setMode(2);
		box.setKeyboardType(1);
		int type = ((EditText) box.getEditView()).getInputType();
		// Of the two capitalisation flags, only word capitalisation remains after keyboard type 2,
		// then mode 2, then keyboard type 1.
		assertEquals(InputType.TYPE_TEXT_FLAG_CAP_WORDS, type & (InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES));
	}
}
