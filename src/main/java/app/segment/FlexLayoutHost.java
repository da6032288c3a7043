/*
 * Interface that a layout rule uses to read the container's size, edges, frame time and children,
 * and to measure a child's bounds.
 */
package app.segment;

import android.view.View;

/**
 * Container that children are laid out in.
 */
public interface FlexLayoutHost {
	int[] measureChildBounds(View child, ConstraintLayout.ChildLayoutParams params);
	View getChildAt(int index);
	int getChildCount();
	int getContainerWidth();
	int getPaddingHorizontal();
	int getContainerBottomEdge();
	int getContainerHeight();
	long getFrameTime();
}
