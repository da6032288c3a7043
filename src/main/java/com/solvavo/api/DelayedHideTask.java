package com.solvavo.api;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.VmCallbackHandler;

final class DelayedHideTask implements Runnable {

    long delayMillis;
    boolean repeating = false;
    String requestId;

    private volatile boolean cancelled = false;
    private VmCallbackHandler handler = null;
    CallbackWrapper callback;

    /**
     * Captures the callback handler on every scheduling; run() posts through it, so run() must not
     * execute before schedule() has been called.
     */
    public final void schedule() {
        handler = KonyMain.getVmCallbackHandler();
        KonyMain.scheduleRunnable(this, delayMillis);
    }

    /**
     * Shares the task lock with run(), so a run either completes its post before cancelling takes
     * effect or sees the cancelled flag and sends nothing.
     */
    public final synchronized void cancel() {
        KonyMain.cancelScheduledRunnable(this, requestId);
        cancelled = true;
    }

    public final synchronized void setCallback(Function _callback) {
        if (_callback != null) {
            this.callback = new CallbackWrapper(_callback);
        } else {
            this.callback = null;
        }
    }

    @Override
    public final void run() {
        // Holding the lock means a concurrent cancel() waits until this message has been posted.
        synchronized (this) { // we wish to block while someone else is trying to cancel
            if (!cancelled) {

                // send out a message to hide necessary stuff
                Message m = Message.obtain();
                m.what = 7;
                m.obj = callback;
                // Capacity matches the two flags put below.
                Bundle b = new Bundle(2);
                b.putSerializable("hideProgress", true);
                b.putSerializable("keepVKBOpen", true); // keep the virtual keyboard open
                m.setData(b);

                handler.sendMessage(m);

                // once the callback runs, the wrapper either reschedules this task or
                // removes it from the running tasks.
            }

        }
    }

    /**
     * Runs the callback, then reschedules the task if it repeats or unregisters it otherwise.
     */
    final class CallbackWrapper extends Function {

        private DelayedHideTask outer;
        private Function delegate;

        public CallbackWrapper(Function _callback) {
            outer = DelayedHideTask.this;
            delegate = _callback;
        }

        @Override
        public final synchronized Object[] execute(Object[] params) throws Exception {
            delegate.execute(params);
            // Reads the volatile flag, so a cancel made after the post stops rescheduling.
            if (outer.repeating && !outer.cancelled) {
                outer.schedule();
            } else {
                // no further runs, so unregister the task
                DelayedTaskRegistry.runningTasks.remove(outer.requestId);
            }
            return null;
        }
    }
}
