package com.solvavo.api;

/** The script state that com.solvavo.api keeps across calls: the timers. reset cancels them. */
public final class ApiRegistry {
	public static void reset() {
		for (String id : DelayedTaskRegistry.runningTasks.keySet().toArray(new String[0])) {
			DelayedTaskRegistry.cancel(id);
		}
	}
}
