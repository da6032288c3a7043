package app.segment;

/**
 * Disconnects the owner's connection and closes its stream.
 */
final class ConnectionCloser implements Runnable {
	private HttpInvoker owner;

	ConnectionCloser(HttpInvoker owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		//Close the connection
		if(owner.connection!=null){
			// Both steps depend on a non-null connection. Without one, the input stream is left as
			// is.
			owner.connection.disconnect();
			CommonUtil.closeQuietly(owner.inputStream);
		}
	}

}
