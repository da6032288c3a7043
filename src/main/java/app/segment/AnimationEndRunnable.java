package app.segment;

/** Tells the widget that its animation (one without tracks, AnimationEndListener) ended. */
final class AnimationEndRunnable implements Runnable {
    private final AnimationEndListener listener;

    AnimationEndRunnable(AnimationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.animation.widget.onWidgetAnimationEnd();
    }
}
