package com.solvavo.android;

import android.os.Handler;
import android.os.Message;

import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.VmHost;

/**
 * Handler of the runtime thread. Message 0, its first, starts the script VM; callback messages
 * sent here are handed on to the main handler, whose thread runs the scripts.
 */
final class RuntimeThreadHandler extends Handler {
	private final StartupInitializer.LooperThread thread;

	RuntimeThreadHandler(StartupInitializer.LooperThread thread) {
		this.thread = thread;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			VmHost vm = KonyMain.getVM();
			if (vm instanceof KonyJavaScriptVM) {
				((KonyJavaScriptVM) vm).start();
			}
		} else {
			KonyMain.getMainHandler().sendMessage(Message.obtain(msg));
		}
	}
}
