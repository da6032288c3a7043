/*
 * Drives forms from script under Robolectric and checks what the activity shows. Each test goes
 * through TestRuntime: launch waits for the VM and builds a KonyMain, and eval runs a script and
 * then idles the main looper, so UI work that the script posts is done before the asserts read
 * views or form ids. Scripts share one VM across tests, so each test uses its own global and form
 * names to keep apart. The tests cover the content tree, title and skin, errors and alerts, show,
 * hide and touch callbacks, the back key, destroying forms and property round trips.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.api.ui.FormContainer;
import com.solvavo.api.ui.KonyScripts;
import com.solvavo.api.ui.LuaWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Forms made and shown from script, through the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

	/**
	 * Builds and shows a form whose title is "Title " plus the id. The id is pasted between single
	 * quotes, so it must not contain a quote.
	 */
	private static String show(String id) {
		TestRuntime.eval("new kony.ui.Form({id: '" + id + "', title: 'Title " + id + "'}).show()");
		return id;
	}

	/**
	 * The first child of android.R.id.content is the view the activity set as its content.
	 */
	private static View content(KonyMain activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void formMadeByScriptIsTheContentWithItsTitle() throws Exception {
		KonyMain activity = TestRuntime.launch();
		TestRuntime.eval("var fShown = new kony.ui.Form({id: 'fShown', skin: {backgroundColor: 'ffeeeeee'}});"
				+ " fShown.title = 'Hello form'; fShown.show()");
		FormContainer form = activity.getFormContainer();
		// The activity's content layout is the window's content view, and the current form
		// container is its first child.
		assertSame(activity.getContentLayout(), content(activity));
		assertSame(form, ((ViewGroup) activity.getContentLayout()).getChildAt(0));
		assertEquals("Hello form", form.getTitle());
		// The title text is the first child of the view with titleLayoutId inside the form
		// container.
		TextView title = (TextView) ((ViewGroup) form.findViewById(FormContainer.titleLayoutId)).getChildAt(0);
		assertEquals("Hello form", title.getText().toString());
		assertTrue(title.isShown());
		// No support action bar exists, so the title the user sees is the form's own title view,
		// checked just above.
		assertNull(activity.getSupportActionBar());
		// the skin's background is the form's first child's, below the title bar
		InsetDrawable background = (InsetDrawable) form.getChildAt(0).getBackground();
		// The skin colour 'ffeeeeee' is read as ARGB and becomes 0xffeeeeee on the
		// GradientDrawable wrapped by the InsetDrawable.
		assertEquals(0xffeeeeee, ((GradientDrawable) background.getDrawable()).getColor().getDefaultColor());
	}

	@Test
	public void formMethodOnSomethingElseIsAScriptErrorWithCode101() throws Exception {
		TestRuntime.launch();
		// Script numbers come back as Double, so the error code 101 compares as 101.0.
		assertEquals(101.0, TestRuntime.eval("var code101; try { _kony.mvc.showForm('frmNone'); } catch (e) { code101 = e.code; } code101"));
	}

	@Test
	public void alertFromScriptShowsItsMessage() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("alert('Saved')");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// alert() shows a dialog whose message is the script's text.
		assertEquals("Saved", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void showAndHideEventsReachTheScript() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var evLog = []; var evA = new kony.ui.Form({id: 'evA',"
				+ " preShow: function(f) { evLog.push('pre ' + f.id); }, postShow: function(f) { evLog.push('post ' + f.id); },"
				+ " onHide: function(f) { evLog.push('hide ' + f.id); }}); evA.show()");
		// Showing evB hides evA, which adds "hide evA" after its pre and post show entries. evB
		// has no callbacks, so the log holds exactly three entries.
		show("evB");
		assertEquals("pre evA,post evA,hide evA", TestRuntime.eval("evLog.join()"));
	}

	@Test
	public void touchesOfTheFormAndOfItsSliderRadioGroupAndCollectionReachTheScript() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var tLog = []; function tOn(p) { ['onTouchStart', 'onTouchMove', 'onTouchEnd'].forEach(function(e) {"
				+ " p[e] = function(w, x, y) { tLog.push(e.substring(7) + ' ' + w.id); }; }); return p; }"
				+ " var frmT = new kony.ui.Form(tOn({id: 'frmT'})); frmT.add(new kony.ui.Slider(tOn({id: 'sldT'})),"
				+ " new kony.ui.RadioButtonGroup(tOn({id: 'rbgT', masterData: [['a', 'A']]})),"
				+ " new kony.ui.CollectionView(tOn({id: 'cvT', height: '100dp', itemTemplate: new kony.ui.FlexContainer({id: 'tplT'})}))); frmT.show()");
		// The form comes last, so its touches are logged after those of its widgets. Each id
		// evaluates to a LuaWidget whose getWidget() is the Android view that takes the event.
		for (String id : new String[] {"frmT.sldT", "frmT.rbgT", "frmT.cvT", "frmT"}) {
			View view = ((LuaWidget) TestRuntime.eval(id)).getWidget();
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
				// the bottom middle of each view: the form's is below its widgets
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() - 1, 0));
			}
		}
		// This runs whatever the touch handling posted to the main looper before the log is read.
		TestRuntime.idle();
		// e.substring(7) drops the 7 characters of "onTouch", so "onTouchStart" is logged as
		// "Start".
		assertEquals("Start sldT,Move sldT,End sldT,Start rbgT,Move rbgT,End rbgT,Start cvT,Move cvT,End cvT,Start frmT,Move frmT,End frmT",
				TestRuntime.eval("tLog.join()"));
	}

	@Test
	public void backKeyReturnsToThePreviousForm() throws Exception {
		TestRuntime.launch();
		// a second activity: main may have shown its form in the first
		KonyMain activity = TestRuntime.launch();
		show("backA");
		show("backB");
		// The first back press leaves backB for backA. The second finds no earlier form and
		// finishes the activity.
		activity.onBackPressed();
		TestRuntime.idle();
		assertEquals("backA", KonyMain.getCurrentFormId());
		activity.onBackPressed();
		TestRuntime.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceBackCallbackKeepsTheForm() throws Exception {
		KonyMain activity = TestRuntime.launch();
		show("keepA");
		// With onDeviceBack set, the back press calls the script instead of leaving the form, so
		// keepB stays and backs becomes 1.
		TestRuntime.eval("var backs = 0; new kony.ui.Form({id: 'keepB', onDeviceBack: function() { backs++; }}).show()");
		activity.onBackPressed();
		TestRuntime.idle();
		assertEquals("keepB", KonyMain.getCurrentFormId());
		assertEquals(1.0, TestRuntime.eval("backs"));
	}

	@Test
	public void destroyedFormIsBuiltAgainWhenShown() throws Exception {
		KonyMain activity = TestRuntime.launch();
		show("destA");
		FormContainer first = activity.getFormContainer();
		show("destB");
		// Destroying the form on screen keeps its container attached to the activity, as the next
		// line checks.
		KonyScripts.findForm("destB").destroy();
		assertSame(activity.getFormContainer(), KonyScripts.findForm("destB").getFormContainer());
		// Destroying a hidden form drops its container and detaches it from its parent.
		KonyScripts.findForm("destA").destroy();
		assertNull(KonyScripts.findForm("destA").getFormContainer());
		assertNull(first.getParent());
		// Showing a destroyed form builds a new container, which gets the title from the form's
		// properties again.
		KonyScripts.showForm("destA");
		assertNotSame(first, activity.getFormContainer());
		assertEquals("Title destA", activity.getFormContainer().getTitle());
	}

	@Test
	public void mvcShowsAndDestroysForms() throws Exception {
		KonyMain activity = TestRuntime.launch();
		// destroyForm on mvcA, which mvcB has replaced on screen, frees mvcA's container and
		// leaves mvcB current.
		TestRuntime.eval("var mvcA = new kony.ui.Form({id: 'mvcA'}); var mvcB = new kony.ui.Form({id: 'mvcB'});"
				+ " _kony.mvc.showForm(mvcA); _kony.mvc.showForm(mvcB); _kony.mvc.destroyForm(mvcA)");
		assertEquals("mvcB", KonyMain.getCurrentFormId());
		assertNull(KonyScripts.findForm("mvcA").getFormContainer());
	}

	@Test
	public void propertySetOnAWidgetIsReadBack() throws Exception {
		TestRuntime.launch();
		// The later title assignment wins over the constructor's, and a nested object is stored as
		// it is. getTable reads the same title from the Java side.
		assertEquals("Later", TestRuntime.eval("var propF = new kony.ui.Form({id: 'propF', title: 'First'});"
				+ " propF.title = 'Later'; propF.info = {n: 2}; propF.title"));
		assertEquals(2.0, TestRuntime.eval("propF.info.n"));
		assertEquals("Later", KonyScripts.findForm("propF").getTable("title"));
	}
}
