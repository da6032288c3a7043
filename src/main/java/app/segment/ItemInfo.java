/*
 * Plain holder for an item's label, drawable source and visibility flag.
 */
package app.segment;

import com.solvavo.api.ui.DrawableSource;

public final class ItemInfo {
   public String label = null;
   public DrawableSource widgetRef;
   public boolean visible;
}
