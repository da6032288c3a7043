/*
 * Exposes map widget operations to scripts: execute either runs a call at once or wraps it in a
 * MapCallTask posted to the main thread, and both paths end in dispatchMapCall. dispatchMapCall
 * matches the integer id against the value methodIndex holds for each method name, checks the
 * argument count and types, and forwards to the MapWidget passed as the first argument. Every
 * rejected call throws LuaError with code 11001. Only getBounds produces a return value; every
 * other branch, and an id matching no name, yields null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import app.segment.CommonUtil;

public final class MapLib implements Library {
    private static String[] methodNames = { "navigateTo",
	    "navigateToLocation", "addPolyline", "removePolyline",
	    "dismissCallout", "getBounds", "clear", "addPolygon",
	    "removePolygon", "addCircle", "removeCircle", "addPin", "addPins",
	    "removePin", "removePins", "updatePin", "updatePins",
	    "setCalloutVisibility", "loadRawResourceStyle", "setBounds",
	    "fitToBounds", };
    /**
     * Name-to-id map built in the constructor from this library; dispatchMapCall and execute read
     * it for each comparison, unboxing the stored Integer to compare with the int id.
     */
    private HashMap<String, Integer> methodIndex;

    public MapLib() {
	methodIndex = CommonUtil.indexMethods(this);
    }

    @Override
    public final String[] getMethods() {
	return methodNames;
    }

    @Override
    public final String getNameSpace() {
	return "kony.ui.Map";
    }

    /**
     * Runs a single call on the current thread, so the caller decides which thread that is. The
     * widget at arg[0] is cast without any check, so the tests below cover only the argument count
     * and the later arguments.
     */
    final Object[] dispatchMapCall(int id, Object[] arg) {
	Object[] retval = null;
	if (id == methodIndex.get("navigateTo")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing mapview.navigateTo() method");
	    // Exactly three arguments are accepted: widget, zoom and animate flag; two or four are
	    // rejected.
	    if (arg == null || arg.length != 3) {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to mapview.navigateTo() method",
			11001);
	    } else {
		// The converted zoom is cast to Double and truncated by intValue, so a converted 12.7
		// gives zoom 12.
		int zoom = ((Double) CommonUtil.convertType(arg[1], 1))
			.intValue();
		boolean animate = ((Boolean) CommonUtil.convertType(arg[2], 0))
			.booleanValue();
		((MapWidget) arg[0]).navigateTo(zoom, animate);
	    }
	} else if (id == methodIndex.get("navigateToLocation")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib",
		    "Executing mapview.navigateToLocation() method");
	    // Exactly four arguments are accepted: widget, location table, then two flags converted to
	    // Boolean.
	    if (arg == null || arg.length != 4) {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to mapview.navigateToLocation() method",
			11001);
	    } else {
		boolean animate = ((Boolean) CommonUtil.convertType(arg[2], 0))
			.booleanValue();
		// This second flag goes to navigateToLocation after animate, as its third argument.
		boolean zoom = ((Boolean) CommonUtil.convertType(arg[3], 0))
			.booleanValue();
		((MapWidget) arg[0]).navigateToLocation((LuaTable) arg[1], animate,
			zoom);
	    }
	} else if (id == methodIndex.get("addPolyline")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing addPolyline() method");
	    // Exactly two arguments; arg[1] is cast to LuaTable without the instanceof test addPolygon
	    // uses, and true is passed as the second argument.
	    if (arg != null && arg.length == 2) {
                ((MapWidget) arg[0]).addPolyline((LuaTable) arg[1],
                        true);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget addPolyline() method",
			11001);
	    }
	} else if (id == methodIndex.get("removePolyline")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing removePolyline() method");
	    // Exactly two arguments, and arg[1] must already be a String; removePolygon and
	    // removeCircle instead accept any non-nil value through toString.
	    if (arg != null && arg.length == 2) {
	        ((MapWidget) arg[0]).removePolyline(
			(String) arg[1]);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget removePolyline() method",
			11001);
	    }
	} else if (id == methodIndex.get("dismissCallout")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing dismissCallout() method");
	    // At least one argument; the location table is passed only when there are exactly two, so
	    // one argument, or three or more, passes null.
	    if (arg != null && arg.length > 0) {
	        ((MapWidget) arg[0])
	    		.dismissCallout((arg.length == 2 ? (LuaTable) arg[1]
	    			: null));
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget dismissViewForLocation() method",
			11001);
	    }
	} else if (id == methodIndex.get("getBounds")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing getBounds() method");
	    // Arguments after the widget are ignored; this is the only branch that fills retval,
	    // wrapping the widget's bounds in a one-element array.
	    if (arg != null && arg.length > 0) {
		retval = new Object[] { ((MapWidget) arg[0]).getBounds() };
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget getBounds() method",
			11001);
	    }
	} else if (id == methodIndex.get("clear")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing clear() method");
	    // Exactly one argument, the widget itself.
	    if (arg != null && arg.length == 1) {
	        ((MapWidget) arg[0]).clear();
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget clear() method",
			11001);
	    }
	} else if (id == methodIndex.get("addPolygon")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing addPolygon() method");
	    // At least two arguments with a LuaTable second; anything past arg[1] is ignored. The true
	    // flag matches addPolyline and addCircle.
	    if (arg != null && arg.length > 1 && arg[1] instanceof LuaTable) {
	        ((MapWidget) arg[0]).addPolygon((LuaTable) arg[1],
                        true);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget addPolygon() method",
			11001);
	    }
	} else if (id == methodIndex.get("removePolygon")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing removePolygon() method");
	    // Any id other than null or LuaNil.nil is accepted and turned into text with toString, so
	    // a Double 5.0 arrives as the string "5.0".
	    if (arg != null && arg.length > 1 && arg[1] != null
		    && arg[1] != LuaNil.nil) {
	        ((MapWidget) arg[0]).removePolygon(arg[1].toString());
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget removePolygon() method",
			11001);
	    }
	} else if (id == methodIndex.get("addCircle")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing addCircle() method");
	    if (arg != null && arg.length > 1 && arg[1] instanceof LuaTable) {
                ((MapWidget) arg[0]).addCircle((LuaTable) arg[1],
                        true);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget addCircle() method",
			11001);
	    }
	} else if (id == methodIndex.get("removeCircle")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing removeCircle() method");
	    // Same id rule as removePolygon: null and LuaNil.nil are rejected, and anything else is
	    // passed as its toString.
	    if (arg != null && arg.length > 1 && arg[1] != null
		    && arg[1] != LuaNil.nil) {
	        ((MapWidget) arg[0]).removeCircle(arg[1].toString());
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget removeCircle() method",
			11001);
	    }
	} else if (id == methodIndex.get("addPin")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing addPin() method");
	    // Same check as addPolygon: at least two arguments with a LuaTable second, with further
	    // arguments ignored.
	    if (arg != null && arg.length > 1 && arg[1] instanceof LuaTable) {
	        ((MapWidget) arg[0]).addPin((LuaTable) arg[1]);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget addPin() method",
			11001);
	    }
	} else if (id == methodIndex.get("addPins")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing addPins() method");
	    if (arg != null && arg.length > 1 && arg[1] instanceof LuaTable) {
	        ((MapWidget) arg[0]).addPins((LuaTable) arg[1]);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget addPins() method",
			11001);
	    }
	} else if (id == methodIndex.get("removePin")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing removePin() method");
	    if (arg != null && arg.length > 1 && arg[1] instanceof LuaTable) {
	        ((MapWidget) arg[0]).removePin((LuaTable) arg[1]);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget removePin() method",
			11001);
	    }
	} else if (id == methodIndex.get("removePins")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing removePins() method");
	    // Removes pins one at a time: each of the first size() entries of the table's list part
	    // must itself be a pin table and goes to removePin, so a table of three pins makes three
	    // removePin calls.
	    if (arg != null && arg.length > 1 && arg[1] instanceof LuaTable) {
		MapWidget mv = (MapWidget) arg[0];
		LuaTable pArgs = (LuaTable) arg[1];
                KonyApplication.getLogger().log(3, "LuaMap"," Calling removePins API "+pArgs);
		for (int i = 0; i < pArgs.size(); i++) {
		    mv.removePin((LuaTable) pArgs.list
			    .get(i));
		}
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget removePins() method",
			11001);
	    }
	} else if (id == methodIndex.get("updatePin")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing updatePin() method");
	    if (arg != null && arg.length > 1 && arg[1] instanceof LuaTable) {
	        ((MapWidget) arg[0]).updatePin((LuaTable) arg[1]);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget updatePin() method",
			11001);
	    }
	} else if (id == methodIndex.get("updatePins")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib", "Executing updatePins() method");
	    if (arg != null && arg.length > 1 && arg[1] instanceof LuaTable) {
	        ((MapWidget) arg[0]).updatePins((LuaTable) arg[1]);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget updatePins() method",
			11001);
	    }
	} else if (id == methodIndex.get("setCalloutVisibility")) {
	    KonyApplication.getLogger().log(
		    0, "JSMapLib",
		    "Executing setCalloutVisibility() method");
	    // Needs at least three arguments with a real Boolean second and a table third; unlike
	    // navigateTo, the flag is not converted, so a number in arg[1] is rejected.
	    if (arg != null && arg.length > 2 &&
		    arg[1] instanceof Boolean && arg[2] instanceof LuaTable) {
		((MapWidget) arg[0]).setCalloutVisibility((Boolean) arg[1],
			(LuaTable) arg[2]);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget setCalloutVisibility() method",
			11001);
	    }
	} else if (id == methodIndex.get("loadRawResourceStyle")) {
            // The style in arg[1] may be a String, Java null or LuaNil.nil, and is passed on as
            // given.
            if (arg != null && arg.length > 1 &&
		    (arg[1] instanceof String || arg[1] == null || arg[1] == LuaNil.nil)) {
                // A third argument other than LuaNil.nil must be a Function, or the call is
                // rejected with its own message; with no third argument or a nil one, the style
                // loads with a null callback.
                if (arg.length > 2 && arg[2] != LuaNil.nil) {
                if (arg[2] instanceof Function)
		    ((MapWidget) arg[0])
			    .loadRawResourceStyle(arg[1], arg[2]);
                else
                    throw new LuaError(
                        "Invalid callback  passed to loadRawResourceStyle,Expected:Type-Function",
                        11001);
		} else {
		    ((MapWidget) arg[0]).loadRawResourceStyle(arg[1], null);
		}
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget loadRawResourceStyle() method",
			11001);
	    }
        } else if (id == methodIndex.get("setBounds")) {
	    // setBounds and fitToBounds need at least two arguments with a table second, and differ
	    // only in the widget method they call.
	    if (arg != null && arg.length > 1 && arg[1] instanceof LuaTable) {
		((MapWidget) arg[0]).setBounds((LuaTable) arg[1]);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget setBounds() method",
			11001);
	    }
        } else if (id == methodIndex.get("fitToBounds")) {
	    if (arg != null && arg.length > 1 && arg[1] instanceof LuaTable) {
		((MapWidget) arg[0]).fitToBounds((LuaTable) arg[1]);
	    } else {
		throw new LuaError(
			"Invalid number of arguments or invalid type of arguments to Map widget fitToBounds() method",
			11001);
	    }
	}
	return retval;
    }

    // getBounds and setCalloutVisibility run synchronously; all other calls are posted to the main thread
    final public Object[] execute(int id, Object[] arg) {
        // These two skip the task, so the caller gets the getBounds array back and
        // setCalloutVisibility takes effect before execute returns; their errors reach the caller
        // directly.
        if (id == methodIndex.get("getBounds") || id == methodIndex.get("setCalloutVisibility"))
            return dispatchMapCall(id, arg);
	// Every other call returns null at once; the argument array is handed over without copying,
	// and a LuaError thrown by dispatchMapCall is raised later inside the task's run, not to this
	// caller.
	MapCallTask t = new MapCallTask(this, id, arg);
	KonyMain.runOnMainThread(t);
	return null;
    }
}
