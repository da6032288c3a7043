/*
 * One list section: an optional header and footer row around a vector of item slots.
 */
package app.segment;

import java.util.Vector;

public final class Section {
   public ListItem header;
   public ListItem footer;
   public Vector<ItemSlot> items;

   public Section() {
   }

   public Section(ListItem header) {
      this.header = header;
   }
}
