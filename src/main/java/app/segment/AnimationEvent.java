package app.segment;

import android.view.MotionEvent;

/** Gets the touches a widget sees, to raise the script's touch events from them. */
public interface AnimationEvent {
	void handleTouch(MotionEvent event);
}
