/*
 * Shows a RichText widget from script and checks that its TextView renders the HTML as styled
 * text. The script's text property must still return the original markup.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rich text widget made from script and shown in a form. */
@RunWith(RobolectricTestRunner.class)
public class RichTextTest {

	@Test
	public void richTextShowsItsHtml() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var rtShow = new kony.ui.RichText({id: 'rtShow', text: 'a <b>bold</b> word'});"
				+ " var frtShow = new kony.ui.Form({id: 'frtShow'}); frtShow.add(rtShow); frtShow.show()");
		TextView view = (TextView) ((LuaRichText) TestRuntime.eval("rtShow")).getWidget();
		// The bold tags become styling, so the visible characters are only 'a bold word'.
		assertEquals("a bold word", view.getText().toString());
		assertTrue(view.isShown());
		assertEquals("a <b>bold</b> word", TestRuntime.eval("rtShow.text"));
	}
}
