/*
 * Runs a script through the web view's evaluateJavascript. JsEvaluateResultCallback stores the
 * result and releases holder.lock.
 */
package com.solvavo.api.ui;

final class JsEvaluateTask implements Runnable {
    final WebWidget.WebEvaluateHandler holder;
    private String           script;

    JsEvaluateTask(WebWidget.WebEvaluateHandler holder2, String script2) {
        this.holder = holder2;
        this.script = script2;
    }

    @Override
    public final void run() {
        if (this.holder.widget.webView != null) {
            this.holder.widget.webView.evaluateJavascript(this.script, new JsEvaluateResultCallback(this));
        } else {
            // With no web view the lock is released straight away and holder.result is left as it
            // was.
            this.holder.lock.release();
        }
    }
}
