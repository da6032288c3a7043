package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerLibraryTest {

	@Test
	public void timerFiresOnceRepeatsAndIsCancelled() throws Exception {
		TestRuntime.boot();
		TestRuntime.eval("var tOnce = 0, tRep = 0; kony.timer.schedule('once', function() { tOnce++; }, 1);"
				+ " kony.timer.schedule('rep', function() { tRep++; }, 0.5, true);");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals("1,3", TestRuntime.eval("tOnce + ',' + tRep"));
		TestRuntime.eval("kony.timer.cancel('rep'); kony.timer.schedule('late', function() { tOnce = -1; }, 1); kony.timer.cancel('late')");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("1,3", TestRuntime.eval("tOnce + ',' + tRep"));
		assertEquals(100.0, TestRuntime.eval("try { kony.timer.schedule('x') } catch (e) { e.code }"));
		assertEquals(101.0, TestRuntime.eval("try { kony.timer.schedule('x', 'f', 1) } catch (e) { e.code }"));
	}
}
