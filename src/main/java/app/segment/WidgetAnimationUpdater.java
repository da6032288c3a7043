/*
 * On each frame of the ValueAnimator, reapplies the animated widget's parameters through
 * setWidgetParams on the owning WidgetAnimation2's widget.
 */
package app.segment;

import android.animation.ValueAnimator;

final class WidgetAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
   private WidgetAnimation2 owner;

   WidgetAnimationUpdater(WidgetAnimation2 owner) {
      this.owner = owner;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      this.owner.widget.setWidgetParams();
   }
}
