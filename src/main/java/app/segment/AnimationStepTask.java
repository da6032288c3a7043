/*
 * Runs after each set of a CSSViewAnimations pass finishes and, once the step has gone below zero,
 * decides whether to replay the sets or finish the animation. While iterationCount is above 1 it
 * may switch the interpolators of every InterpolatedAnimation for alternating directions, restarts
 * the sets through playAnimationSet, decrements the count and fires the iteration callback. When
 * the count is 1 it applies the fill mode, fires the end and iteration callbacks and pops the
 * request. Steps of zero or above do nothing.
 */
package app.segment;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.util.Iterator;

final class AnimationStepTask implements Runnable {
   /**
    * Supplies the transition, the view and the SparseArray of AnimationSets that get replayed.
    */
   private AnimationEndListener2 request;
   private int step;
   private boolean reverse;

   AnimationStepTask(AnimationEndListener2 request, int step, boolean reverse) {
      super();
      this.request = request;
      this.step = step;
      this.reverse = reverse;
   }

   public final void run() {
      // Replays only happen once the chain has run past index 0 (step below zero); a count of 1
      // goes to the finishing branch below instead.
      if (this.step < 0 && this.request.transition.iterationCount > 1) {
         int index;
         // Direction 2: even counts get forward interpolators and restart at index 0, odd counts
         // get reverse ones and restart at the last index through the shared call after this
         // block. With a count of 4: forward from 0, count 3; reverse from the last index, count
         // 2; forward from 0, count 1; then the pass ends.
         if (this.request.transition.direction == 2) {
            for(index = 0; index < this.request.views.size(); ++index) {
               AnimationSet set = (AnimationSet)this.request.views.valueAt(index);
               if (this.request.transition.iterationCount % 2 == 0) {
                  Iterator iterator = set.getAnimations().iterator();

                  while(iterator.hasNext()) {
                     Animation anm = (Animation)iterator.next();
                     // Every animation in the set must be an InterpolatedAnimation, or this cast
                     // throws ClassCastException.
                     anm.setInterpolator(((InterpolatedAnimation)anm).getForwardInterpolator());
                  }
               } else {
                  Iterator iterator = set.getAnimations().iterator();

                  while(iterator.hasNext()) {
                     Animation anm = (Animation)iterator.next();
                     anm.setInterpolator(((InterpolatedAnimation)anm).getReverseInterpolator());
                  }
               }
            }

            if (this.request.transition.iterationCount % 2 == 0) {
               this.request.transition.playAnimationSet(this.request.view, this.request.views, 0, this.reverse);
               --this.request.transition.iterationCount;
               CSSViewAnimations.fireIterationCallback(this.request.transition);
               return;
            }
         } else if (this.request.transition.direction == 3) {
            for(index = 0; index < this.request.views.size(); ++index) {
               AnimationSet set = (AnimationSet)this.request.views.valueAt(index);
               if (this.request.transition.iterationCount % 2 == 0) {
                  Iterator iterator = set.getAnimations().iterator();

                  while(iterator.hasNext()) {
                     Animation anm = (Animation)iterator.next();
                     anm.setInterpolator(((InterpolatedAnimation)anm).getReverseInterpolator());
                  }
               } else {
                  Iterator iterator = set.getAnimations().iterator();

                  while(iterator.hasNext()) {
                     Animation anm = (Animation)iterator.next();
                     anm.setInterpolator(((InterpolatedAnimation)anm).getForwardInterpolator());
                  }
               }
            }

            if (this.request.transition.iterationCount % 2 != 0) {
               this.request.transition.playAnimationSet(this.request.view, this.request.views, 0, this.reverse);
               --this.request.transition.iterationCount;
               CSSViewAnimations.fireIterationCallback(this.request.transition);
               return;
            }
         } else {
            // Any other direction replays the way it played (forwards from index 0, backwards from
            // the last index) without touching the interpolators.
            this.request.transition.playAnimationSet(this.request.view, this.request.views, this.request.reverse ? 0 : this.request.views.size() - 1, this.request.reverse);
            --this.request.transition.iterationCount;
            CSSViewAnimations.fireIterationCallback(this.request.transition);
            return;
         }

         // Reached for direction 2 with an odd count or direction 3 with an even count.
         this.request.transition.playAnimationSet(this.request.view, this.request.views, this.request.views.size() - 1, this.reverse);
         --this.request.transition.iterationCount;
         CSSViewAnimations.fireIterationCallback(this.request.transition);
      } else if (this.step < 0 && this.request.transition.iterationCount == 1) {
         // Fill mode 1 applies the keyframe values with 1, mode 3 resets the layout, and modes 0
         // and 2 apply them with 0. Any other mode leaves the views as they are.
         if (this.request.transition.fillMode == 1) {
            CSSViewAnimations.applyKeyframeValues(this.request.transition, this.request.transition.animationMap, 1);
         } else if (this.request.transition.fillMode == 3) {
            this.request.transition.resetLayout();
         } else if (this.request.transition.fillMode == 0 || this.request.transition.fillMode == 2) {
            CSSViewAnimations.applyKeyframeValues(this.request.transition, this.request.transition.animationMap, 0);
         }

         // The end callback fires before the final iteration callback, and the request is popped
         // last.
         CSSViewAnimations.fireEndCallback(this.request.transition);
         CSSViewAnimations.fireIterationCallback(this.request.transition);
         this.request.transition.popAnimationRequest();
      }
   }
}
