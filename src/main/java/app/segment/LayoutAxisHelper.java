package app.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A layout manager's measures along one axis (the scrolling one) and across it ("in other"), as
 * the support library's OrientationHelper gives them (whose constructor is private).
 */
abstract class LayoutAxisHelper {
    protected final RecyclerView.LayoutManager mLayoutManager;
    /** 0 horizontal, 1 vertical. */
    final byte orientation;
    /** The total space at the last getTotalSpaceChange (Integer.MIN_VALUE before the first). */
    private int lastTotalSpace = Integer.MIN_VALUE;

    LayoutAxisHelper(RecyclerView.LayoutManager layoutManager, byte orientation) {
        this.mLayoutManager = layoutManager;
        this.orientation = orientation;
    }

    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getEndAfterPadding();

    public abstract int getStartAfterPadding();

    public abstract int getStartAfterPaddingInOther();

    public abstract int getTotalSpace();

    public abstract int getTotalSpaceInOther();

    public abstract int getEnd();

    public abstract void offsetChildren(int amount);

    /** How much the total space grew since the last call (0 at the first). */
    public int getTotalSpaceChange() {
        int total = getTotalSpace();
        int change = lastTotalSpace == Integer.MIN_VALUE ? 0 : total - lastTotalSpace;
        lastTotalSpace = total;
        return change;
    }
}
