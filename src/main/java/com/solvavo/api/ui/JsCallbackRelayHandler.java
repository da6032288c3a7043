/*
 * Receives the result of a script started by JsCallbackRelayTask and forwards it once to the
 * holder's callback through the widget's sendResult.
 */
package com.solvavo.api.ui;

final class JsCallbackRelayHandler implements BrowserSafetyHelper.JsResult {
    private JsCallbackRelayTask task;

    JsCallbackRelayHandler(JsCallbackRelayTask task2) {
        this.task = task2;
    }

    @Override
    public final void onResult(String result) {
        if (this.task.holder.callback != null) {
            this.task.holder.widget.sendResult(result, this.task.holder.callback);
        }
        // Clearing the callback here makes any later result for this holder a no-op.
        this.task.holder.callback = null;
    }
}
