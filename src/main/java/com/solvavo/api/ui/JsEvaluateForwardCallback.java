/*
 * Android ValueCallback that casts the evaluateJavascript result to String and passes it to the
 * holder's callback via sendResult. Unlike the relay handler, it does not clear the callback.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class JsEvaluateForwardCallback implements ValueCallback {
    private JsEvaluateNoResultTask task;

    JsEvaluateForwardCallback(JsEvaluateNoResultTask task2) {
        this.task = task2;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String result = (String) obj;
        this.task.holder.widget.sendResult(result, this.task.holder.callback);
    }
}
