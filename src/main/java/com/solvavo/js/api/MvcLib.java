/*
 * Exposes showing and destroying forms under a second namespace by forwarding to the form library
 * from LibraryRegistry, looking up that library's method ids by name.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.segment.CommonUtil;

public final class MvcLib implements Library {
    private static String[] methodNames = { "showForm", "destroyForm" };
    /**
     * Both fields are static but set in the constructor, so each new instance replaces them for
     * every instance, and execute needs at least one instance constructed before it runs.
     */
    private static HashMap<String, Integer> methodIds;
    private static Library delegate;

    public MvcLib() {
        delegate = LibraryRegistry.getFormLibrary();
        methodIds = CommonUtil.indexMethods(delegate);
    }

    // forwards to the form library's "show" and "destroy" methods
    @Override
    public final Object[] execute(int index, Object[] args) {
        switch (index) {
        case 0:
            return delegate.execute(methodIds.get("show"), args);
        case 1:
            return delegate.execute(methodIds.get("destroy"), args);
        default:
            return null;
        }
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "_kony.mvc";
    }
}
