/*
 * Stores the script result in the shared holder, then releases holder.lock, so the result is in
 * place before the lock is given back.
 */
package com.solvavo.api.ui;

final class JsCallbackResultHandler implements BrowserSafetyHelper.JsResult {
    private JsCallbackTask task;

    JsCallbackResultHandler(JsCallbackTask task2) {
        this.task = task2;
    }

    @Override
    public final void onResult(String result) {
        this.task.holder.result = result;
        this.task.holder.lock.release();
    }
}
