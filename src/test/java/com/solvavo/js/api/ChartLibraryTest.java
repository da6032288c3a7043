/*
 * Checks that the chart functions keep what they get on the widget: setData then addData append
 * rows, so chart.data joins as 1,2,3,4, and setProperties puts title on the widget, here a plain
 * flex container.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartLibraryTest {

	@Test
	public void chartCallsKeepWhatTheyAreGivenOnTheChart() throws Exception {
		TestRuntime.boot();
		assertEquals("1,2,3,4 T", TestRuntime.eval("var chart = new kony.ui.FlexContainer({id: 'chart1'});"
				+ " kony.ui.Chart2d3d.setData(chart, [[1, 2]]); kony.ui.Chart2d3d.addData(chart, [[3, 4]]);"
				+ " kony.ui.Chart2d3d.setProperties(chart, {title: 'T'}); chart.data.join() + ' ' + chart.title"));
	}
}
