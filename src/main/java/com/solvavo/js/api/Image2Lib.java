/*
 * Forwards the two Image2 overlay calls to the shared LibraryRegistry. It translates this
 * library's own method index into the registry's index for the same name.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.segment.CommonUtil;

public final class Image2Lib extends JSLibrary {

    private final static String nameSpace="kony.ui.Image2";
    private static Library lib;
    private static String [] apis={"addOverlayWidgets","removeOverlayWidgets"};
    private static HashMap<String, Integer> mapApis;
    public Image2Lib() {
        // Only the first instance fills the static registry and the name-to-index map; later
        // instances reuse them.
        if (lib != null) return;
        lib = LibraryRegistry.getInstance();
        mapApis = CommonUtil.indexMethods(lib);
    }
    
    public String[] getMethods() {
        return apis;
    }
    
    public String getNameSpace() {
        return nameSpace;
    }
    
    public Object[] execute(int aid,Object[] params) {
    	switch (aid) {
        case 0:
            return lib.execute(mapApis.get("addOverlayWidgets").intValue(), params);
        case 1:
            return  lib.execute(mapApis.get("removeOverlayWidgets").intValue(), params);
        }
        // Any other index returns null.
        return null;
    }
    
}
