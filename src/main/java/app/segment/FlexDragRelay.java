/*
 * AnimationEvent adapter that passes every touch event unchanged to its FlexContainer2's
 * handleDragEvent.
 */
package app.segment;

import android.view.MotionEvent;

final class FlexDragRelay implements AnimationEvent {

	// Data
	private FlexContainer2 flexWidget;

	FlexDragRelay(FlexContainer2 widget) {
		this.flexWidget = widget;
	}

	public final void handleTouch(MotionEvent event) {
		flexWidget.handleDragEvent(event);
	}
}
