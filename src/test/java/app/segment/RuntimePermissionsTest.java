/*
 * Tests the script permission API for camera permission id 1003 against Robolectric's permission
 * shadow. requestPermission makes the activity issue a system request. The test answers that
 * request itself through onRequestPermissionsResult and idles so the script callback runs.
 * Statuses seen: 50000 for an unknown id, 50001 before the grant or after a denial, and 50002 once
 * granted.
 */
package app.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionsTest {

	/** The system answers the activity's last request as the user did. */
	private static void answer(KonyMain activity, int result) {
		// Fails unless the pending request is for the camera permission alone.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
		// A single result answers the single requested permission. The request code is passed back
		// unchanged so the activity matches it to the pending request.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
		TestRuntime.idle();
	}

	@Test
	public void permissionIsCheckedRequestedGrantedAndDenied() throws Exception {
		KonyMain activity = TestRuntime.launch();
		assertEquals(50001.0, TestRuntime.eval("kony.application.checkPermission(1003).status"));
		TestRuntime.eval("var permGot = []; function permCb(r) { permGot.push(r.status); }"
				+ " kony.application.requestPermission(1003, permCb)");
		// The shadow grant and the answer below together lead checkPermission to report 50002.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		answer(activity, PackageManager.PERMISSION_GRANTED);
		assertEquals(50002.0, TestRuntime.eval("kony.application.checkPermission(1003).status"));
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		TestRuntime.eval("kony.application.requestPermission(1003, permCb)");
		answer(activity, PackageManager.PERMISSION_DENIED);
		assertEquals("50002,50001", TestRuntime.eval("permGot.join()"));
	}

	@Test
	public void argumentsOutsideTheRulesGiveErrorsOrStatus50000() throws Exception {
		TestRuntime.boot();
		// A missing argument gives code 100, and a callback that is not a function gives 101.
		assertEquals(100.0, TestRuntime.eval("try { kony.application.checkPermission() } catch (e) { e.code }"));
		assertEquals(101.0, TestRuntime.eval("try { kony.application.requestPermission(1003, 'cb') } catch (e) { e.code }"));
		assertEquals(50000.0, TestRuntime.eval("kony.application.checkPermission(4711).status"));
		// A platform permission string is accepted as well. It reports 50001 because nothing
		// granted the camera in this test.
		assertEquals(50001.0, TestRuntime.eval("kony.application.checkPermission('android.permission.CAMERA').status"));
	}
}
