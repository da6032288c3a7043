/*
 * Drives the script local-authentication API on Robolectric's fingerprint and keyguard shadows.
 * Status for mode 0 is read before and after a fingerprint is enrolled; then two authentications
 * are answered by the shadow, one succeeding and one failing. The callback collects codes, so
 * their joined order shows both answers reached script.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLibraryTest {

	@Test
	public void statusThenSuccessfulAndFailedAuthentication() throws Exception {
		TestRuntime.boot();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		// Hardware present and a secure lock screen but nothing enrolled gives 5007; after one
		// fingerprint is enrolled the same call gives 5000.
		assertEquals(5007.0, TestRuntime.eval("kony.localAuthentication.getStatusForAuthenticationMode(0)"));
		fingerprints.setDefaultFingerprints(1);
		assertEquals(5000.0, TestRuntime.eval("kony.localAuthentication.getStatusForAuthenticationMode(0)"));
		TestRuntime.eval("var fpGot = []; function fpCb(code, text) { fpGot.push(code); }"
				+ " kony.localAuthentication.authenticate(0, fpCb, {})");
		// Each authentication is answered before the next is started.
		fingerprints.authenticationSucceeds();
		TestRuntime.eval("kony.localAuthentication.authenticate(0, fpCb, {})");
		fingerprints.authenticationFails();
		TestRuntime.idle();
		assertEquals("5000,5001", TestRuntime.eval("fpGot.join()"));
		// Calling without the options table raises with code 0.
		assertEquals(0.0, TestRuntime.eval("try { kony.localAuthentication.authenticate(0, fpCb) } catch (e) { e.code }"));
	}
}
