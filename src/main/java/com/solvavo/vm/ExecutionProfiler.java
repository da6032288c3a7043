package com.solvavo.vm;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Times named sections on a clock that stops while suspended, so the profiler's own bookkeeping
 * stays out of the figures.
 */
public final class ExecutionProfiler {
	public final class Stats {
		public long totalTime = 0, lastTime = 0;
		public long callCount = 0;
		public ArrayList<Long> startTimes = null;

		public Stats() {
			startTimes = new ArrayList<Long>();
		}
	}

	private Runtime runtime = null;
	private long activeCount = 0;
	private HashMap<String, Stats> sections = null;

	private boolean initialized = false, suspended = false;
	private long sliceStart = 0, elapsedMillis = 0, depth = 0;

	public ExecutionProfiler() {
		runtime = Runtime.getRuntime();
		sections = new HashMap<String, Stats>();

		if (!initialized) {
			initialized = true;
			suspended = false;
			sliceStart = SystemClock.uptimeMillis();
			depth = 0L;
			elapsedMillis = 0L;
		}
	}

	public final Stats enter(String section) {
		// Suspend the timer to perform other tasks w/o influencing statistics
		suspend();

		Stats stats = sections.get(section);
		if (null == stats) {
			stats = new Stats();
		}

		// Note the start time
		stats.startTimes.add(elapsed());
		// Increment the call count
		stats.callCount++;
		// Store the record
		sections.put(section, stats);

		// Increment the active statistics counter
		activeCount++;

		// Resume the timer
		resume();

		return stats;
	}

	/**
	 * Each exit needs an earlier enter of the same section, or get(-1) throws. A section that was
	 * never entered returns null, but activeCount is still decremented.
	 */
	public final Stats exit(String section) {
		// Suspend the timer to perform other tasks w/o influencing statistics
		suspend();

		// Clean up the heap
		runtime.gc();

		// Update the stats information
		Stats stats = sections.get(section);
		if (null != stats) {
			// Update the last time value
			stats.lastTime = elapsed()
					- stats.startTimes.get(stats.startTimes.size() - 1);

			// Discard the last entry time
			stats.startTimes.remove(stats.startTimes.size() - 1);

			// Update the total time value
			if (stats.startTimes.size() == 0) {
				// Only the outermost exit adds to totalTime, so recursion is not counted twice.
				// For example, entries at 0 and 10 with exits at 30 and 50 add 50.
				stats.totalTime += stats.lastTime;
			}
		}

		// Decrement the active statistics counter
		activeCount--;

		// Resume the timer
		resume();

		return stats;
	}

	protected final void resume() {
		// Decrement the suspension depth counter; reset only if it reaches zero
		if (suspended) {
			sliceStart = SystemClock.uptimeMillis();
			depth--;

			if (0L == depth) {
				suspended = false;
			}
		}
	}

	protected final long elapsed() {
		if (suspended) {
			return elapsedMillis;
		}

		return SystemClock.uptimeMillis() - sliceStart + elapsedMillis;
	}

	public final HashMap<String, Stats> getSections() {
		return sections;
	}

	public final long getFreeMemory() {
		return runtime.freeMemory();
	}

	public final long getTotalMemory() {
		return runtime.totalMemory();
	}

	public final long getActiveCount() {
		return activeCount;
	}

	/**
	 * Suspensions nest. Only the first one folds the running slice into elapsedMillis, and only
	 * the resume that brings depth back to 0 lets the clock run again.
	 */
	protected final void suspend() {
		depth = depth + 1;

		if (!suspended) {
			elapsedMillis = SystemClock.uptimeMillis() - sliceStart + elapsedMillis;
			suspended = true;
		}
	}
}
