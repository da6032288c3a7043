package app.segment;

import java.util.HashMap;

/**
 * Exception carrying the error code and message of a failed service invocation.
 */
public final class ServiceException extends Exception {
	private int errorCode;
	private String errorMessage;
	private HashMap<String,Object> resultData;
	/**
	 * Creates instance with a specified errorCode and errorMessage.
	 * @param errorCode the error code of the failure
	 * @param errorMessage the error message of the failure
	 */
	public ServiceException(int errorCode, String errorMessage){
		// No message is passed to super(), so getMessage() returns null. The failure text is read
		// through getErrorMessage().
		super();
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	/**
	 * 
	 * @param resultData the response headers/response body in case of error
	 */
	public final void setResultData(HashMap<String,Object> resultData){
		// Stays null unless set, so receivers of getResultData() must accept null.
		this.resultData = resultData;
	}
	/**
	 * 
	 * @return resultData 
	 */
	public final HashMap<String,Object> getResultData(){
		return resultData;
	}
	/**
	 * Returns the error code of the failure.
	 * @return the error code
	 */
	public final int getErrorCode(){
		return errorCode;
	}

	/**
	 * Returns the error message received on service invocation failure
	 * @return the error message
	 */
	public final String getErrorMessage(){
		return errorMessage;
	}
}
