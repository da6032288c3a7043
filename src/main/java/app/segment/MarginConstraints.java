package app.segment;

import android.view.View;

// 9221120237041090560L marks a constraint that is not set
public final class MarginConstraints extends ConstraintRule {
   /**
    * Horizontal anchors come from the margins rather than from absolute positions. Vertical
    * anchors come from y and the container height, as in the fixed-size rule.
    */
   @Override
   protected final void captureBounds(FlexLayoutHost host, View child, AnchorLayout.ChildLayoutParams params, View sibling, long units) {
      super.captureBounds(host, child, params, sibling, units);
      if (params.anchors != null) {
         params.anchors.leftAnchor = params.bounds.leftMargin;
         params.anchors.topAnchor = params.bounds.y;
         params.anchors.rightAnchor = params.bounds.rightMargin;
         params.anchors.bottomAnchor = host.getContainerHeight() - (params.bounds.y + params.bounds.height);
         params.anchors.centerXPos = params.bounds.leftMargin + params.bounds.width / 2;
         params.anchors.centerYPos = params.bounds.y + params.bounds.height / 2;
      }

   }

   /**
    * With a sibling, starts at the sibling's left edge minus its left margin, then steps left by
    * its own width and right margin. Example: sibling x 300 and margin 10, own width 80 and right
    * margin 5 give 290 - 85 = 205. A sibling without bounds leaves x to be stepped from its
    * current value.
    */
   @Override
   protected final void placeFromRight(FlexLayoutHost host, AnchorLayout.ChildLayoutParams params, View sibling) {
      if (sibling != null) {
         AnchorLayout.ChildLayoutParams siblingParams = (AnchorLayout.ChildLayoutParams)sibling.getLayoutParams();
         if (siblingParams != null && siblingParams.bounds != null) {
            params.bounds.x = siblingParams.bounds.x - siblingParams.bounds.leftMargin;
         }

         params.bounds.x -= params.bounds.width + params.bounds.rightMargin;
      } else {
         params.bounds.x = host.getPaddingHorizontal() - (params.bounds.width + params.bounds.rightMargin);
      }

   }

   /**
    * x is added to, not assigned, so it grows from whatever it holds on entry. A sibling adds its
    * right edge plus its right margin, then this child's left margin is added. Example: sibling x
    * 20, width 100 and right margin 8, with left margin 12, add 140.
    */
   @Override
   protected final void placeHorizontally(FlexLayoutHost host, AnchorLayout.ChildLayoutParams params, View sibling, long units) {
      // The centre anchor wins over left for the left margin. The right margin is set
      // independently.
      if (params.centerXPos != 9221120237041090560L) {
         params.bounds.leftMargin = (int)(AnchorLayout.FlexMath.resolve(params.centerXPos, units, host.getContainerWidth()) - params.bounds.width / 2);
      } else if (params.leftAnchor != 9221120237041090560L) {
         params.bounds.leftMargin = (int)AnchorLayout.FlexMath.resolve(params.leftAnchor, units, host.getContainerWidth());
      }

      if (params.rightAnchor != 9221120237041090560L) {
         params.bounds.rightMargin = (int)AnchorLayout.FlexMath.resolve(params.rightAnchor, units, host.getContainerWidth());
      }

      if (sibling != null) {
         AnchorLayout.ChildLayoutParams siblingParams = (AnchorLayout.ChildLayoutParams)sibling.getLayoutParams();
         if (siblingParams != null && siblingParams.bounds != null) {
            params.bounds.x += siblingParams.bounds.x + siblingParams.bounds.width + siblingParams.bounds.rightMargin;
         }
      }

      params.bounds.x += params.bounds.leftMargin;
   }

   /**
    * Same precedence as the fixed-size rule: centre, then top, then bottom.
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
