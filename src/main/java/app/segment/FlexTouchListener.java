/*
 * Touch listener whose return value depends on the gesture detectors. It relays non-down events to
 * drag handling, reports touch start and end, and passes each event to every tap and pinch
 * detector, noting whether any handled it. Unlike FlexTouchDispatcher, it can cancel a click or
 * consume the event.
 */
package app.segment;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * An interface definition for a callback to be invoked
 * when a touch event has occurred.
 */
final class FlexTouchListener implements View.OnTouchListener {
	private FlexContainer2 flexWidget;

	FlexTouchListener(FlexContainer2 widget) {
		this.flexWidget = widget;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			flexWidget.handleDragEvent(event);
		}

		if ((flexWidget.onTouchStart != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
			flexWidget.reportUIEvent("Touch", "onTouchStart");
		} else if ((flexWidget.onTouchEnd != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
			flexWidget.reportUIEvent("Touch", "onTouchEnd");
		}
		
        int numChildren = flexWidget.tapGestures.size();
        int numSwipeChildren = flexWidget.pinchGestures.size();

        // Becomes true if any detector returns true; every detector still gets the event, because
        // the loops do not stop early.
        boolean touched = false;

        for (int i = 0; i < numChildren; i++) {
            SparseArray sections = (SparseArray) flexWidget.tapGestures.valueAt(i);
            
            for (int n = 0; n < sections.size(); n++) {
                com.solvavo.api.ui.GestureWidget.TapGestureHolder widget = (com.solvavo.api.ui.GestureWidget.TapGestureHolder) sections.valueAt(n);

                if (widget.gestureDetector.onTouchEvent(event))
                    touched = true;
            }
        }

        for (int i = 0; i < numSwipeChildren; i++) {
            SparseArray sections = (SparseArray) flexWidget.pinchGestures.valueAt(i);

            for (int n = 0; n < sections.size(); n++) {
                com.solvavo.api.ui.GestureWidget.PinchGestureHolder widget = (com.solvavo.api.ui.GestureWidget.PinchGestureHolder) sections.valueAt(n);

                if (widget.scaleDetector.onTouchEvent(event))
                    touched = true;
            }
        }

        boolean swallowAction = touched;
        
        // A finger or secondary pointer lift handled by a gesture detector
        // cancels the click on a clickable container.
		if (v.isClickable() && touched
				&& (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
        	// The shared event is rewritten to a cancel, and false is returned, so the view
        	// processes a cancel instead of an up and its click does not fire.
        	event.setAction(MotionEvent.ACTION_CANCEL);
        	swallowAction = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && !v.isClickable()) {
        	swallowAction = true;
        }
        
        // In other cases the result is whether a detector handled the event. For example, a move
        // handled by a pinch detector returns true, and an unhandled move returns false.
        return swallowAction;
	}
}
