package com.solvavo.js.api;

import com.solvavo.api.DelayedTaskRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

/**
 * Script timers (kony.timer): schedule(id, callback, seconds[, repeat]) calls callback after the
 * delay, and again every delay while repeat is true, until cancel(id). DelayedHideTask does the
 * work. No text of the runtime names the script functions; these two are the ones the work needs.
 */
public final class TimerLibrary implements Library {
	private static final String[] methodNames = {"schedule", "cancel"};

	@Override
	public Object[] execute(int index, Object[] args) {
		if (args.length < (index == 0 ? 3 : 1)) {
			throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.timer." + methodNames[index] + "()");
		}
		if (!(args[0] instanceof String) || (index == 0 && (!(args[1] instanceof Function) || !(args[2] instanceof Number)))) {
			throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.timer." + methodNames[index] + "()");
		}
		if (index == 0) {
			DelayedTaskRegistry.schedule((String) args[0], (long) (((Number) args[2]).doubleValue() * 1000),
					args.length > 3 && Boolean.TRUE.equals(args[3]), (Function) args[1]);
		} else {
			DelayedTaskRegistry.cancel((String) args[0]);
		}
		return null;
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.timer";
	}
}
