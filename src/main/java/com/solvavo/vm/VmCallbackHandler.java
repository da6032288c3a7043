package com.solvavo.vm;

import android.os.Handler;
import android.os.Message;

/**
 * Where callbacks for the VM are sent: the handler of the thread that runs scripts.
 */
public class VmCallbackHandler {
	private final Handler handler;

	public VmCallbackHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean post(Runnable r) {
		return handler.post(r);
	}

	public boolean postDelayed(Runnable r, long delayMillis) {
		return handler.postDelayed(r, delayMillis);
	}

	public boolean sendMessage(Message msg) {
		return handler.sendMessage(msg);
	}

	public boolean sendEmptyMessage(int what) {
		return handler.sendEmptyMessage(what);
	}

	public void removeMessages(int what) {
		handler.removeMessages(what);
	}

	public Thread getThread() {
		return handler.getLooper().getThread();
	}
}
