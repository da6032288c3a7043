/*
 * Animates rows of a sectioned RecyclerView being added, removed and moved, using animation tables
 * held on each row, and reports these events to an optional script callback. makeAddAnimation and
 * makeRemoveAnimation record the mode in animationMode and wrap the holder in CssAddAnimation or
 * CssChangeAnimation. makeMoveAnimation offsets the row's view toward its old place and returns a
 * CssMoveAnimation. That move only runs in removal mode, timed from the currentAnimator that
 * CssChangeAnimation stores. notifyCallback turns adapter positions into section and item indexes
 * through the SectionedListModel and passes the row, first visible and last visible positions to
 * the callback.
 */
package app.segment;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class CollectionCssItemAnimator extends ChainedItemAnimator {

    private final LuaWidget widget;
    /**
     * Maps flat adapter positions to section and item pairs for the tables built in
     * notifyCallback.
     */
    private SectionedListModel sectionLocator;
    private static String itemIndexKey = "itemIndex";
    private static String sectionIndexKey = "sectionIndex";
    /**
     * Written by CssChangeAnimation.bind, and null when no removal animation started.
     * CssMoveAnimation copies its duration, start delay and repeat count from it.
     */
    ValueAnimator currentAnimator = null;
    private final RecyclerView view;
    /**
     * When non-null it is cast to Function. applyAnimation then only notifies instead of
     * animating, and moves are skipped while in addition mode.
     */
    private Object callbackFunction = null;
    // 0 after an addition was requested, 1 after a removal was requested
    int animationMode = -1;

    public CollectionCssItemAnimator(LuaWidget widget, RecyclerView recyclerView, SectionedListModel sectionLocator) {
        this.widget = widget;
        this.sectionLocator  = sectionLocator;
        view = recyclerView;
        setSupportsChangeAnimations(false);
    }

    @Override
    public final RowHolder.GroupHolder makeMoveAnimation(SegmentAdapter.AnimatableViewHolder holder,int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Only positive deltas are kept. A row moving up from y 300 to y 100 starts with
        // translationY 200 and slides back to 0, while a row moving down gets no offset.
        int deltaX = fromX - toX;
        deltaX = deltaX > 0 ? deltaX : 0;
        int deltaY = fromY - toY;
        deltaY = deltaY > 0 ? deltaY : 0;
        // Checked before any translation is set, so a skipped move leaves the view where it is.
        if(callbackFunction != null && animationMode == 0){
            return null;
        }
        view.setTranslationX(deltaX);
        view.setTranslationY(deltaY);
        return new CssMoveAnimation(this, holder, view);
    }
    public final void applyAnimation(Object table,  RecyclerAdapter.RowHolder holder){
        if(callbackFunction!=null){
            // Sends event code 3, and the table argument is not read on this path.
            notifyCallback(holder, 3);
        }else {
            if (table != null) {
                LuaTable animationTable = (LuaTable) table;
                Object defTable;
                Object callbacksTable;
                Object configTable;

                defTable = animationTable.getTable("definition");
                callbacksTable = animationTable.getTable("callbacks");
                configTable = animationTable.getTable("config");

                holder.widget.setAnimation(defTable, configTable, callbacksTable, false);
                holder.widget.applyAnimationButDontStart();
                WidgetAnimation animation = holder.widget.getAnimationObject();
                holder.tableType = 3;
                if (animation != null) {
                    AnimationRunner.start(animation);
                }
            }
        }
    }

    public final void setCallbackFunction(Object callback){
        callbackFunction = callback;
    }

    final void notifyCallback(SegmentAdapter.AnimatableViewHolder holder, int event){
        if(callbackFunction == null){
            return;
        }
        //Creating item table
        LuaTable itemTable = null;
        // A positionTable already stored on the holder is used instead of its adapter position.
        if(holder.positionTable == null){
            int position = holder.getAdapterPosition();
            int v[] = sectionLocator.toSectionPosition(position);
            if (v == null) {
                return;
            }
            itemTable = new LuaTable();
            // An empty array from the locator gives the callback an empty item table.
            if(v.length > 0){
                itemTable.setTable(sectionIndexKey, new Double(v[0]));
                itemTable.setTable(itemIndexKey, new Double(v[1]));
            }
        }else {
            itemTable = holder.positionTable;
        }

        //creating first visible item table
        LuaTable firstItem = null;
        if (view.getLayoutManager() != null) {
            // -1 means no visible item.
            int position = ((BaseRecyclerLayout) view.getLayoutManager()).findFirstVisibleItemPosition();
            int v[] = null;
            if(position != -1){
                v = sectionLocator.toSectionPosition(position);
            }
            if (v != null && v.length > 0) {
                firstItem = new LuaTable(2, 0);
                firstItem.setTable(sectionIndexKey, new Double(v[0]));
                firstItem.setTable(itemIndexKey, new Double(v[1]));
            }
        }

        //creating lastVisible item table
        LuaTable lastItem = null;
        if (view.getLayoutManager() != null) {
            int position = ((BaseRecyclerLayout) view.getLayoutManager()).findLastVisibleItemPosition();
            int v[] = null;
            if(position != -1){
                v = sectionLocator.toSectionPosition(position);
            }
            if (v != null && v.length > 0) {
                lastItem = new LuaTable(2, 0);
                lastItem.setTable(sectionIndexKey, new Double(v[0]));
                lastItem.setTable(itemIndexKey, new Double(v[1]));
            }
        }
        // The callback only runs when both the first and last visible rows map to section
        // positions. Otherwise nothing is reported.
        if(firstItem == null || lastItem ==null){
            return;
        }

        //callback function
        try {
            ((Function)callbackFunction).execute(new Object[]{this.widget, new Double(event), itemTable, firstItem, lastItem});
        } catch (Exception e) {
            // Exceptions from the callback are logged at level 2 and not rethrown.
            KonyApplication.getLogger().log(2, "KonyCollectionViewCSSItemAnimator", Log.getStackTraceString(e));
        }
    }

    @Override
    public final RowHolder.ItemHolder makeAddAnimation(SegmentAdapter.AnimatableViewHolder holderInfo) {
        View view = holderInfo.itemView;
        // Read by makeMoveAnimation and CssMoveAnimation; it stays 0 until a removal is
        // requested.
        animationMode = 0;
        return new CssAddAnimation(this, holderInfo);
    }

    @Override
    public final RowHolder.SectionHolder makeRemoveAnimation(SegmentAdapter.AnimatableViewHolder holder) {
        View view = holder.itemView;
        animationMode = 1;
        return new CssChangeAnimation(this,holder);
    }

    @Override
    public final void prepareAddAnimation(SegmentAdapter.AnimatableViewHolder holderInfo){
        // Only rows that carry footer or body tables are hidden, and CssAddAnimation.bind sets
        // their alpha back to 1.
        if(holderInfo.footerTable != null || holderInfo.bodyTable !=null){
            View view = holderInfo.itemView;
            // Hide the item until its animation runs
            view.setAlpha(0);
        }
    }

    @Override
    public final void finishMoveAnimation(SegmentAdapter.AnimatableViewHolder holderInfo){
        // Clears the offset set in makeMoveAnimation so the view is not left displaced.
        View view = holderInfo.itemView;
        view.setTranslationX(0);
        view.setTranslationY(0);
    }
}
