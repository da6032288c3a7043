/*
 * Runnable that CordovaWebWidgetLibrary.execute hands to KonyMain.runOnMainThread; run calls the
 * static dispatch with the stored index and arguments and stores the array in the library's result
 * field.
 */
package com.solvavo.js.api;

final class CordovaWebWidgetTask implements Runnable {
    private CordovaWebWidgetLibrary library;
    private int methodIndex;
    private Object[] arguments;

    CordovaWebWidgetTask(CordovaWebWidgetLibrary library, int methodIndex, Object[] arguments) {
        this.library = library;
        this.methodIndex = methodIndex;
        this.arguments = arguments;
    }

    @Override
    public final void run() {
        this.library.result = CordovaWebWidgetLibrary.dispatch(this.methodIndex, this.arguments);
    }
}
