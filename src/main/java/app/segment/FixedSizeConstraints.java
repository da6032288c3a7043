package app.segment;

import android.view.View;

// 9221120237041090560L marks a constraint that is not set
public final class FixedSizeConstraints extends ConstraintRule {
   /**
    * After the base capture, rewrites the anchors as pixel offsets from the container edges.
    * Example: container width 400, x 50 and width 100 give left 50, right 250 and centre 100.
    */
   @Override
   protected final void captureBounds(FlexLayoutHost host, View child, AnchorLayout.ChildLayoutParams params, View sibling, long units) {
      super.captureBounds(host, child, params, sibling, units);
      if (params.anchors != null) {
         params.anchors.leftAnchor = params.bounds.x;
         params.anchors.topAnchor = params.bounds.y;
         params.anchors.rightAnchor = host.getContainerWidth() - (params.bounds.x + params.bounds.width);
         params.anchors.bottomAnchor = host.getContainerHeight() - (params.bounds.y + params.bounds.height);
         params.anchors.centerXPos = params.bounds.x + params.bounds.width / 2;
         params.anchors.centerYPos = params.bounds.y + params.bounds.height / 2;
      }

   }

   /**
    * Acts only when no explicit width is set. A centre anchor takes precedence over the left-right
    * pair, and a single edge alone leaves width unchanged. Negative results clamp to 0.
    */
   @Override
   protected final void resolveWidth(FlexLayoutHost host, AnchorLayout.ChildLayoutParams params, long units) {
      if (params.widthSpec == 9221120237041090560L) {
         if (params.centerXPos != 9221120237041090560L) {
            int center = (int)AnchorLayout.FlexMath.resolve(params.centerXPos, units, host.getContainerWidth());
            int width;
            if (params.leftAnchor != 9221120237041090560L) {
               // Width is twice the gap between centre and left: centre 200 and left 150 give 100.
               width = (center - (int)AnchorLayout.FlexMath.resolve(params.leftAnchor, units, host.getContainerWidth())) * 2;
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width <= 0 ? 0 : width, 1073741824);
            } else if (params.rightAnchor != 9221120237041090560L) {
               // Width is twice the gap between centre and the right edge: with a container of
               // 400, right 50 and centre 300, (400 - 50 - 300) * 2 = 100.
               width = (host.getContainerWidth() - (int)AnchorLayout.FlexMath.resolve(params.rightAnchor, units, host.getContainerWidth()) - center) * 2;
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width <= 0 ? 0 : width, 1073741824);
            }
         } else if (params.leftAnchor != 9221120237041090560L) {
            int left = (int)AnchorLayout.FlexMath.resolve(params.leftAnchor, units, host.getContainerWidth());
            if (params.rightAnchor != 9221120237041090560L) {
               // Without a centre anchor, width is what the two edges leave: 400 - 50 - 100 = 250.
               int width = host.getContainerWidth() - (int)AnchorLayout.FlexMath.resolve(params.rightAnchor, units, host.getContainerWidth()) - left;
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width <= 0 ? 0 : width, 1073741824);
            }
         }
      }

   }

   /**
    * Precedence is centre, then left, then right. The right anchor places the child's right edge
    * that far from the container's right edge.
    */
   @Override
   protected final void placeHorizontally(FlexLayoutHost host, AnchorLayout.ChildLayoutParams params, View sibling, long units) {
      if (params.centerXPos != 9221120237041090560L) {
         params.bounds.x = (int)(AnchorLayout.FlexMath.resolve(params.centerXPos, units, host.getContainerWidth()) - params.bounds.width / 2);
      } else if (params.leftAnchor != 9221120237041090560L) {
         params.bounds.x = (int)AnchorLayout.FlexMath.resolve(params.leftAnchor, units, host.getContainerWidth());
      } else if (params.rightAnchor != 9221120237041090560L) {
         params.bounds.x = (int)(host.getContainerWidth() - AnchorLayout.FlexMath.resolve(params.rightAnchor, units, host.getContainerWidth()) - params.bounds.width);
      }
   }

   /**
    * Vertical mirror of resolveWidth: centre wins over the top-bottom pair, a single edge leaves
    * height unchanged, and negatives clamp to 0.
    */
   @Override
   protected final void resolveHeight(FlexLayoutHost host, AnchorLayout.ChildLayoutParams params, long units) {
      if (params.heightSpec == 9221120237041090560L) {
         if (params.centerYPos != 9221120237041090560L) {
            int center = (int)AnchorLayout.FlexMath.resolve(params.centerYPos, units, host.getContainerHeight());
            int height;
            if (params.topAnchor != 9221120237041090560L) {
               height = (center - (int)AnchorLayout.FlexMath.resolve(params.topAnchor, units, host.getContainerHeight())) * 2;
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height <= 0 ? 0 : height, 1073741824);
            } else if (params.bottomAnchor != 9221120237041090560L) {
               height = (host.getContainerHeight() - (int)AnchorLayout.FlexMath.resolve(params.bottomAnchor, units, host.getContainerHeight()) - center) * 2;
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height <= 0 ? 0 : height, 1073741824);
            }
         } else if (params.topAnchor != 9221120237041090560L) {
            int top = (int)AnchorLayout.FlexMath.resolve(params.topAnchor, units, host.getContainerHeight());
            if (params.bottomAnchor != 9221120237041090560L) {
               int height = host.getContainerHeight() - (int)AnchorLayout.FlexMath.resolve(params.bottomAnchor, units, host.getContainerHeight()) - top;
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height <= 0 ? 0 : height, 1073741824);
            }
         }
      }

   }

   /**
    * Vertical mirror of placeHorizontally: centre, then top, then bottom.
    */
   @Override
   protected final void placeVertically(FlexLayoutHost host, AnchorLayout.ChildLayoutParams params, View sibling, long units) {
      if (params.centerYPos != 9221120237041090560L) {
         params.bounds.y = (int)(AnchorLayout.FlexMath.resolve(params.centerYPos, units, host.getContainerHeight()) - params.bounds.height / 2);
      } else if (params.topAnchor != 9221120237041090560L) {
         params.bounds.y = (int)AnchorLayout.FlexMath.resolve(params.topAnchor, units, host.getContainerHeight());
      } else if (params.bottomAnchor != 9221120237041090560L) {
         params.bounds.y = (int)(host.getContainerHeight() - AnchorLayout.FlexMath.resolve(params.bottomAnchor, units, host.getContainerHeight()) - params.bounds.height);
      }
   }
}
