/*
 * Forwards map utility calls to MapUtils by index, in the order of methodNames.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;

import app.segment.MapUtils;

public final class MapUtilsLib implements Library
{
	private static String[] methodNames = {
	    "searchRoutes",
	    "containsLocation",
	    "decode",
	    "distanceBetween"
	};

	public static boolean enabled = false;

	final public String[] getMethods()
	{
		return methodNames;
	}

	final public String getNameSpace()
	{
		return "kony.map";
	}

	final public Object[] execute(int id, Object[] arg)
	{
		// searchRoutes returns nothing to the caller; the other three wrap the helper's result in
		// a one-element array, and an unknown index gives null.
		switch (id) {
		case 0:
			MapUtils.searchRoutes(arg);
			return null;
		case 1:
			return new Object[] { MapUtils.containsLocation(arg) };
		case 2:
			return new Object[] { MapUtils.decode(arg) };
		case 3:
			return new Object[] { MapUtils.distanceBetween(arg) };
		}
		return null;
	}
}
