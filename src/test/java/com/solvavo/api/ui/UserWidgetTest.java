/*
 * Tests script components built with kony.ui.UserWidget, whose first object holds layout and
 * callbacks (addwidgets, init, doLayout) and whose second holds container properties. The tests
 * check the native view's pixel bounds, when each callback runs, and that properties set later
 * change the view. The last test empties the VM's static peerLibraries map by reflection, to build
 * a component before any other constructor has run, and then restores the map.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.segment.FlexContainer2;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** A component (kony.ui.UserWidget) made by script, through the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UserWidgetTest {

	/**
	 * Converts dp to pixels with the display density, truncating to an int so the result compares
	 * with view bounds.
	 */
	private static int dp(int dp) {
		return (int) (dp * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
	}

	@Test
	public void componentBuildsItsWidgetsAndTakesItsLayout() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var uwCard = new kony.ui.UserWidget({id: 'uwCard', left: '10dp', top: '20dp', width: '150dp', height: '60dp', info: 'card',"
				+ " addwidgets: function(c) { c.add(new kony.ui.Label({id: 'lbCard', text: 'inside', left: 0, top: 0, width: '100%', height: '100%'})); },"
				+ " init: function(c) { c.lbCard.text = 'started'; }}, {containerWeight: 40});"
				+ " var flUw = new kony.ui.FlexContainer({id: 'flUw', width: '300dp', height: '300dp'}); flUw.add(uwCard);"
				+ " var frmUw = new kony.ui.Form({id: 'frmUw'}); frmUw.add(flUw); frmUw.show()");
		LuaWidget component = ((FlexContainer2) KonyScripts.findForm("frmUw").getChildWidget("flUw")).getChildWidget("uwCard");
		View view = component.getWidget();
		// The expected bounds are left 10, top 20, width 150 and height 60 dp, each scaled by
		// density.
		assertEquals(dp(10) + "," + dp(20) + " " + dp(150) + "x" + dp(60), view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight());
		// init runs after addwidgets, so the label shows 'started' rather than 'inside'.
		assertEquals("started", ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString());
		// The script reads back left as given, info, containerWeight from the second object, and
		// the component's string form.
		assertEquals("10dp card 40 UserWidget: uwCard", TestRuntime.eval("uwCard.left + ' ' + uwCard.info + ' ' + uwCard.containerWeight + ' ' + uwCard"));
		TestRuntime.eval("uwCard.width = '200dp'");
		assertEquals(dp(200), view.getWidth());
		TestRuntime.eval("uwCard.isVisible = false");
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void componentHearsDoLayoutOnceLaidOut() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var laidOut = ''; var uwLaid = new kony.ui.UserWidget({id: 'uwLaid', height: '50dp', doLayout: function(c) { laidOut = c.id; }});"
				+ " var frmLaid = new kony.ui.Form({id: 'frmLaid'}); frmLaid.add(uwLaid)");
		// doLayout has not run while the form is only built and not yet shown.
		assertEquals("", TestRuntime.eval("laidOut"));
		TestRuntime.eval("frmLaid.show()");
		assertEquals("uwLaid", TestRuntime.eval("laidOut"));
	}

	@Test
	public void componentMadeBeforeAnyFlexContainerAddsItsWidgets() throws Exception {
		TestRuntime.launch();
		// as at the app's start: no constructor has run yet, so the VM knows no peer's methods
		Field peerLibraries = KonyJavaScriptVM.class.getDeclaredField("peerLibraries");
		peerLibraries.setAccessible(true);
		// The field is static, so it is read with a null receiver; the saved copy allows the map
		// to be put back.
		Map<Object, Object> known = (Map<Object, Object>) peerLibraries.get(null);
		Map<Object, Object> before = new HashMap<Object, Object>(known);
		known.clear();
		TestRuntime.eval("var uwFirst = new kony.ui.UserWidget({id: 'uwFirst', addwidgets: function(c) { c.add(new kony.ui.Label({id: 'lbFirst'})); }})");
		// Puts the saved entries back as soon as the constructor has run, so the remaining script
		// calls see the VM's peers again.
		known.putAll(before);
		assertEquals("lbFirst", TestRuntime.eval("uwFirst.lbFirst.id"));
	}
}
