/*
 * Global layout callback that acts only while scroll location reporting is on and a page select
 * listener exists. It raises child locations at once, then schedules delayed follow-up tasks on
 * the container's layout handler. Without a layout handler, it unregisters itself from the
 * observed view's tree instead.
 */
package app.segment;

import android.view.ViewTreeObserver;

/**
 * A callback that gets invoked when the layout in
 * a ViewTree changes, or when view visibilities
 * change.
 */
final class FlexGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	// Data
	final ConstraintLayout container;

	FlexGlobalLayoutListener(ConstraintLayout layout) {
		container = layout;
	}

	public final void onGlobalLayout() {
        if (container.scrollLocationEnabled && container.pageSelectListener != null) {
            // With no handler the delayed tasks cannot be posted, so the listener removes itself;
            // isAlive is checked first because removing from a dead observer throws.
            if (container.layoutHandler == null) {
                if (container.observedView != null) {
                    ViewTreeObserver observer = container.observedView.getViewTreeObserver();
                    if (observer.isAlive())
                        observer.removeOnGlobalLayoutListener(container.globalLayoutListener);
                }
                return;
            }

            container.pageSelectListener.raiseChildLocations();

            // With no pending layouts, a reset task and a finish task are both posted 100 ms out;
            // otherwise only the finish task is posted.
            container.pendingLayoutCount = container.countPendingLayouts();
            if (container.pendingLayoutCount <= 0) {
                container.layoutHandler.postDelayed(new FlexLayoutResetTask(this), 100L);
            }

            container.layoutHandler.postDelayed(new FlexLayoutFinishTask(this), 100L);
        }
	}
}
