/*
 * Runs a script through the web view's evaluateJavascript and forwards the result to the holder's
 * callback via JsEvaluateForwardCallback. When there is no web view, nothing runs and no result is
 * sent.
 */
package com.solvavo.api.ui;

final class JsEvaluateNoResultTask implements Runnable {
    final WebWidget.WebEvaluateHandler holder;
    private String           script;

    JsEvaluateNoResultTask(WebWidget.WebEvaluateHandler holder2, String script2) {
        this.holder = holder2;
        this.script = script2;
    }

    @Override
    public final void run() {
        if (this.holder.widget.webView != null) {
            this.holder.widget.webView.evaluateJavascript(this.script, new JsEvaluateForwardCallback(this));
        }
    }
}
