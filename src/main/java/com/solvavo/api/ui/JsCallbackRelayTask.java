/*
 * Runs a script through the web view's evaluateScript, and JsCallbackRelayHandler forwards the
 * result to the holder's callback. Without a web view nothing runs and the callback is kept.
 */
package com.solvavo.api.ui;

final class JsCallbackRelayTask implements Runnable {
    final WebWidget.WebCallbackHandler holder;
    private String           script;

    JsCallbackRelayTask(WebWidget.WebCallbackHandler holder2, String script2) {
        this.holder = holder2;
        this.script = script2;
    }

    @Override
    public final void run() {
        if (this.holder.widget.webView != null) {
            this.holder.widget.webView.evaluateScript(this.script, new JsCallbackRelayHandler(this));
        }
    }
}
