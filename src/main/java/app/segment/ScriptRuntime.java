package app.segment;

import android.os.Handler;
import android.os.HandlerThread;

import com.solvavo.vm.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * A script runtime on a thread of its own, like a worker: what is posted to it (postMessage) goes
 * on its thread to each of its callbacks as {data: payload} (EventDispatchTask); its handler
 * (ThreadMessageHandler) hands the script callback messages sent to it to the VM; terminate ends
 * it on its thread (CloseTask).
 */
final class ScriptRuntime extends HandlerThread {
	final List<Function> callbacks = new ArrayList<Function>();
	private Handler handler;

	ScriptRuntime(String name) {
		super(name);
	}

	@Override
	protected void onLooperPrepared() {
		synchronized (this) {
			handler = new ThreadMessageHandler(this);
			notifyAll();
		}
	}

	/** The handler on the runtime's thread, once its Looper runs. */
	synchronized Handler getHandler() throws InterruptedException {
		while (handler == null) {
			wait();
		}
		return handler;
	}

	void postMessage(Object payload) throws InterruptedException {
		getHandler().post(new EventDispatchTask(this, payload));
	}

	void terminate() throws InterruptedException {
		getHandler().post(new CloseTask(this));
	}

	/** Lets the callbacks go and ends the thread once the work posted so far is done. */
	void close() {
		callbacks.clear();
		quitSafely();
	}
}
