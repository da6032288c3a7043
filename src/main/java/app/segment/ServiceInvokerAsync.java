/*
 * Runs one service call on its own thread and reports each stage to a ServiceCallback through the
 * dispatcher. run posts STATUS_CONNECTING on the original callback, connects, posts
 * STATUS_REQ_HEADERS_WRITTEN on a copy and reads the response. The finally block posts a final
 * copy, canceled if aborted and otherwise success or error, then closes and clears the invoker.
 * abort, also reached through onDisconnected, forwards to the invoker while it is set.
 */
package app.segment;

import com.solvavo.android.KonyApplication;

import java.util.HashMap;

public final class ServiceInvokerAsync extends Thread implements Cancellable, ConnectionListener{
	private com.solvavo.vm.VmCallbackHandler dispatcher;
	private ServiceCallback callback;
	/**
	 * Volatile because run clears it while abort, possibly on another thread, reads it once into a
	 * local.
	 */
	private volatile ConfigRefresher2 invoker;
	private String TAG = "ServiceInvokerAsync";
	ServiceInvokerAsync(ConfigRefresher2 invoker, com.solvavo.vm.VmCallbackHandler dispatcher, ServiceCallback callback){
		this.invoker = invoker;
		this.dispatcher = dispatcher;
		this.callback = callback;
	}

	/**
	 * Aborts the underlying invoker.
	 */
	@Override
	public final void abort() {
		ConfigRefresher2 current = invoker;
		if (current != null)
			current.abort();
	}

	@Override
	public final void release() {
	}

	/**
	 * Aborts the invoker when disconnected.
	 */
	@Override
	public final void onDisconnected() {
		abort();
	}

	/**
	 * Runs the invocation and posts the progress and the final result to the callback.
	 */
	@Override
	public final void run() {
		if (invoker == null)
			return;
		ServiceCallback invokerCallback = null;
		String response = null;
		HashMap<String,Object> resultData = null;
		int errorCode = -1;
		// Stays false on any exception, so the final post is an error, with errorCode -1 unless a
		// ServiceException set it.
		boolean completed = false;
		try {
			//notify the progress as 100
			if(callback != null){
				callback.setResult(ServiceCallback.STATUS_CONNECTING, null, -1, null);
				dispatcher.post(callback);
			}
			invoker.connect();
			if (callback != null) {
				//notify the progress as 200
				invokerCallback = callback.copy();
				invokerCallback.setResult(ServiceCallback.STATUS_REQ_HEADERS_WRITTEN, null, -1, null);
				dispatcher.post(invokerCallback);
			}
			Object[] resultArray = ConfigRefresher2.processResponse(invoker);
			response = (String) resultArray[0];
			resultData = (HashMap<String,Object>)resultArray[1];
			completed = true;
		} catch (ServiceException e) {
			KonyApplication.getLogger().log(0, "ServiceInvokerAsync", e.getMessage());
			response = e.getErrorMessage();
			errorCode = e.getErrorCode();
			resultData = (HashMap<String,Object>)e.getResultData();
		} finally {
			//notify the success/error
			if (callback != null) {
				// Each state gets its own copy, so a callback still queued keeps the fields it was
				// posted with.
				invokerCallback = callback.copy();
				if(invoker.isAborted()){
					invokerCallback.setResult(ServiceCallback.STATUS_CANCELED, null, -1, null);
				} else {
					if(completed){
						invokerCallback.setResult(ServiceCallback.STATUS_FINALUPDATE_SUCCESS, response, -1, resultData);
					}else{
						invokerCallback.setResult(ServiceCallback.STATUS_FINALUPDATE_ERROR, response, errorCode, resultData);
					}
				}
				dispatcher.post(invokerCallback);
			}
			invoker.close();
			invoker = null;
		}
	}

}
