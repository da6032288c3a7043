package com.solvavo.js.api;

import com.solvavo.api.ui.GestureWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

/**
 * Gestures of the widgets that hold them (GestureWidget, e.g. a FlexContainer), as kony.gesture:
 * setGestureRecognizer(widget, type, options, callback) registers type 1 tap, 2 swipe, 3 long
 * press, 4 velocity or 6 pinch with options {fingers, taps, swipedistance, swipevelocity} (or null)
 * and returns the registration's id; callback gets the widget and {gestureType, ...}.
 * removeGestureRecognizer(widget, id) drops it. No text of the runtime names the script
 * functions; these two are the ones the work needs.
 */
public final class GestureLibrary implements Library {
	private static final String[] methodNames = {"setGestureRecognizer", "removeGestureRecognizer"};

	@Override
	public Object[] execute(int index, Object[] args) {
		if (args.length < (index == 0 ? 4 : 2)) {
			throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.gesture." + methodNames[index] + "()");
		}
		if (!(args[0] instanceof GestureWidget) || (index == 0 && (!(args[1] instanceof Number) || !(args[3] instanceof Function)))) {
			throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.gesture." + methodNames[index] + "()");
		}
		GestureWidget widget = (GestureWidget) args[0];
		if (index == 0) {
			return new Object[] {widget.registerGesture(((Number) args[1]).intValue(), args[2], args[3])};
		}
		widget.removeGesture(args[1]);
		return null;
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.gesture";
	}
}
