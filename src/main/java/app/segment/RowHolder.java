/*
 * Base for row holders that wrap a RecyclerView.ViewHolder. The holder must be an
 * AnimatableHolderBase.AnimatableViewHolder, or the constructor's cast throws ClassCastException.
 * Subclasses supply cancel, and bind, which takes an item-animation listener; pendingState starts
 * null. The group, item and section variants only pass the holder through.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

abstract class RowHolder {
  AnimatableHolderBase.AnimatableViewHolder rowHolder;
  Object pendingState = null;
  
  abstract void cancel();
  
  abstract void bind(ChainedItemAnimator.ItemAnimationListener paramItemAnimationListener);
  
  public RowHolder(RecyclerView.ViewHolder holder) {
    rowHolder = ((AnimatableHolderBase.AnimatableViewHolder)holder);
  }

  public abstract static class GroupHolder
    extends RowHolder
  {
    public GroupHolder(RecyclerView.ViewHolder holder) {
      super(holder);
    }
  }

  public abstract static class ItemHolder
    extends RowHolder
  {
    public ItemHolder(RecyclerView.ViewHolder holder) {
      super(holder);
    }
  }

  public abstract static class SectionHolder
    extends RowHolder
  {
    public SectionHolder(RecyclerView.ViewHolder holder) {
      super(holder);
    }
  }
}
