/*
 * Checks that the automation parameter string set from script after a plain boot is returned
 * unchanged by the getter.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutomationLibraryTest {

	@Test
	public void parameterSetByScriptIsReadBack() throws Exception {
		TestRuntime.boot();
		TestRuntime.eval("kony.automation.setAutomationParameter('suite=smoke')");
		assertEquals("suite=smoke", TestRuntime.eval("kony.automation.getAutomationParameter()"));
	}
}
