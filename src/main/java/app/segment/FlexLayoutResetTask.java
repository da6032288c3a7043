/*
 * Delayed task, posted when no layouts are pending, that raises child locations again and resets
 * layoutScheduled and pendingLayoutCount to their idle values.
 */
package app.segment;

final class FlexLayoutResetTask implements Runnable {

	// Data
	private FlexGlobalLayoutListener listener;

	FlexLayoutResetTask(FlexGlobalLayoutListener obj) {
		listener = obj;
	}

	public final void run() {
		listener.container.pageSelectListener.raiseChildLocations();
		listener.container.layoutScheduled = false;
		listener.container.pendingLayoutCount = 0;
	}
}
