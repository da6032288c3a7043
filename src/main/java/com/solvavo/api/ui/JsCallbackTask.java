/*
 * Runs a script through the web view's evaluateScript. JsCallbackResultHandler stores the result
 * and releases holder.lock.
 */
package com.solvavo.api.ui;

final class JsCallbackTask implements Runnable {
    final WebWidget.WebCallbackHandler holder;
    private String           script;

    JsCallbackTask(WebWidget.WebCallbackHandler holder2, String script2) {
        this.holder = holder2;
        this.script = script2;
    }

    @Override
    public final void run() {
        if (this.holder.widget.webView != null) {
            this.holder.widget.webView.evaluateScript(this.script, new JsCallbackResultHandler(this));
        } else {
            // Without a web view the lock is released at once and holder.result is left unchanged.
            this.holder.lock.release();
        }
    }
}
