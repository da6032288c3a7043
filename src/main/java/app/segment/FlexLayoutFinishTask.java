/*
 * Delayed task posted by FlexGlobalLayoutListener that raises child locations once more, detaches
 * that global layout listener from the observed view's tree, and then clears layoutScheduled.
 */
package app.segment;

import android.view.ViewTreeObserver;

final class FlexLayoutFinishTask implements Runnable {

	// Data
	private FlexGlobalLayoutListener listener;

	FlexLayoutFinishTask(FlexGlobalLayoutListener obj) {
		listener = obj;
	}

	public final void run() {
        listener.container.pageSelectListener.raiseChildLocations();

        if (listener.container.observedView != null) {
            ViewTreeObserver observer = listener.container.observedView.getViewTreeObserver();
            // A dead observer would throw on removal, so it is skipped.
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(listener.container.globalLayoutListener);
            }
        }

        listener.container.layoutScheduled = false;
	}
}
