package app.segment;

import android.view.MotionEvent;

final class FlexDragRelay implements DragEventListener {

	// Data
	private FlexContainer2 flexWidget;

	FlexDragRelay(FlexContainer2 widget) {
		this.flexWidget = widget;
	}

	/**
	 * Same forwarding as FlexDragListener: every drag event goes to the widget.
	 */
	public final void onDragEvent(MotionEvent event) {
		flexWidget.handleDragEvent(event);
	}
}
