/*
 * Wraps one ListItem as an entry in a Section's item vector.
 */
package app.segment;

public final class ItemSlot {
   public ListItem item;

   public ItemSlot(ListItem item) {
      this.item = item;
   }
}
