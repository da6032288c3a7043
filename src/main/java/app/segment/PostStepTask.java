/*
 * Posted when a chain of sets starts; applies the keyframe values with 1 only when the fill mode
 * is 2 and otherwise does nothing.
 */
package app.segment;

final class PostStepTask implements Runnable {
    private AnimationEndListener2 listener;

    PostStepTask(AnimationEndListener2 listener) {
        super();
        this.listener = listener;
    }

    public final void run() {
        if(this.listener.transition.fillMode == 2) {
            CSSViewAnimations.applyKeyframeValues(this.listener.transition, this.listener.transition.animationMap, 1);
        }

    }
}
