package app.segment;

import com.solvavo.api.ui.gn;

/**
 * Plain holder. label starts null and both booleans start false.
 */
public final class ItemInfo {
   public String label = null;
   public gn widgetRef;
   public boolean visible;
}
