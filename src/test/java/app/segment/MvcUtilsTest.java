/*
 * Tests MvcUtils.executeInContext, which finds the first widget in the arguments and runs the
 * named controller function for the nearest ancestor that has a controller. The script's two MVC
 * entry points are replaced by stubs that return which route was taken, for which widget and which
 * name.
 */
package app.segment;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.TestRuntime;
import com.solvavo.api.ui.KonyScripts;
import com.solvavo.api.ui.LuaWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MvcUtilsTest {

	@Test
	public void callRunsInTheContextOfTheNearestWidgetWithAController() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("_kony.mvc.executeInJsContext = function(w, c, args) { return 'ctx ' + w.id + ' ' + c; };"
				+ " _kony.mvc.callFunctionOnClonedController = function(w, c, args) { return 'clone ' + w.id + ' ' + c; };"
				+ " var mvcF = new kony.ui.Form({id: 'mvcF', _konyControllerName: 'frmCtrl'}); var mvcBox = new kony.ui.NativeContainer({id: 'mvcBox'});"
				+ " mvcF.add(mvcBox);");
		LuaWidget box = KonyScripts.findForm("mvcF").getChildWidget("mvcBox");
		// The container has no controller of its own, so the call is made in the context of its
		// form mvcF.
		assertEquals("ctx mvcF onTap", MvcUtils.executeInContext("onTap", new Object[] {box})[0]);
		// Once the form carries a cloneId, the call goes through the cloned-controller route
		// instead.
		KonyScripts.findForm("mvcF").cloneId = "row1";
		assertEquals("clone mvcF onTap", MvcUtils.executeInContext("onTap", new Object[] {box})[0]);
	}
}
