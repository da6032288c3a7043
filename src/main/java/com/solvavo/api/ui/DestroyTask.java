/*
 * Runnable that calls destroy on the web view it was given.
 */
package com.solvavo.api.ui;

final class DestroyTask implements Runnable {
    private KonyCordovaWeb web;

    DestroyTask(KonyCordovaWeb wv) {
        web = wv;
    }

    @Override
    public final void run() {
        web.destroy();
    }
}
