/*
 * Forwards kony.ui.Chart2d3d script calls to a chart library obtained from LibraryRegistry,
 * translating this class's index into the delegate's own index, which is looked up by method name.
 * The delegate and the name-to-index map are static and filled by the first constructor call.
 * Later instances reuse them, so execute depends on a ChartLibrary having been constructed first.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.segment.CommonUtil;

public final class ChartLibrary implements Library {

    private static String[] methodNames = new String[]{"updateData", "setData", "addData", "setProperties", "setEvents"};
    private static Library delegate;
    private static HashMap<String, Integer> methodIndexes;

    public ChartLibrary() {
        if (delegate != null) {
            // Skips the lookup when an earlier instance has already set the shared delegate.
            return;
        }
        // Calls are forwarded to this library by method name
        delegate = com.solvavo.api.LibraryRegistry.getChartLibrary();
        // Maps the delegate's method names to its execute indexes; each case below reads this map.
        methodIndexes = CommonUtil.indexMethods(delegate);
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int index, Object[] params) {
        switch (index) {

            case 0:
                // The delegate index is resolved on each call from its name key, the same params
                // array is passed through, and the delegate's result is returned as is.
                return delegate.execute(methodIndexes.get("updatedata"), params);

            case 1:
                return delegate.execute(methodIndexes.get("setdata"), params);

            case 2:
                return delegate.execute(methodIndexes.get("adddata"), params);

            case 3:
                return delegate.execute(methodIndexes.get("setProperties"), params);

            case 4:

                return delegate.execute(methodIndexes.get("setEvents"), params);

        }

        // Indexes outside 0 to 4 return null without reaching the delegate.
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.Chart2d3d";
    }

}
