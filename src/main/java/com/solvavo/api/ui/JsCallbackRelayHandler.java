package com.solvavo.api.ui;

final class JsCallbackRelayHandler implements ScriptWebView.JsResult {
    private JsCallbackRelayTask task;

    JsCallbackRelayHandler(JsCallbackRelayTask task2) {
        this.task = task2;
    }

    @Override
    public final void onResult(String result) {
        // The callback is cleared after the first result, so any later results are not forwarded.
        if (this.task.holder.callback != null) {
            WebWidget.access$3000(this.task.holder.widget, result, null, this.task.holder.callback);
        }
        this.task.holder.callback = null;
    }
}
