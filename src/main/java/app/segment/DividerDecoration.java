/*
 * Reserves space after each RecyclerView item and paints a solid-colour divider into it, below
 * items in vertical orientation and to their right otherwise. Colour and thickness can be changed
 * through the setters, while the constructor argument is not stored.
 */
package app.segment;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.DrawableSource;

public final class DividerDecoration extends RecyclerView.ItemDecoration
{
   /**
    * Replaced with a new drawable, not recoloured, by setDividerColor.
    */
   private Drawable dividerDrawable = new ColorDrawable(0xFF888888);
   /**
    * Thickness in pixels, used both for the reserved offset and for the height of a drawn
    * vertical-list divider.
    */
   private int dividerHeight = DrawableSource.toPixels(1);
   private int mOrientation = LinearLayoutManager.VERTICAL;

   public DividerDecoration(int widgetId) {

   }

   public final void setDividerColor(int color) {
      dividerDrawable = new ColorDrawable(color);
   }

   public final int getDividerHeight() {
      return dividerHeight;
   }

   public final void setDividerHeight(int value) {
      dividerHeight = value;
   }

   @Override
   public final void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
   {
      // The offset goes on the bottom edge for vertical lists and on the right edge otherwise,
      // matching where onDraw paints.
      if (mOrientation == LinearLayoutManager.VERTICAL)
      {
         outRect.set(0, 0, 0, dividerHeight);
      }
      else
      {
         outRect.set(0, 0, dividerHeight, 0);
      }
   }

   @Override
   public final void onDraw(Canvas c, RecyclerView parent)
   {
      if (mOrientation == LinearLayoutManager.VERTICAL)
      {
         final int childCount = parent.getChildCount();
         if (childCount == 0)
         {
            return;
         }
         final int left = parent.getPaddingLeft();
         // Dividers span the list's width inside its left and right padding.
         final int right = parent.getWidth() - parent.getPaddingRight();

         int top, bottom;
         for (int i = 0; i < childCount; i++)
         {
            final View child = parent.getChildAt(i);
            // Zero-height children get no divider drawn, though getItemOffsets still reserved
            // space for them.
            if (child.getHeight() == 0) {
               continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // Example: a child with bottom 200, bottom margin 8 and dividerHeight 3 gets a divider
            // from 208 to 211.
            top = child.getBottom() + params.bottomMargin;
            bottom = top + dividerHeight;
            dividerDrawable.setBounds(left, top, right, bottom);
            dividerDrawable.draw(c);
         }
      }
      else
      {
         final int top = parent.getPaddingTop();
         final int bottom = parent.getHeight() - parent.getPaddingBottom();

         final int childCount = parent.getChildCount();
         for (int i = 0; i < childCount; i++)
         {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // Here each divider starts just past the child's right edge and margin and spans the
            // padded height.
            final int dleft = child.getRight() + params.rightMargin;
            final int dright = dleft + dividerDrawable.getIntrinsicHeight();
            dividerDrawable.setBounds(dleft, top, dright, bottom);
            dividerDrawable.draw(c);
         }
      }
   }

}
