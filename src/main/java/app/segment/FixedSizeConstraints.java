/*
 * Positions a child at fixed distances from the container's edges or center, without reference to
 * neighbouring children. The two resolve methods derive a width or height from a pair of set
 * constraints, and only when no explicit size is set. The two place methods turn one constraint
 * into the frame's x or y. captureBounds writes the final frame back into params.measured as edge
 * and center distances. The center, right and bottom placements subtract frame.width or
 * frame.height, so they give the intended position only once the size is already in the frame.
 */
package app.segment;

import android.view.View;

// 9221120237041090560L marks a constraint that is not set
public final class FixedSizeConstraints extends ConstraintRule {
   @Override
   protected final void captureBounds(FlexLayoutHost host, View child, ConstraintLayout.ChildLayoutParams params, View sibling, long units) {
      super.captureBounds(host, child, params, sibling, units);
      // The recorded values mirror the constraint fields: in a 400-wide container, a frame at x 50
      // with width 100 stores left 50, right 250 and centerX 100.
      if (params.measured != null) {
         params.measured.flexLeft = params.frame.x;
         params.measured.flexTop = params.frame.y;
         params.measured.flexRight = host.getContainerWidth() - (params.frame.x + params.frame.width);
         params.measured.flexBottom = host.getContainerHeight() - (params.frame.y + params.frame.height);
         params.measured.flexCenterX = params.frame.x + params.frame.width / 2;
         params.measured.flexCenterY = params.frame.y + params.frame.height / 2;
      }

   }

   @Override
   protected final void resolveWidth(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, long units) {
      // A size is derived only when flexWidth is unset, and a center paired with a left or right
      // edge takes precedence over a left and right pair.
      if (params.flexWidth == 9221120237041090560L) {
         if (params.flexCenterX != 9221120237041090560L) {
            int center = (int)ConstraintLayout.FlexMath.toPixels(params.flexCenterX, units, host.getContainerWidth());
            int width;
            if (params.flexLeft != 9221120237041090560L) {
               // Center and left give half the width, so the gap is doubled: center 200 and left
               // 150 give width 100, and a left edge past the center clamps to 0.
               width = (center - (int)ConstraintLayout.FlexMath.toPixels(params.flexLeft, units, host.getContainerWidth())) * 2;
               params.frame.width = View.MeasureSpec.makeMeasureSpec(width <= 0 ? 0 : width, View.MeasureSpec.EXACTLY);
            } else if (params.flexRight != 9221120237041090560L) {
               // The right edge is measured from the container's right side: in a 400-wide
               // container, right 100 and center 250 give (400 - 100 - 250) * 2 = 100.
               width = (host.getContainerWidth() - (int)ConstraintLayout.FlexMath.toPixels(params.flexRight, units, host.getContainerWidth()) - center) * 2;
               params.frame.width = View.MeasureSpec.makeMeasureSpec(width <= 0 ? 0 : width, View.MeasureSpec.EXACTLY);
            }
         } else if (params.flexLeft != 9221120237041090560L) {
            int left = (int)ConstraintLayout.FlexMath.toPixels(params.flexLeft, units, host.getContainerWidth());
            if (params.flexRight != 9221120237041090560L) {
               // With both edges set, the width is the gap between them (container 400, left 30
               // and right 70 give 300); with only one edge set, the width is left as it was.
               int width = host.getContainerWidth() - (int)ConstraintLayout.FlexMath.toPixels(params.flexRight, units, host.getContainerWidth()) - left;
               params.frame.width = View.MeasureSpec.makeMeasureSpec(width <= 0 ? 0 : width, View.MeasureSpec.EXACTLY);
            }
         }
      }

   }

   @Override
   protected final void placeHorizontally(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, View sibling, long units) {
      // Center takes precedence over left, and left over right; with none of them set, frame.x
      // keeps its previous value.
      if (params.flexCenterX != 9221120237041090560L) {
         params.frame.x = (int)(ConstraintLayout.FlexMath.toPixels(params.flexCenterX, units, host.getContainerWidth()) - params.frame.width / 2);
      } else if (params.flexLeft != 9221120237041090560L) {
         params.frame.x = (int)ConstraintLayout.FlexMath.toPixels(params.flexLeft, units, host.getContainerWidth());
      } else if (params.flexRight != 9221120237041090560L) {
         // Right 20 and width 100 in a 400-wide container place the child at x 280.
         params.frame.x = (int)(host.getContainerWidth() - ConstraintLayout.FlexMath.toPixels(params.flexRight, units, host.getContainerWidth()) - params.frame.width);
      }
   }

   @Override
   protected final void resolveHeight(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, long units) {
      // Mirrors resolveWidth on the vertical axis, using the container height for conversions and
      // top and bottom for the edges.
      if (params.flexHeight == 9221120237041090560L) {
         if (params.flexCenterY != 9221120237041090560L) {
            int center = (int)ConstraintLayout.FlexMath.toPixels(params.flexCenterY, units, host.getContainerHeight());
            int height;
            if (params.flexTop != 9221120237041090560L) {
               height = (center - (int)ConstraintLayout.FlexMath.toPixels(params.flexTop, units, host.getContainerHeight())) * 2;
               params.frame.height = View.MeasureSpec.makeMeasureSpec(height <= 0 ? 0 : height, View.MeasureSpec.EXACTLY);
            } else if (params.flexBottom != 9221120237041090560L) {
               height = (host.getContainerHeight() - (int)ConstraintLayout.FlexMath.toPixels(params.flexBottom, units, host.getContainerHeight()) - center) * 2;
               params.frame.height = View.MeasureSpec.makeMeasureSpec(height <= 0 ? 0 : height, View.MeasureSpec.EXACTLY);
            }
         } else if (params.flexTop != 9221120237041090560L) {
            int top = (int)ConstraintLayout.FlexMath.toPixels(params.flexTop, units, host.getContainerHeight());
            if (params.flexBottom != 9221120237041090560L) {
               int height = host.getContainerHeight() - (int)ConstraintLayout.FlexMath.toPixels(params.flexBottom, units, host.getContainerHeight()) - top;
               params.frame.height = View.MeasureSpec.makeMeasureSpec(height <= 0 ? 0 : height, View.MeasureSpec.EXACTLY);
            }
         }
      }

   }

   @Override
   protected final void placeVertically(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, View sibling, long units) {
      // Same order as placeHorizontally: center first, then top, then bottom.
      if (params.flexCenterY != 9221120237041090560L) {
         params.frame.y = (int)(ConstraintLayout.FlexMath.toPixels(params.flexCenterY, units, host.getContainerHeight()) - params.frame.height / 2);
      } else if (params.flexTop != 9221120237041090560L) {
         params.frame.y = (int)ConstraintLayout.FlexMath.toPixels(params.flexTop, units, host.getContainerHeight());
      } else if (params.flexBottom != 9221120237041090560L) {
         params.frame.y = (int)(host.getContainerHeight() - ConstraintLayout.FlexMath.toPixels(params.flexBottom, units, host.getContainerHeight()) - params.frame.height);
      }
   }
}
