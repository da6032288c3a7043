/*
 * Casts the evaluateJavascript value to String and stores it in the holder's result, then releases
 * holder.lock, so the result is set before the release.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class JsEvaluateResultCallback implements ValueCallback {
    private JsEvaluateTask task;

    JsEvaluateResultCallback(JsEvaluateTask task2) {
        this.task = task2;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String result = (String) obj;
        this.task.holder.result = result;
        this.task.holder.lock.release();
    }
}
