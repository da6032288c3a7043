package com.solvavo.api;

import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * The scripts' timers by id. A task leaves the map after the callback of its last run, or when it
 * is cancelled.
 */
public final class DelayedTaskRegistry {
	static final Map<String, DelayedHideTask> runningTasks = new HashMap<String, DelayedHideTask>();

	/**
	 * Calls callback after delayMillis, and every delayMillis after that when repeating. A timer
	 * already running under the id is cancelled first.
	 */
	public static void schedule(String id, long delayMillis, boolean repeating, Function callback) {
		cancel(id);
		DelayedHideTask task = new DelayedHideTask();
		task.requestId = id;
		task.delayMillis = delayMillis;
		task.repeating = repeating;
		task.setCallback(callback);
		runningTasks.put(id, task);
		task.schedule();
	}

	public static void cancel(String id) {
		DelayedHideTask task = runningTasks.remove(id);
		if (task != null) {
			task.cancel();
		}
	}
}
