package app.segment;

import android.view.MotionEvent;

final class FlexDragListener implements DragEventListener {

	// Data
	private FlexContainer2 flexWidget;

	FlexDragListener(FlexContainer2 widget) {
		this.flexWidget = widget;
	}

	/**
	 * Forwards every drag event to the widget's drag handling.
	 */
	public final void onDragEvent(MotionEvent event) {
		flexWidget.handleDragEvent(event);
	}
}
