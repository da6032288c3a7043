/*
 * Runnable that requests a new layout pass from the web view it holds.
 */
package com.solvavo.api.ui;

final class RelayoutTask implements Runnable {
    private KonyCordovaWeb web;

    RelayoutTask(KonyCordovaWeb wv) {
        web = wv;
    }

    @Override
    public final void run() {
        web.requestLayout();
    }
}
