/*
 * Answers LayoutAxisHelper's start, end, size and offset queries along the x axis by reading the
 * wrapped RecyclerView.LayoutManager, with the "InOther" methods giving the y axis. Child extents
 * include their margins and the parent's extents exclude its padding: a width of 1080 with 16
 * pixels of padding on each side gives a start of 16, an end after padding of 1064 and a total
 * space of 1048.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class HorizontalAxis extends LayoutAxisHelper
{
    HorizontalAxis(final RecyclerView.LayoutManager layoutManager)
    {
        super(layoutManager, (byte)0);
    }

    @Override
    public final int getDecoratedStart(final View view)
    {
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams)view.getLayoutParams();
        // The left margin is subtracted so the margin counts as part of the child's extent,
        // matching getDecoratedEnd and getDecoratedMeasurement.
        return this.mLayoutManager.getDecoratedLeft(view) - p.leftMargin;
    }

    @Override
    public final int getDecoratedEnd(final View view)
    {
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams)view.getLayoutParams();
        return this.mLayoutManager.getDecoratedRight(view) + p.rightMargin;
    }
    
    @Override
    public final int getDecoratedMeasurement(final View view)
    {
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Decorated width plus both horizontal margins, so it always equals getDecoratedEnd minus
        // getDecoratedStart.
        return this.mLayoutManager.getDecoratedMeasuredWidth(view) + layoutParams.leftMargin + layoutParams.rightMargin;
    }

    @Override
    public final int getDecoratedMeasurementInOther(final View view)
    {
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        return this.mLayoutManager.getDecoratedMeasuredHeight(view) + layoutParams.topMargin + layoutParams.bottomMargin;
    }

    @Override
    public final int getEndAfterPadding() 
    {
        return this.mLayoutManager.getWidth() - this.mLayoutManager.getPaddingRight();
    }

    @Override
    public final int getStartAfterPadding() 
    {
        return this.mLayoutManager.getPaddingLeft();
    }

    @Override
    public final int getStartAfterPaddingInOther() 
    {
        return this.mLayoutManager.getPaddingTop();
    }

    @Override
    public final int getTotalSpace() 
    {
        return this.mLayoutManager.getWidth() - this.mLayoutManager.getPaddingLeft() - this.mLayoutManager.getPaddingRight();
    }

    @Override
    public final int getTotalSpaceInOther() 
    {
        return this.mLayoutManager.getHeight() - this.mLayoutManager.getPaddingTop() - this.mLayoutManager.getPaddingBottom();
    }

    @Override
    public final int getEnd() 
    {
        // The full width including right padding, unlike getEndAfterPadding.
        return this.mLayoutManager.getWidth();
    }

    @Override
    public final void offsetChildren(final int amount) 
    {
        // Positive amounts move every child to the right.
        this.mLayoutManager.offsetChildrenHorizontal(amount);
    }
}
