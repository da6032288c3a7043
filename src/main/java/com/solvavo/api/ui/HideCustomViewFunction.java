/*
 * Function whose execute ignores its arguments, calls onHideCustomView on the stored chrome client
 * and returns null; calls on one instance are synchronized.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.Function;

final class HideCustomViewFunction extends Function {
    private KonyCordovaWeb.CordovaChromeClient callback;

    HideCustomViewFunction(KonyCordovaWeb.CordovaChromeClient callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final synchronized Object[] execute(Object[] values) throws Exception {
        callback.onHideCustomView();
        return null;
    }
}
