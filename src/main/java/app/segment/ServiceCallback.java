package app.segment;

import java.util.HashMap;

/**
 * A callback for asynchronous communication with a service. Instances of this class
 * are dispatched at various states of an async connection.
 */
public abstract class ServiceCallback implements Runnable {
	/**
	 * These fields hold the last setResult values and run() reads them when it executes. An
	 * instance must not be reset between posting and running, which is why the invokers post
	 * copies.
	 */
	private int resultCode;
	private String resultMessage;
	private int errorCode;
	private HashMap<String, Object> resultData;
	//Progress Indicator for Updates
	public static final int STATUS_CONNECTING = 100;
	public static final int STATUS_REQ_HEADERS_WRITTEN = 200;
	public static final int STATUS_CANCELED = 300;
	public static final int STATUS_FINALUPDATE_SUCCESS = 400;
	public static final int STATUS_FINALUPDATE_ERROR = 500;  
	/**
	 * Returns a new callback instance used for a single dispatched state.
	 * @return copy of current instance
	 */
	protected abstract ServiceCallback copy();

	/**
	 * Clones this instance by calling {@link #copy()} As {@link Object}.
	 * @return copy of current instance
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * Receives 100, 200 or 300. A cancel arrives here, not through onError.
	 */
	protected abstract void onProgress(final int state);

	protected abstract void onSuccess(String message, HashMap<String,Object> resultData);

	protected abstract void onError(int errorCode, String errorMessage, HashMap<String,Object> resultData);

	/**
	 * Sets the results state
	 */
	final void setResult(final int state, final String json, final int errorCode, final HashMap<String, Object> resultData) {
		this.resultCode = state;
		this.resultMessage = json;
		this.errorCode = errorCode;
		this.resultData = resultData;
	}

	/**
	 * Implementation of {@link Runnable#run()}. This implementations governs and
	 * calls the {@code onError} and {@code onSuccess} based on the current result status.
	 */
	@Override
	public void run() {
		// Any other resultCode, including the initial 0 of a fresh instance, calls no handler.
		switch (resultCode) {
		case STATUS_CONNECTING:
		case STATUS_REQ_HEADERS_WRITTEN:
		case STATUS_CANCELED:	
			onProgress(resultCode);
			break;

		case STATUS_FINALUPDATE_SUCCESS:
			onSuccess(resultMessage, resultData);
			break;

		case STATUS_FINALUPDATE_ERROR:
			onError(errorCode, resultMessage, resultData);
		}
	}
}
