package app.segment;

/** A running service call that the script can cancel. */
public interface Cancellable {

	void abort();

	void release();
}
