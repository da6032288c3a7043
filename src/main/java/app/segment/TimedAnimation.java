package app.segment;

import android.view.animation.Animation;

/**
 * A form transition that only takes time: it moves nothing, and ends after its duration or when
 * finishAnimation ends it first.
 */
public class TimedAnimation extends Animation {

	public TimedAnimation(long duration) {
		setDuration(duration);
	}

	/** Ends the animation now; its listener hears of it once. */
	public void finishAnimation() {
		cancel();
	}
}
