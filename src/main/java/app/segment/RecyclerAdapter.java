/*
 * Adapter that maps a sectioned list model onto recycled rows. createHolder gets a row widget from
 * the template cached for each view type and tracks it for cleanup. bindHolder fills that widget
 * from the item and chooses its background from the item skin, the row skin, list-level fallbacks
 * or a state list. It caches drawables in the RowHolder so rebinding with the same skin reuses
 * them. Selection lives in ListItem.enabled and data.focusedItem, changed through toggleSelection
 * by ItemClickListener. The notify helpers turn section and row pairs into flat positions and fall
 * back to a full refresh when a pair does not map.
 */
package app.segment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class RecyclerAdapter extends RecyclerView.Adapter {
   private StateListDrawable focusStateDrawable;
   /**
    * Every row widget made by createHolder. clearWidgets cleans, releases and empties it, and
    * cleanAnimations walks it.
    */
   private ArrayList<GestureWidget> widgetList = new ArrayList<>();
   /**
    * One delegate is shared by all selectable rows. It finds each row's holder through the view
    * tag.
    */
   private AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityHelper(this);
   /**
    * Holder of the row that shows the mode-1 highlight. ItemClickListener restores its state
    * drawable before moving the highlight. bindHolder sets it when the bound row is the model's
    * focused section and index.
    */
   RecyclerAdapter.RowHolder pendingHolder = null;
   /**
    * One listener is shared by every enabled row bound on the non-selected, non-expanded path.
    */
   private View.OnClickListener clickListener = new ItemClickListener(this);
   public SectionedListModel data;
   private LuaWidget widget;
   private Drawable defaultDrawable;

   public RecyclerAdapter(SectionedListModel data, LuaWidget widget) {
      this.data = data;
      this.widget = widget;
      // Must be set before initDrawables runs, because initDrawables puts it in the selected
      // state.
      this.defaultDrawable = new ColorDrawable(0);
      this.initDrawables();
   }

   final DrawableSource resolveFocusSkin(RecyclerAdapter.RowHolder holder) {
      // The row widget's own focus skin wins, then the model's lastView. Null means no focus
      // highlight.
      DrawableSource focusSkin = holder.widget.getFocusSkin();
      return focusSkin != null ? focusSkin : this.data.lastView;
   }

   final boolean toggleSelection(RecyclerAdapter.RowHolder holder) {
      ListItem item = null;

      try {
         int position = holder.getAdapterPosition();
         item = this.data.getItem(position);
         if (this.data.baseIndex == 1) {
            // single selection: clear the previously selected item first
            if (!item.enabled) {
               if (this.data.focusedItem != null) {
                  this.data.focusedItem.enabled = false;
                  // The previous item's flat position lets its row be redrawn unselected. -1 means
                  // it is no longer in the list, and no notification is sent.
                  int previousIndex = this.data.flatIndexOf(this.data.focusedItem);
                  if (previousIndex != -1) {
                     this.notifyItemChanged(previousIndex);
                  }
               }

               item.enabled = true;
            }

            this.data.focusedItem = item;
         } else {
            // Other modes flip the flag, so two taps return true, then false.
            item.enabled ^= true;
         }
      } catch (IllegalStateException e) {
         KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
      }

      if (item != null) {
         return item.enabled;
      }

      // No item was fetched, so the row reports unselected.
      return false;
   }

   public RecyclerAdapter.RowHolder createHolder(ViewGroup parent, int viewType) {
      // viewType is the key into data.itemCache, as returned by getItemViewType. The cached item's
      // template widget gives the row widget through findChildAnimation against the list widget.
      GestureWidget rowWidget = (GestureWidget)((ListItem)this.data.itemCache.get(viewType)).widget.findChildAnimation(this.widget);
      if (rowWidget instanceof FlexContainer2) {
         CommonUtil.cloneIfNeeded(rowWidget, this.widget);
      }

      View view = rowWidget.getWidget();
      // Tracked so clearWidgets can later clean up and release every row widget, attached or not.
      this.widgetList.add(rowWidget);
      return new RecyclerAdapter.RowHolder(view, rowWidget);
   }

   /**
    * Called by ItemClickListener with the tapped row's section, row and new state. The state is
    * always false outside modes 1 and 2.
    */
   protected abstract void onItemSelected(int section, int row, boolean selected);

   /**
    * Binds by one of three paths. Items flagged selected get a plain background, with a headerView
    * fallback. Items neither selected nor expanded get click handling, the accessibility delegate
    * and a selected, pressed and enabled state list. Expanded items get a plain background, with a
    * footerView fallback. After any path the holder becomes the view's tag, and the accessibility
    * hidden flag is applied.
    */
   public void bindHolder(RecyclerAdapter.RowHolder holder, int position) {
      View itemView = holder.itemView;
      ListItem item = this.data.getItem(position);
      // A null item leaves the recycled row as it was last bound.
      if (item != null && itemView != null) {
         Drawable drawable = null;
         if (item.selected) {
            holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.properties);
            // item.tag must be a LuaTable. Its map is the row's data for bindWidget, together with
            // the item's template widget.
            this.bindWidget(holder, ((LuaTable)item.tag).map, item.widget);
            this.data.applyLayout(holder.widget);
            if (item.properties != null) {
               itemView.setFocusable(true);
            }

            ItemInfo itemInfo = item.itemInfo;
            DrawableSource itemSkin;
            if (itemInfo != null) {
               itemSkin = itemInfo.widgetRef;
            } else {
               itemSkin = null;
            }

            // A per-item skin takes priority. Its drawable is fetched once and reused while the
            // same skin object, compared by reference, comes back.
            if (itemSkin != null) {
               if (itemSkin != holder.normalSkinCache) {
                  drawable = itemSkin.getBackgroundDrawable();
                  holder.normalDrawable = drawable;
                  holder.normalSkinCache = itemSkin;
               } else {
                  drawable = holder.normalDrawable;
               }
            } else {
               DrawableSource skin = holder.widget.getSkin();
               if (skin == null) {
                  skin = this.data.headerView;
               }

               // Rebuilds when nothing is cached or the skin changed. The cached drawable is kept
               // instead when it came from the default CornerDrawable (cached skin null) and the
               // model has no headerView.
               if ((holder.normalDrawable == null || holder.normalSkinCache != skin) && (holder.normalDrawable == null || holder.normalSkinCache != null || this.data.headerView != null)) {
                  // If the skin became null while a drawable is cached, drawable stays null, so
                  // the background is cleared and the cache key becomes null.
                  if (skin != null || holder.normalDrawable == null) {
                     if (skin != null) {
                        drawable = skin.createBackgroundDrawable();
                     } else {
                        // With no skin anywhere and nothing cached, a CornerDrawable is built from
                        // these fixed colour and stop arrays.
                        drawable = new CornerDrawable(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F});
                        holder.normalSkinCache = null;
                     }

                     holder.normalDrawable = drawable;
                  }

                  holder.normalSkinCache = skin;
               } else {
                  drawable = holder.normalDrawable;
               }
            }

            itemView.setBackgroundDrawable(drawable);
         } else if (!item.expanded) {
            ItemInfo itemInfo = item.itemInfo;
            holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.properties);
            this.bindWidget(holder, ((LuaTable)item.tag).map, item.widget);
            int selectionMode = this.data.baseIndex;
            // An ItemInfo with visible false disables the row and attaches no listener. Otherwise
            // the shared click listener is set, and in modes 1 and 2 so is the delegate that
            // reports checked state.
            if (itemInfo != null && !itemInfo.visible) {
               itemView.setEnabled(false);
            } else {
               itemView.setEnabled(true);
               itemView.setOnClickListener(this.clickListener);
               if (selectionMode == 2 || selectionMode == 1) {
                  ViewCompat.setAccessibilityDelegate(itemView, this.accessibilityDelegate);
               }
            }

            ItemInfo currentInfo = item.itemInfo;
            DrawableSource itemSkin;
            if (currentInfo != null) {
               itemSkin = currentInfo.widgetRef;
            } else {
               itemSkin = null;
            }

            Drawable itemDrawable;
            // The item skin's drawable is rebuilt only when that skin differs from the one cached
            // for the item state list. A null drawable with a non-null skin tells the code further
            // down to reuse the cached list.
            if (itemSkin != null && itemSkin != holder.selectedSkinCache) {
               itemDrawable = itemSkin.createBackgroundDrawable();
            } else {
               itemDrawable = null;
            }

            // Once created, the holder's transparent drawable is reused, so every state list on
            // this holder shares one instance.
            Drawable transparent = holder.defaultDrawable;
            if (transparent == null) {
               transparent = new ColorDrawable(0);
            }

            DrawableSource skin = holder.widget.getSkin();
            if (skin == null) {
               // Same fallback skin that initDrawables uses for the enabled state.
               skin = this.data.firstView;
            }

            Drawable skinDrawable;
            // Null here means the row skin is unchanged and a row state list is cached, so that
            // list is reused. Any other case builds a drawable, transparent when there is no skin,
            // and drops the cached list.
            if (skin == holder.normalSkin && holder.normalStateDrawable != null) {
               skinDrawable = null;
            } else {
               if (skin != null) {
                  skinDrawable = skin.createBackgroundDrawable();
               } else {
                  skinDrawable = transparent;
               }

               holder.normalStateDrawable = null;
            }

            DrawableSource focusSkin = this.resolveFocusSkin(holder);
            Drawable focusDrawable;
            // Built on every bind: a new state list needs it even when the focus skin is the cached one.
            if (focusSkin != null) {
               focusDrawable = focusSkin.createBackgroundDrawable();
            } else {
               focusDrawable = transparent;
            }

            // StateListDrawable uses the first entry that matches, so selected shows transparent
            // even while pressed, pressed shows the focus drawable, and enabled shows the item or
            // row skin. An item-skin list is cached in focusStateDrawable, a row-skin list in
            // normalStateDrawable.
            StateListDrawable stateDrawable;
            if (itemSkin != null) {
               // Reached only when the item skin equals the one from the last bind, whose list was
               // built and cached then.
               if (itemDrawable == null && holder.selectedSkinCache != null) {
                  stateDrawable = holder.focusStateDrawable;
               } else {
                  stateDrawable = new StateListDrawable();
                  stateDrawable.addState(CollectionView.STATE_SELECTED, transparent);
                  stateDrawable.addState(CollectionView.STATE_PRESSED, focusDrawable);
                  stateDrawable.addState(CollectionView.STATE_ENABLED, itemDrawable);
                  holder.focusStateDrawable = stateDrawable;
               }
            } else if (skinDrawable == null && holder.normalStateDrawable != null) {
               stateDrawable = holder.normalStateDrawable;
            } else {
               stateDrawable = new StateListDrawable();
               stateDrawable.addState(CollectionView.STATE_SELECTED, transparent);
               stateDrawable.addState(CollectionView.STATE_PRESSED, focusDrawable);
               stateDrawable.addState(CollectionView.STATE_ENABLED, skinDrawable);
               holder.normalStateDrawable = stateDrawable;
            }

            holder.normalSkin = skin;
            holder.focusSkin = focusSkin;
            // Each conditional leaves the field equal to the new value, recording what this bind
            // used for the next comparison.
            holder.selectedSkinCache = itemSkin == holder.selectedSkinCache ? holder.selectedSkinCache : itemSkin;
            holder.defaultDrawable = transparent == holder.defaultDrawable ? holder.defaultDrawable : transparent;
            // ItemClickListener puts this back on the row when the highlight moves to another row.
            holder.currentStateDrawable = stateDrawable;
            boolean highlighted;
            // Only enabled items of selectable data are highlighted. Mode 2 highlights each such
            // item. Mode 1 highlights only the one whose focused section and index map to this
            // position, for example section 0 index 3 mapping to 4 highlights the row at 4, and
            // records it in pendingHolder. Other modes highlight none.
            if (this.data.selectable && item.enabled) {
               if (selectionMode == 1 && this.data.focusedSection != -1 && this.data.focusedIndex != -1) {
                  if (this.data.flatPosition(this.data.focusedSection, this.data.focusedIndex) != position) {
                     highlighted = false;
                  } else {
                     this.pendingHolder = holder;
                     highlighted = true;
                  }
               } else if (selectionMode != 2) {
                  highlighted = false;
               } else {
                  highlighted = true;
               }
            } else {
               highlighted = false;
            }

            if (highlighted) {
               // The highlight uses the focus skin's shared background. Without a focus skin, the
               // state list shows instead.
               DrawableSource highlightSkin = this.resolveFocusSkin(holder);
               if (highlightSkin != null) {
                  drawable = highlightSkin.getBackgroundDrawable();
                  itemView.setBackgroundDrawable(drawable);
               } else {
                  itemView.setBackgroundDrawable(stateDrawable);
               }
            } else {
               itemView.setBackgroundDrawable(stateDrawable);
            }
         } else {
            holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.properties);
            this.bindWidget(holder, ((LuaTable)item.tag).map, item.widget);
            this.data.applyLayout(holder.widget);
            if (item.properties != null) {
               itemView.setFocusable(true);
            }

            ItemInfo itemInfo = item.itemInfo;
            DrawableSource itemSkin;
            if (itemInfo != null) {
               itemSkin = itemInfo.widgetRef;
            } else {
               itemSkin = null;
            }

            if (itemSkin != null) {
               if (itemSkin != holder.selectedSkin) {
                  drawable = itemSkin.getBackgroundDrawable();
                  holder.selectedDrawable = drawable;
                  holder.selectedSkin = itemSkin;
               } else {
                  drawable = holder.selectedDrawable;
               }
            } else {
               DrawableSource skin = holder.widget.getSkin();
               if (skin == null) {
                  skin = this.data.footerView;
               }

               // Same rebuild rule as the selected-item path, using the selected fields. The
               // keep-cached exception tests data.headerView here too.
               if ((holder.selectedDrawable == null || holder.selectedSkin != skin) && (holder.selectedDrawable == null || holder.selectedSkin != null || this.data.headerView != null)) {
                  if (skin != null || holder.selectedDrawable == null) {
                     if (skin != null) {
                        drawable = skin.createBackgroundDrawable();
                     } else {
                        drawable = new CornerDrawable(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F});
                        holder.selectedSkin = null;
                     }

                     holder.selectedDrawable = drawable;
                  }

                  holder.selectedSkin = skin;
               } else {
                  drawable = holder.selectedDrawable;
               }
            }

            itemView.setBackgroundDrawable(drawable);
         }

         item.itemView = itemView;
         // The tag lets ItemClickListener and AccessibilityHelper get this holder from the view.
         itemView.setTag(holder);
         if (item.properties != null) {
            Object hidden = item.properties.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
            // hidden must be LuaNil.nil or a Boolean, or the cast fails.
            if (hidden != LuaNil.nil && (Boolean)hidden) {
               // On API 16 and up, importance is set to 2 (no), then 4 (no, hiding descendants).
               // Older versions get an empty content description instead.
               if (KonyMain.mSDKVersion >= 16) {
                  itemView.setImportantForAccessibility(2);
                  itemView.setImportantForAccessibility(4);
                  return;
               }

               itemView.setContentDescription("");
               return;
            }

            // Rows that are not hidden get importance 1 (yes) on API 16 and up. Rows without
            // properties keep their recycled settings.
            if (KonyMain.mSDKVersion >= 16) {
               itemView.setImportantForAccessibility(1);
            }
         }
      }
   }

   protected abstract void bindWidget(RecyclerAdapter.RowHolder holder, Hashtable data, GestureWidget template);

   public final ConstraintLayout.ChildLayoutParams getItemAt(int index) {
      // The adapter's widget must be a CollectionViewWidget, which supplies the layout params for
      // the index.
      return ((CollectionViewWidget)this.widget).getLayoutParamsAt(index);
   }

   @Override
   public int getItemCount() {
      return this.data.updateCount();
   }

   @Override
   public int getItemViewType(int position) {
      // An empty model gives view type -1. Otherwise the model's type is used, which createHolder
      // uses as the itemCache key.
      return this.data.updateCount() == 0 ? -1 : this.data.getItemViewType(position);
   }

   protected final void notifyInsertedRange(int section, int row, int count) {
      // For example, a pair mapping to 7 with count 3 inserts positions 7 to 9. A pair that maps
      // to -1 refreshes the whole data set instead.
      int position = this.data.flatPosition(section, row);
      if (position != -1) {
         this.notifyItemRangeInserted(position, count);
      } else {
         this.notifyDataSetChanged();
      }

   }

   protected final void notifyChangedRange(int section, int row, int count) {
      // Same mapping as notifyInsertedRange, but sends a ranged change.
      int position = this.data.flatPosition(section, row);
      if (position != -1) {
         this.notifyItemRangeChanged(position, count);
      } else {
         this.notifyDataSetChanged();
      }

   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindHolder((RecyclerAdapter.RowHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createHolder(parent, viewType);
   }

   /**
    * List-level state drawable built from firstView (the row skin) and lastView; a missing skin leaves that state's
    * drawable null. defaultDrawable must already be set.
    */
   public final void initDrawables() {
      Drawable rowDrawable;
      if (this.data.firstView != null) {
         rowDrawable = this.data.firstView.createBackgroundDrawable();
      } else {
         rowDrawable = null;
      }

      Drawable focusDrawable;
      if (this.data.lastView != null) {
         focusDrawable = this.data.lastView.createBackgroundDrawable();
      } else {
         focusDrawable = null;
      }

      this.focusStateDrawable = new StateListDrawable();
      this.focusStateDrawable.addState(CollectionView.STATE_SELECTED, this.defaultDrawable);
      this.focusStateDrawable.addState(CollectionView.STATE_PRESSED, focusDrawable);
      this.focusStateDrawable.addState(CollectionView.STATE_ENABLED, rowDrawable);
   }

   /**
    * Cleans each tracked row widget, releases those with a JS object clone to CommonUtil in one
    * batch, forgets them all, then tells RecyclerView every row is gone. The removal count is read
    * from the model.
    */
   public final void clearWidgets() {
      ArrayList<LuaWidget> clonedWidgets = null;

      for (GestureWidget rowWidget : this.widgetList) {
         rowWidget.cleanup();
         if (rowWidget.isJsObjectCloneCreated()) {
            if (clonedWidgets == null) {
               clonedWidgets = new ArrayList<>();
            }

            clonedWidgets.add(rowWidget);
         }
      }

      if (clonedWidgets != null) {
         CommonUtil.releaseWidgets(this.widget, clonedWidgets);
      }

      this.widgetList.clear();

      try {
         // A removal notice during layout or scroll throws IllegalStateException. It is logged,
         // and the widgets stay released.
         this.notifyItemRangeRemoved(0, this.getItemCount());
      } catch (IllegalStateException e) {
         KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
      }

   }

   public final void cleanAnimations() {
      // Covers every row widget createHolder produced, including ones not attached now.
      for (GestureWidget rowWidget : this.widgetList) {
         rowWidget.cleanAnimations(true);
      }

   }

   protected final void notifyRemovedRange(int position, int count) {
      // Takes a flat position directly. -1 falls back to a full refresh.
      if (position != -1) {
         this.notifyItemRangeRemoved(position, count);
      } else {
         this.notifyDataSetChanged();
      }

   }

   /**
    * The skin and drawable fields remember what was last bound, so rebinding with the same skin
    * reuses drawables instead of creating them again. The widget and the animation tables are the
    * AnimatableViewHolder's, which the item animators read.
    */
   public final class RowHolder extends AnimatableHolderBase.AnimatableViewHolder {
      /**
       * Transparent drawable shared by this holder's state lists.
       */
      protected Drawable defaultDrawable;
      /**
       * Background and skin key for the selected-item path.
       */
      protected Drawable normalDrawable;
      /**
       * Background for the expanded path, keyed by selectedSkin.
       */
      protected Drawable selectedDrawable;
      protected DrawableSource normalSkin;
      protected DrawableSource normalSkinCache;
      protected DrawableSource selectedSkin;
      /**
       * Item skin that focusStateDrawable was built from.
       */
      protected DrawableSource selectedSkinCache;
      /**
       * Row-skin state list, keyed by normalSkin.
       */
      protected StateListDrawable normalStateDrawable;
      protected StateListDrawable currentStateDrawable;
      protected StateListDrawable focusStateDrawable;
      protected DrawableSource focusSkin;

      public RowHolder(View view, GestureWidget widget) {
         super(view, widget);
      }
   }
}
