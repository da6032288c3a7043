/*
 * Gives a RecyclerView layout manager's measures along the y axis. A child's start, end and size
 * include its decorations and margins. The space bounds leave out the padding. The "other" axis
 * measures x, and scrolling offsets the children vertically.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Maps the axis helper onto the y axis; the "other" axis is x (HorizontalAxis's mirror).
 */
final class VerticalAxisHelper extends LayoutAxisHelper
{
    VerticalAxisHelper(final RecyclerView.LayoutManager layoutManager)
    {
        super(layoutManager, (byte)1);
    }

    @Override
    public final int getDecoratedStart(final View view)
    {
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Taking away the top margin puts the start at the outer edge of the margin, so a margin
        // counts as part of the child's extent.
        return this.mLayoutManager.getDecoratedTop(view) - p.topMargin;
    }

    @Override
    public final int getDecoratedEnd(final View view)
    {
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams)view.getLayoutParams();
        return this.mLayoutManager.getDecoratedBottom(view) + p.bottomMargin;
    }

    @Override
    public final int getDecoratedMeasurement(final View view)
    {
        final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams)view.getLayoutParams();
        // For example, a decorated height of 40 with margins of 4 and 6 gives 50. Once the child
        // is laid out at its measured height, this equals end minus start.
        return this.mLayoutManager.getDecoratedMeasuredHeight(view) + p.topMargin + p.bottomMargin;
    }

    @Override
    public final int getDecoratedMeasurementInOther(final View view)
    {
        final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams)view.getLayoutParams();
        return this.mLayoutManager.getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
    }

    @Override
    public final int getEndAfterPadding()
    {
        return this.mLayoutManager.getHeight() - this.mLayoutManager.getPaddingBottom();
    }

    @Override
    public final int getStartAfterPadding()
    {
        return this.mLayoutManager.getPaddingTop();
    }

    @Override
    public final int getStartAfterPaddingInOther()
    {
        return this.mLayoutManager.getPaddingLeft();
    }

    @Override
    public final int getTotalSpace()
    {
        // For example, a height of 800 with top padding 20 and bottom padding 30 leaves 750 px for
        // the children.
        return this.mLayoutManager.getHeight() - this.mLayoutManager.getPaddingTop() - this.mLayoutManager.getPaddingBottom();
    }

    @Override
    public final int getTotalSpaceInOther()
    {
        return this.mLayoutManager.getWidth() - this.mLayoutManager.getPaddingLeft() - this.mLayoutManager.getPaddingRight();
    }

    @Override
    public final int getEnd()
    {
        // Unlike getEndAfterPadding, this keeps the bottom padding.
        return this.mLayoutManager.getHeight();
    }

    @Override
    public final void offsetChildren(final int amount)
    {
        this.mLayoutManager.offsetChildrenVertical(amount);
    }
}
