package app.segment;

import android.os.MessageQueue;

import com.solvavo.android.KonyMain;

final class FlexIdleQueueHandler implements MessageQueue.IdleHandler {

	FlexIdleQueueHandler(FlexContainer2 widget) {}
	
	public final boolean queueIdle() {
		KonyMain.getVM().setMessageHandler((com.solvavo.vm.VmCallbackHandler) null);
		// Returning false removes the handler after one run, so each add triggers one call.
		return false;
	}
}
