package app.segment;

import android.view.View;

/**
 * Resolves child positions from their edge and center values.
 */
public final class FlexPositionHelper extends ConstraintRule {

    /**
     * Copies the resolved frame of the child into its saved
     * edge and center values.
     */
	@Override
    protected final void captureBounds(FlexLayoutHost layout, View child, ConstraintLayout.ChildLayoutParams params, View prior, long pageFrameTime) {
        // The superclass runs first so that frame already holds the resolved position before it is
        // copied into savedParams.
        super.captureBounds(layout, child, params, prior, pageFrameTime);
        if (params.measured != null) {
            params.measured.flexLeft = params.frame.x;
            params.measured.flexTop = params.frame.topMargin;
            // Right is the gap from the frame's right edge to the container's right edge. With
            // container 400, x 50 and width 100 it is 250.
            params.measured.flexRight = layout.getContainerWidth() - (params.frame.x + params.frame.width);
            params.measured.flexBottom = params.frame.bottomMargin;
            // Integer division: a width of 101 gives centerX = x + 50.
            params.measured.flexCenterX = params.frame.x + params.frame.width / 2;
            params.measured.flexCenterY = params.frame.topMargin + params.frame.height / 2;
        }
    }

    /**
     * Sets the horizontal position from the center, left or right value.
     * 9221120237041090560L marks a value that is not set.
     */
	@Override
    protected final void placeHorizontally(FlexLayoutHost layout, ConstraintLayout.ChildLayoutParams params, View child, long pageFrameTime) {
        // Center horizontally
        if (params.flexCenterX != 9221120237041090560L) {
            // A set center wins over left and right. The frame moves back by half its width so its
            // middle lands on the center point, so width must already be resolved.
            params.frame.x = (int) (ConstraintLayout.FlexMath.toPixels(params.flexCenterX, pageFrameTime, layout.getContainerWidth()) - params.frame.width / 2); 
        } else {
            // Position right or left horizontally
            if (params.flexLeft == 9221120237041090560L) {
                // Left wins over right. If neither is set, x keeps its current value.
                if (params.flexRight != 9221120237041090560L) {
                    // Right counts from the container's right edge. With container 400, right 20
                    // and width 100, x is 280.
                    params.frame.x = (int) (layout.getContainerWidth() - ConstraintLayout.FlexMath.toPixels(params.flexRight, pageFrameTime, layout.getContainerWidth()) - params.frame.width); 
                }
            } else {
                params.frame.x = (int) ConstraintLayout.FlexMath.toPixels(params.flexLeft, pageFrameTime, layout.getContainerWidth()); 
            }
        }
    }

    /**
     * Places the child above the prior one, or against the bottom edge.
     */
    @Override
    protected final void placeFromRight(FlexLayoutHost layout, ConstraintLayout.ChildLayoutParams params, View prior) {
		// With a prior child, this child stacks upward. y starts at the prior's y minus its top
		// margin, then moves up by its own height and bottom margin. If the prior has no params or
		// frame, the subtraction starts from the current y.
		if (prior != null) {
            ConstraintLayout.ChildLayoutParams fcl_prior = (ConstraintLayout.ChildLayoutParams) prior.getLayoutParams();
            if (fcl_prior != null && fcl_prior.frame != null)
                params.frame.y = fcl_prior.frame.y - fcl_prior.frame.topMargin;

            params.frame.y -= (params.frame.height + params.frame.bottomMargin);
        }
		else {
            // With no prior child, the bottom margin sits on the container's bottom edge. With
            // edge 800, height 100 and margin 10, y is 690.
            params.frame.y = layout.getContainerBottomEdge() - (params.frame.height + params.frame.bottomMargin);
        }
    }

    /**
     * Sets the vertical margins and places the child below the prior one.
     */
	@Override
    protected final void placeVertically(FlexLayoutHost layout, ConstraintLayout.ChildLayoutParams params, View prior, long pageFrameTime) {
		// Top margin from the center or top value
        if (params.flexCenterY != 9221120237041090560L) {
            // A set center wins over top. The top margin puts the child's middle at centerY.
            params.frame.topMargin = (int) (ConstraintLayout.FlexMath.toPixels(params.flexCenterY, pageFrameTime, layout.getContainerHeight()) -
			params.frame.height / 2); 
        } else {
            if (params.flexTop != 9221120237041090560L) {
                params.frame.topMargin = (int) ConstraintLayout.FlexMath.toPixels(params.flexTop, pageFrameTime, layout.getContainerHeight());
            }
        }

        // Bottom margin
        if (params.flexBottom != 9221120237041090560L) {
            // When bottom is not set, the existing bottom margin is kept.
            params.frame.bottomMargin = (int) ConstraintLayout.FlexMath.toPixels(params.flexBottom, pageFrameTime, layout.getContainerHeight());
        }

        // Start below the prior view
        if (prior != null) {
            // y is added to, not assigned, so any offset already in y is kept.
            ConstraintLayout.ChildLayoutParams fcl_prior = (ConstraintLayout.ChildLayoutParams) prior.getLayoutParams();
            if (fcl_prior != null && fcl_prior.frame != null)
                params.frame.y += (fcl_prior.frame.y + fcl_prior.frame.height + fcl_prior.frame.bottomMargin);
        }

        // The top margin is added after the prior's offset. With prior y 0, height 100 and bottom
        // margin 10, plus own top margin 5, y grows by 115.
        params.frame.y += params.frame.topMargin;
    }
}
