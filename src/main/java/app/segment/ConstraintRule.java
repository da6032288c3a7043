package app.segment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

/**
 * How a flex container places a child: the child is sized (measureChild, with the hooks
 * resolveWidth and resolveHeight), then placed along x and y (placeHorizontally,
 * placeVertically), in a reversed flow from its far end (placeFromRight). The subclasses are the
 * layout types: free form, horizontal flow and vertical flow.
 */
public abstract class ConstraintRule {
	/** The flow runs backwards: right to left, or bottom to top. */
	boolean reversed;

	/** 2 horizontal flow, 3 vertical flow, anything else free form. */
	public static ConstraintRule getInstance(int layoutType) {
		if (layoutType == 2) {
			return new MarginConstraints();
		}
		if (layoutType == 3) {
			return new FlexPositionHelper();
		}
		return new FixedSizeConstraints();
	}

	/**
	 * Places the child as the container would, after the visible child before it, and gives its
	 * resolved values (pixels) in params.measured.
	 */
	public void measure(FlexLayoutHost host, View child, ConstraintLayout.ChildLayoutParams params) {
		View sibling = null;
		for (int i = 0; i < host.getChildCount() && host.getChildAt(i) != child; i++) {
			if (host.getChildAt(i).getVisibility() != View.GONE) {
				sibling = host.getChildAt(i);
			}
		}
		params.measured = new ConstraintLayout.ChildLayoutParams(params.width, params.height);
		captureBounds(host, child, params, sibling, host.getFrameTime());
	}

	/**
	 * The child's size in its frame: its width and height when given, else what the hooks make of
	 * its edges, else its own measure within the container; then kept between its limits.
	 */
	public void measureChild(FlexLayoutHost host, View child, ConstraintLayout.ChildLayoutParams params, long units) {
		ConstraintLayout.Frame frame = params.frame;
		frame.width = spec(params.flexWidth, units, host.getContainerWidth());
		frame.height = spec(params.flexHeight, units, host.getContainerHeight());
		resolveWidth(host, params, units);
		resolveHeight(host, params, units);
		int[] size = host.measureChildBounds(child, params);
		int width = limit(size[0], params.flexMinWidth, params.flexMaxWidth, units, host.getContainerWidth());
		int height = limit(size[1], params.flexMinHeight, params.flexMaxHeight, units, host.getContainerHeight());
		if (width != size[0] || height != size[1]) {
			frame.width = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			frame.height = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
			size = host.measureChildBounds(child, params);
		}
		frame.width = size[0];
		frame.height = size[1];
	}

	private static int spec(long value, long units, int size) {
		if (value != ConstraintLayout.FlexMath.UNSET) {
			return View.MeasureSpec.makeMeasureSpec(Math.max(0, (int) ConstraintLayout.FlexMath.toPixels(value, units, size)), View.MeasureSpec.EXACTLY);
		}
		return View.MeasureSpec.makeMeasureSpec(size, size > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
	}

	private static int limit(int size, long min, long max, long units, int containerSize) {
		if (max != ConstraintLayout.FlexMath.UNSET) {
			size = Math.min(size, (int) ConstraintLayout.FlexMath.toPixels(max, units, containerSize));
		}
		if (min != ConstraintLayout.FlexMath.UNSET) {
			size = Math.max(size, (int) ConstraintLayout.FlexMath.toPixels(min, units, containerSize));
		}
		return size;
	}

	/** Sizes the child and places it after sibling (the child before it, or null). */
	protected void captureBounds(FlexLayoutHost host, View child, ConstraintLayout.ChildLayoutParams params, View sibling, long units) {
		measureChild(host, child, params, units);
		ConstraintLayout.Frame frame = params.frame;
		frame.x = 0;
		frame.y = 0;
		frame.leftMargin = 0;
		frame.topMargin = 0;
		frame.rightMargin = 0;
		frame.bottomMargin = 0;
		placeHorizontally(host, params, sibling, units);
		placeVertically(host, params, sibling, units);
		if (reversed) {
			placeFromRight(host, params, sibling);
		}
		if (params.measured != null) {
			params.measured.flexWidth = frame.width;
			params.measured.flexHeight = frame.height;
		}
	}

	/** A width the child does not give stays what it measures itself (frame.width is a MeasureSpec here). */
	protected void resolveWidth(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, long units) {
	}

	protected void resolveHeight(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, long units) {
	}

	protected abstract void placeHorizontally(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, View sibling, long units);

	protected abstract void placeVertically(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, View sibling, long units);

	/** A reversed flow places the child before sibling along the flow; free form has no flow. */
	protected void placeFromRight(FlexLayoutHost host, ConstraintLayout.ChildLayoutParams params, View sibling) {
	}

	/** Lays the child out at its frame, moved back by the scroll offsets. */
	public void relayoutChild(FlexLayoutHost host, View child, int scrollX, int scrollY) {
		ConstraintLayout.Frame frame = ((ConstraintLayout.ChildLayoutParams) child.getLayoutParams()).frame;
		child.layout(frame.x - scrollX, frame.y - scrollY, frame.x - scrollX + frame.width, frame.y - scrollY + frame.height);
	}

	// ---- the items of a collection view (FlexLayoutManager is the host) ----

	/** The child joins the host's layout (a layout manager's) and is laid out at rect. */
	public static void layoutChild(FlexLayoutHost host, View child, ConstraintLayout.ChildLayoutParams params, Rect rect) {
		if (host instanceof RecyclerView.LayoutManager) {
			RecyclerView.LayoutManager manager = (RecyclerView.LayoutManager) host;
			if (child.getParent() == null) {
				manager.addView(child);
			}
			manager.layoutDecorated(child, rect.left, rect.top, rect.right, rect.bottom);
		} else {
			child.layout(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	/**
	 * Places every item by its flex values, moved back by the host's scroll offsets: an item in
	 * viewport is laid out, the others are recycled and listed in dirty. Gives {content width,
	 * content height}.
	 */
	public int[] layoutItems(FlexLayoutHost host, RecyclerView.Recycler recycler, RecyclerView.State state, Rect viewport, ArrayList dirty, SparseArray rects) {
		int[] sizes = {0, 0};
		for (int position = 0; position < state.getItemCount(); position++) {
			sizes = layoutInsertedItem(host, position, recycler, viewport, rects, dirty, sizes);
		}
		return sizes;
	}

	/** Places one item (see layoutItems); sizes grow to hold it. */
	public int[] layoutInsertedItem(FlexLayoutHost host, int position, RecyclerView.Recycler recycler, Rect viewport, SparseArray rects, ArrayList dirty, int[] sizes) {
		View view = recycler.getViewForPosition(position);
		Rect rect = place(host, view, position);
		rects.put(position, rect);
		ConstraintLayout.Frame frame = ((RecyclerAdapter.RowHolder) view.getTag()).widget.flexParams.frame;
		int[] result = sizes != null ? sizes : new int[2];
		result[0] = Math.max(result[0], frame.x + frame.width + frame.rightMargin);
		result[1] = Math.max(result[1], frame.y + frame.height + frame.bottomMargin);
		if (Rect.intersects(rect, viewport)) {
			layoutChild(host, view, null, rect);
		} else {
			recycler.recycleView(view);
			dirty.add(position);
		}
		return result;
	}

	/** An item's values changed: its rect is worked out again, and its view laid out there if shown. */
	public void relayoutItem(FlexLayoutHost host, RecyclerView.Recycler recycler, Rect viewport, SparseArray rects, int position, ArrayList dirty) {
		View view = ((RecyclerView.LayoutManager) host).findViewByPosition(position);
		if (view != null) {
			Rect rect = place(host, view, position);
			rects.put(position, rect);
			layoutChild(host, view, null, rect);
		} else {
			dirty.remove(Integer.valueOf(position));
			layoutInsertedItem(host, position, recycler, viewport, rects, dirty, null);
		}
	}

	private Rect place(FlexLayoutHost host, View view, int position) {
		RecyclerAdapter.RowHolder holder = (RecyclerAdapter.RowHolder) view.getTag();
		FlexLayoutManager manager = (FlexLayoutManager) host;
		captureBounds(host, view, holder.widget.flexParams, null, manager.getItemWeight(position));
		ConstraintLayout.Frame frame = holder.widget.flexParams.frame;
		int x = frame.x - manager.getCurrentScrollX();
		int y = frame.y - manager.getCurrentScrollY();
		return new Rect(x, y, x + frame.width, y + frame.height);
	}
}
