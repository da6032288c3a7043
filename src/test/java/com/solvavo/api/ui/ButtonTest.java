/*
 * Checks the script button. Its text is set from script and read back from both sides, a tap
 * reaches onClick, and it is placed by flex values inside a flex container. Its text follows the
 * normal skin or the focus skin, a tall image sets its measured height, and it posts to the main
 * thread. show() puts each button alone in a new form named "f" plus its id and returns the
 * StyledButton inside the widget's view.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/** The button made from script, shown in a form, its text set and read back, and tapped. */
@RunWith(RobolectricTestRunner.class)
public class ButtonTest {

	/**
	 * The LuaButton's widget is a ViewGroup, and the StyledButton the user sees is its first
	 * child.
	 */
	private static StyledButton show(String id, String props) {
		TestRuntime.eval("var " + id + " = new kony.ui.Button({id: '" + id + "', " + props + "});"
				+ " var f" + id + " = new kony.ui.Form({id: 'f" + id + "'}); f" + id + ".add(" + id + "); f" + id + ".show()");
		return (StyledButton) ((ViewGroup) ((LuaButton) TestRuntime.eval(id)).getWidget()).getChildAt(0);
	}

	@Test
	public void tapReachesTheScript() throws Exception {
		TestRuntime.launch();
		StyledButton button = show("btTap", "text: 'Save', onClick: function(b) { btTap.tapped = b.text; }");
		// Setting text from script updates the view and is also read back by the script.
		TestRuntime.eval("btTap.text = 'Send'");
		assertEquals("Send", TestRuntime.eval("btTap.text"));
		assertEquals("Send", button.getText().toString());
		assertTrue(button.isShown());
		// onClick receives the button, so tapped becomes its current text, "Send".
		button.performClick();
		TestRuntime.idle();
		assertEquals("Send", TestRuntime.eval("btTap.tapped"));
	}

	@Test
	public void clickInAFlexContainerSetsTheText() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var btFlex = new kony.ui.Button({id: 'btFlex', text: 'before', left: '10dp', top: '10dp', onClick: function(b) { b.text = 'after'; }});"
				+ " var flBt = new kony.ui.FlexContainer({id: 'flBt', width: '100%', height: '100dp'}); flBt.add(btFlex);"
				+ " var fBt = new kony.ui.Form({id: 'fBt'}); fBt.add(flBt); fBt.show()");
		// getWidget() is the button's outer view, and it is this view that the flex container
		// places.
		View container = ((LuaButton) TestRuntime.eval("btFlex")).getWidget();
		((ViewGroup) container).getChildAt(0).performClick();
		// the next frame measures the flex container, which places the button by its flex values
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The click's text change has gone through by now.
		assertEquals("after", ((StyledButton) ((ViewGroup) container).getChildAt(0)).getText().toString());
		// left: '10dp' is 10 times the display density in pixels, so 20 px at density 2.
		assertEquals((int) (10 * container.getResources().getDisplayMetrics().density), container.getLeft());
	}

	@Test
	public void textTakesTheNormalSkinUnlessFocused() throws Exception {
		TestRuntime.launch();
		StyledButton button = show("btSkin", "text: 'Plain', skin: {underline: true}, focusSkin: {fontColor: 'ff0000ff'}");
		button.setText("Underlined");
		// The normal skin underlines, so the text carries one UnderlineSpan over its range.
		assertEquals(1, ((Spanned) button.getText()).getSpans(0, 10, UnderlineSpan.class).length);
		button.setFocusableInTouchMode(true);
		button.requestFocus();
		button.setText("Focused");
		// With focus the focus skin applies, and it has only a font colour, so the text is no
		// longer Spanned.
		assertFalse(button.getText() instanceof Spanned);
	}

	@Test
	public void tallImageKeepsItsAspectRatio() throws Exception {
		TestRuntime.launch();
		StyledButton button = new StyledButton(com.solvavo.android.KonyMain.getActivityContext());
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 30;
		options.outHeight = 60;
		// A 30 by 60 bitmap in a button exactly 100 px wide keeps its ratio: 100 × 60 / 30 = 200
		// px high.
		button.applyBitmap(options, Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888));
		button.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(200, button.getMeasuredHeight());
	}

	@Test
	public void runnablePostedFromAnotherThreadRunsOnTheMainThread() throws Exception {
		TestRuntime.launch();
		final StyledButton button = new StyledButton(com.solvavo.android.KonyMain.getActivityContext());
		// The runnable records whether it ran on the main looper's thread.
		final AtomicBoolean onMain = new AtomicBoolean();
		Thread poster = new Thread(new Runnable() {
			@Override
			public void run() {
				button.post(new Runnable() {
					@Override
					public void run() {
						onMain.set(Looper.myLooper() == Looper.getMainLooper());
					}
				});
			}
		});
		poster.start();
		// Joining makes sure the post has happened before the main looper is idled below to run
		// it.
		poster.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(onMain.get());
	}
}
