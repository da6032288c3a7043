package app.segment;

/**
 * Told by the activity when the device's network connection comes or goes (see
 * KonyMain.registerConnectionListener). Requests and service calls register while they run.
 */
public interface ConnectionListener {

	void onDisconnected();

	default void onConnected() {
	}

	/** Called when the listener is no longer needed. */
	default void release() {
	}
}
