/*
 * Sets the spacing after each RecyclerView row on its right and bottom edges, with no offset on
 * the left or top. Both spacings start at dpToPx(0). The setters store expressions, and
 * computePrimarySpacing and computeSecondarySpacing resolve them to pixels against the layout
 * manager's size. The computed fields change only when those compute methods run after a setter.
 * Rows that are selected, expanded or have no data item get zero offsets.
 */
package app.segment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.DrawableSource;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int primarySpacing ;
    private String primarySpacingExpr;
    private int secondarySpacing;
    private String secondarySpacingExpr;
    private int orientationMode;

    public SpacingItemDecoration(int orientationMode){
        new ColorDrawable(Color.GRAY);
        secondarySpacing = DrawableSource.dpToPx(0);
        new ColorDrawable(Color.GRAY);
        primarySpacing = DrawableSource.dpToPx(0);
        // The argument is ignored; the orientation mode is always 1
        this.orientationMode  = 1;
    }
    public final void computeSecondarySpacing(GridLayoutManager layoutManager){
        if(secondarySpacingExpr != null){
            int containerSpacing = layoutManager.getTotalSpaceInOther();
            // The parsed expression is converted with DP as the unit and the cross-axis size from
            // getTotalSpaceInOther as the reference, then truncated to int.
            secondarySpacing = (int)ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(secondarySpacingExpr), ConstraintLayout.FlexMath.DP, containerSpacing);
        }
    }
    public final void computePrimarySpacing(GridLayoutManager layoutManager){
        if(primarySpacingExpr != null){
            int containerSpacing = layoutManager.getTotalSpace();
            // Same conversion as the secondary spacing, but measured against getTotalSpace.
            primarySpacing = (int)ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(primarySpacingExpr), ConstraintLayout.FlexMath.DP, containerSpacing);
        }
    }
    public final void setPrimarySpacingExpr(String primarySpacingExpr){
        this.primarySpacingExpr = primarySpacingExpr;
    }
    public final void setSecondarySpacingExpr(String secondarySpacingExpr){
        this.secondarySpacingExpr = secondarySpacingExpr;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerAdapter recyclerAdapter = (RecyclerAdapter)parent.getAdapter();
        int adapterPosition = parent.getChildAdapterPosition(view);
        //if items are selected or expanded remove the spacing (and from a row on its way out)
        ListItem item = recyclerAdapter.data.getItem(adapterPosition);
        // getItem returning null, as for a row leaving the list, counts as removed spacing.
        boolean removeSpacing = item == null || item.selected || item.expanded;

        if(removeSpacing){
            outRect.set(0 ,0 ,0,0);
        }else if(orientationMode == 1){
            // Secondary spacing goes on the right and primary on the bottom. For example,
            // secondary 8 px and primary 16 px give the rect (0, 0, 8, 16).
            outRect.set(0, 0, secondarySpacing, primarySpacing);
        }else{
            outRect.set(0,0,primarySpacing,secondarySpacing);
        }
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        if(orientationMode == 1){
            parent.getChildCount();
            return;
        }
        parent.getChildCount();
    }
}
