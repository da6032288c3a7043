/*
 * Lays a child out horizontally by margins and by chaining after a sibling, while vertical
 * placement uses fixed distances from the container's top, bottom or center. placeHorizontally
 * turns the horizontal constraints into leftMargin and rightMargin, then advances frame.x past the
 * sibling and the left margin. placeFromRight builds x leftward from a sibling's left edge.
 * captureBounds reports the margins as the horizontal measured values and edge distances as the
 * vertical ones.
 */
package app.segment;

import android.view.View;

// 9221120237041090560L marks a constraint that is not set
public final class MarginConstraints extends ConstraintRule {
   @Override
   protected final void captureBounds(FlexLayoutHost host, View child, ConstraintLayout.ChildLayoutParams params, View sibling, long units) {
      // The horizontal measured values are the margins rather than distances from the container
      // edges, so a chained child with leftMargin 12 reports left 12 whatever its x is.
      super.captureBounds(host, child, params, sibling, units);
      if (params.measured != null) {
         params.measured.flexLeft = params.frame.leftMargin;
         params.measured.flexTop = params.frame.y;
         params.measured.flexRight = params.frame.rightMargin;
         params.measured.flexBottom = host.getContainerHeight() - (params.frame.y + params.frame.height);
         params.measured.flexCenterX = params.frame.leftMargin + params.frame.width / 2;
         params.measured.flexCenterY = params.frame.y + params.frame.height / 2;
      }

   }

   @Override
   protected final void placeFromRight(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, View sibling) {
      // With a sibling, the child ends just left of the sibling's left margin: sibling x 300 and
      // leftMargin 10 give 290, and then width 100 and rightMargin 5 move x to 185.
      if (sibling != null) {
         ConstraintLayout.ChildLayoutParams siblingParams = (ConstraintLayout.ChildLayoutParams)sibling.getLayoutParams();
         if (siblingParams != null && siblingParams.frame != null) {
            params.frame.x = siblingParams.frame.x - siblingParams.frame.leftMargin;
         }

         params.frame.x -= params.frame.width + params.frame.rightMargin;
      } else {
         params.frame.x = host.getPaddingHorizontal() - (params.frame.width + params.frame.rightMargin);
      }

   }

   @Override
   protected final void placeHorizontally(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, View sibling, long units) {
      // Center takes precedence over left when setting leftMargin; flexRight only sets
      // rightMargin, which this method never adds to the child's own x.
      if (params.flexCenterX != 9221120237041090560L) {
         params.frame.leftMargin = (int)(ConstraintLayout.FlexMath.toPixels(params.flexCenterX, units, host.getContainerWidth()) - params.frame.width / 2);
      } else if (params.flexLeft != 9221120237041090560L) {
         params.frame.leftMargin = (int)ConstraintLayout.FlexMath.toPixels(params.flexLeft, units, host.getContainerWidth());
      }

      if (params.flexRight != 9221120237041090560L) {
         params.frame.rightMargin = (int)ConstraintLayout.FlexMath.toPixels(params.flexRight, units, host.getContainerWidth());
      }

      if (sibling != null) {
         ConstraintLayout.ChildLayoutParams siblingParams = (ConstraintLayout.ChildLayoutParams)sibling.getLayoutParams();
         if (siblingParams != null && siblingParams.frame != null) {
            // x is added to rather than set, so the result builds on whatever frame.x held before:
            // sibling x 10, width 80 and rightMargin 5, plus an own leftMargin of 12, advance x by
            // 107.
            params.frame.x += siblingParams.frame.x + siblingParams.frame.width + siblingParams.frame.rightMargin;
         }
      }

      params.frame.x += params.frame.leftMargin;
   }

   @Override
   protected final void placeVertically(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, View sibling, long units) {
      // Vertical placement ignores the sibling and follows the same center, top, bottom order as
      // FixedSizeConstraints.
      if (params.flexCenterY != 9221120237041090560L) {
         params.frame.y = (int)(ConstraintLayout.FlexMath.toPixels(params.flexCenterY, units, host.getContainerHeight()) - params.frame.height / 2);
      } else if (params.flexTop != 9221120237041090560L) {
         params.frame.y = (int)ConstraintLayout.FlexMath.toPixels(params.flexTop, units, host.getContainerHeight());
      } else if (params.flexBottom != 9221120237041090560L) {
         params.frame.y = (int)(host.getContainerHeight() - ConstraintLayout.FlexMath.toPixels(params.flexBottom, units, host.getContainerHeight()) - params.frame.height);
      }

   }
}
