/*
 * Carries out a single HttpInvoker request on a dedicated thread, reporting progress and the
 * outcome to a ServiceCallback via the dispatcher. The original callback announces
 * STATUS_CONNECTING, and a copy announces STATUS_REQ_HEADERS_WRITTEN once connect returns. The
 * finally block posts one more copy, marked canceled when the invoker was aborted and otherwise
 * success or error. Cancellation arrives through abort or onDisconnected; once run ends the
 * invoker is closed and dropped, and later aborts do nothing.
 */
package app.segment;

import com.solvavo.android.KonyApplication;

import java.util.HashMap;

public final class ServiceInvokerAsyncUrlConn extends Thread implements Cancellable, ConnectionListener{
	private com.solvavo.vm.VmCallbackHandler dispatcher;
	private ServiceCallback callback;
	private HttpInvoker invoker;
	private String TAG = "ServiceInvAsyncURLConn";
	public ServiceInvokerAsyncUrlConn(HttpInvoker invoker, com.solvavo.vm.VmCallbackHandler dispatcher, ServiceCallback callback){
		this.invoker = invoker;
		this.dispatcher = dispatcher;
		this.callback = callback;
	}

	/**
	 * Aborts the underlying invoker.
	 */
	@Override
	public final void abort() {
		HttpInvoker current = invoker;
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
		// Only a fully processed response sets this. Any exception leaves it false, giving an
		// error post whose code stays -1 unless a ServiceException supplied one.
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
			Object[] resultArray = HttpInvoker.processResponse(invoker);
			response = (String) resultArray[0];
			resultData = (HashMap<String,Object>)resultArray[1];
			completed = true;
		} catch (ServiceException e) {
			KonyApplication.getLogger().log(0, TAG, e.getMessage());
			response = e.getErrorMessage();
			errorCode = e.getErrorCode();
			resultData = (HashMap<String,Object>)e.getResultData();
		} finally {
			//notify the success/error
			if (callback != null) {
				// Abort takes precedence: a canceled status hides whatever response or error was
				// gathered.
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
