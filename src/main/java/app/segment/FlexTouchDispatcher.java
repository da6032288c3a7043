/*
 * Touch listener for a FlexContainer2 that relays events to drag handling, reports touch start and
 * end, and feeds each event to every registered tap and pinch gesture detector. It never consumes
 * an event, so the view's own touch handling still runs.
 */
package app.segment;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * An interface definition for a callback to be invoked when a touch event has occurred.
 */
final class FlexTouchDispatcher implements View.OnTouchListener {

    // Data
    private FlexContainer2 flexWidget;

    FlexTouchDispatcher(FlexContainer2 widget) {
        this.flexWidget = widget;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        // ACTION_DOWN is kept out of drag handling; every later action, including moves and ups,
        // goes in.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            flexWidget.handleDragEvent(event);
        }

        // Start and end are reported only when the matching callback field is set; secondary
        // pointer downs and ups carry other action values, so they match neither branch.
        if ((flexWidget.onTouchStart != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
            flexWidget.reportUIEvent("Touch", "onTouchStart");
        } else if ((flexWidget.onTouchEnd != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
            flexWidget.reportUIEvent("Touch", "onTouchEnd");
        }

        int numChildren = flexWidget.tapGestures.size();
        int numSwipeChildren = flexWidget.pinchGestures.size();

        // Each tapGestures and pinchGestures value is itself a SparseArray of holders, and every
        // holder's detector sees the event. The outer sizes are read once, before the loops.
        for (int i = 0; i < numChildren; i++) {
            SparseArray sections = (SparseArray) flexWidget.tapGestures.valueAt(i);

            for (int n = 0; n < sections.size(); n++) {
                com.solvavo.api.ui.GestureWidget.TapGestureHolder widget = (com.solvavo.api.ui.GestureWidget.TapGestureHolder) sections.valueAt(n);
                widget.gestureDetector.onTouchEvent(event);
            }
        }

        for (int i = 0; i < numSwipeChildren; i++) {
            SparseArray sections = (SparseArray) flexWidget.pinchGestures.valueAt(i);

            for (int n = 0; n < sections.size(); n++) {
                com.solvavo.api.ui.GestureWidget.PinchGestureHolder widget = (com.solvavo.api.ui.GestureWidget.PinchGestureHolder) sections.valueAt(n);
                widget.scaleDetector.onTouchEvent(event);
            }
        }

        // The event stays unconsumed whatever the detectors did.
        return false;
    }
}
