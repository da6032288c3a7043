package app.segment;

import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;

/**
 * Handles actions to perform prior to drawing
 * all visible children of this view.
 */
final class FlexPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    // Data
    private ConstraintLayout container;

    FlexPreDrawListener(ConstraintLayout group) {
        container = group;
    }

	public final boolean onPreDraw() {
        // The shift is applied before any scroll, so pending scroll targets use the shifted
        // positions.
        boolean shiftV = container.computeShift();

        container.applyShift(shiftV);

        // Scroll reporting is off while the pending scroll is replayed and is turned back on
        // afterwards.
        container.reportScroll = false;
        
        // Actions 1 to 4 are replayed once. With none pending, scrollDirection 1 or 3 does nothing
        // and any other direction scrolls to pendingPage.
        if (container.pendingScrollAction == 1)
            container.scrollToPage(container.pendingPage);
        else if (container.pendingScrollAction == 2)
            container.jumpToPage(container.pendingPage);
        else if (container.pendingScrollAction == 3)
            container.scrollToTarget(container.pendingTarget, container.pendingAnimated);
        else if (container.pendingScrollAction == 4)
            container.scrollToOffset(container.pendingScrollX, container.pendingScrollY, container.pendingAnimated);
        else if (container.scrollDirection == 1 || container.scrollDirection == 3) 
            ;
        else
            container.scrollToPage(container.pendingPage);
        
        container.reportScroll = true;
        
        ViewTreeObserver pdlObserver = container.getViewTreeObserver();
        // The listener stays registered, and the pending action is kept, only while a form transition
        // runs and the container is animating.
        if (!KonyMain.transitionTracker.isRunning() || !container.animating) {
            pdlObserver.removeOnPreDrawListener(this);
            container.setPendingScrollAction(0);
        }

        // Returning true lets the current frame draw.
        return true;
	}
}
