package com.solvavo.vm;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecutionProfilerTest {

	@Test
	public void nestedSectionIsTimedOnceFromOuterEnterToOuterExit() {
		ExecutionProfiler profiler = new ExecutionProfiler();
		profiler.enter("render");
		SystemClock.sleep(10);
		profiler.enter("render");
		SystemClock.sleep(20);
		profiler.exit("render");
		assertEquals(20, profiler.getSections().get("render").lastTime);
		assertEquals(0, profiler.getSections().get("render").totalTime);
		SystemClock.sleep(20);
		ExecutionProfiler.Stats stats = profiler.exit("render");
		assertEquals(50, stats.totalTime);
		assertEquals(2, stats.callCount);
		assertEquals(0, profiler.getActiveCount());
	}
}
