/*
 * Holds a list of sections and maps between flat row positions and (section, item) pairs.
 * getCount, getItemAt, flatIndexOf and toSectionPosition count header and footer rows only when
 * headersEnabled is set, giving each section a span of header, items and footer. With
 * headersEnabled clear, flatIndexOf and toSectionPosition look only at the first section.
 * flatPosition always counts headers and footers, and locate never does. moveItem rearranges slots
 * in the shared section vectors, and updateCount stores the current row total in cachedCount.
 */
package app.segment;

import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class SectionedListModel {
   /**
    * The caller's vector itself is kept rather than a copy, so changes made by moveItem are
    * visible to whoever passed it in.
    */
   private Vector<Section> sections;
   public DrawableSource headerView;
   public DrawableSource footerView;
   private int cachedCount = 0;   // row count from the last updateCount()
   public LinkedHashMap<Integer, Object> itemCache;
   public boolean headersEnabled = false;
   public boolean selectable = false;
   public boolean scrollable = false;
   public int focusedSection = -1;
   public int focusedIndex = -1;
   public ListItem focusedItem = null;
   public LuaTable dataTable = null;
   public LuaTable viewTable = null;
   public int baseIndex = 0;
   public int startIndex;
   public int layout;
   public int scrollDirection;
   public DrawableSource firstView;
   public DrawableSource lastView;

   static {
      Boolean.valueOf(true);
      Boolean.valueOf(false);
   }

   public SectionedListModel(Vector<Section> sections) {
      // Field initializers run first, so startIndex starts at baseIndex's value of 0.
      this.startIndex = this.baseIndex;
      this.layout = 1;
      this.scrollDirection = 1;
      this.sections = sections;
      this.itemCache = new LinkedHashMap<>();
   }

   /**
    * Matches by identity rather than equals and returns the first position holding owner, or -1
    * when owner is null or absent.
    */
   public static int indexOfItem(Vector<ItemSlot> slots, ListItem owner) {
      if (owner == null) {
         return -1;
      } else {
         int index = -1;
         int size = slots.size();

         for(int position = 0; position < size; ++position) {
            ItemSlot currentSlot = slots.get(position);
            if (currentSlot.item == owner) {
               index = position;
               break;
            }
         }

         return index;
      }
   }

   private static void removeAt(Vector<ItemSlot> items, int position) {
      // Positions outside 0..size-1 are ignored, so removing index 3 from a three-slot vector
      // changes nothing.
      if (position >= 0 && position <= items.size() - 1) {
         items.remove(position);
      }
   }

   // insertFlag replaces the slot at position; otherwise mode 0 appends and mode 1 prepends
   private void insertItem(Vector<ItemSlot> items, int position, ItemSlot itemSlot, boolean insertFlag, int insertMode) {
      // Replacing removes first and then inserts at the same index, so [A,B,C] replaced at 1 gives
      // [A,X,C]. An index outside the shrunken vector appends instead, and any mode other than 0
      // or 1 inserts nothing.
      if (insertFlag) {
         removeAt(items, position);
         if (position < 0 || position > items.size()) {
            items.add(itemSlot);
            return;
         }
      } else {
         if (insertMode == 0) {
            items.add(items.size(), itemSlot);
            return;
         }
         if (insertMode != 1) {
            return;
         }
         position = 0;
      }
      items.add(position, itemSlot);
   }

   private ItemSlot getSlot(int sectionIndex, int itemIndex) {
      ItemSlot child = null;
      // Negative indices, as used for a header, and sections with no items yield null.
      if (sectionIndex >= 0 && itemIndex >= 0) {
         Section sec = this.sections.get(sectionIndex);
         if (sec.items != null && sec.items.size() > 0) {
            child = sec.items.get(itemIndex);
         }
      }

      return child;
   }

   private int countHeaders() {
      int count = 0;
      int total = this.sections.size();

      for(int i = 0; i < total; ++i) {
         Section sec = this.sections.get(i);
         if (sec.header != null) {
            ++count;
         }
      }

      return count;
   }

   private int countFooters() {
      int count = 0;
      int total = this.sections.size();

      for(int i = 0; i < total; ++i) {
         Section sec = this.sections.get(i);
         if (sec.footer != null) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Subtracts each section's row span from position until the position falls inside one, and
    * returns null past the last row. For example, section 0 with a header, two items and a footer
    * spans 4, so position 5 lands in section 1 at remaining 1, which with a header is item 0.
    */
   private ListItem getItemAt(int position) {
      ListItem result = null;
      int itemCount;
      int i;
      if (this.headersEnabled) {
         itemCount = this.sections.size();

         for(i = 0; i < itemCount; ++i) {
            Section sec = this.sections.get(i);
            Vector<?> itemSlots = sec.items;
            int total = itemSlots.size() + (sec.header == null ? 0 : 1) + (sec.footer == null ? 0 : 1);
            Object itemSlot;
            if (position < total) {
               if (position == 0 && sec.header != null) {
                  result = sec.header;
                  return result;
               }

               // The footer takes the last row of the span, so position total-1 never reaches the
               // item vector when a footer exists.
               if (position == total - 1 && sec.footer != null) {
                  result = sec.footer;
                  return result;
               }

               int offset = sec.header == null ? 0 : 1;
               itemSlot = itemSlots.get(position - offset);
               result = ((ItemSlot)itemSlot).item;
               return result;
            }

            position -= total;
         }
      } else {
         itemCount = this.sections.size();

         for(i = 0; i < itemCount; ++i) {
            Vector<?> itemSlots = this.sections.get(i).items;
            if (position < itemSlots.size()) {
               Object itemSlot = itemSlots.get(position);
               result = ((ItemSlot)itemSlot).item;
               return result;
            }

            position -= itemSlots.size();
         }
      }

      return result;
   }

   /**
    * A header maps to its section's starting offset, and an item maps to that offset plus its
    * index plus one for a header. With section 0 spanning 4 rows and section 1 having a header,
    * item 1 of section 1 is at 4 + 1 + 1 = 6.
    */
   public final int flatIndexOf(ListItem item) {
      if (item == null) {
         return -1;
      }
      if (this.headersEnabled) {
         if (this.sections != null) {
            int total = this.sections.size();
            int offset = 0;

            for(int i = 0; i < total; ++i) {
               Section sec = this.sections.get(i);
               if (sec.header == item) {
                  return i != 0 ? offset : 0;
               }

               Vector<ItemSlot> itemSlots = sec.items;
               int index = indexOfItem(itemSlots, item);
               if (index != -1) {
                  return offset + index + (sec.header == null ? 0 : 1);
               }

               offset += itemSlots.size() + (sec.header == null ? 0 : 1) + (sec.footer == null ? 0 : 1);
            }

            this.updateCount();
         }
      } else if (this.sections != null) {
         // Without headers only the first section is searched, so items in later sections give -1.
         return indexOfItem(this.sections.get(0).items, item);
      }

      return -1;
   }

   public final ListItem getItem(int position) {
      if (position < 0) {
         return null;
      } else {
         int count = this.getCount();
         int offset = 0;
         Object item = null;
         if (position < 0) {
            item = (ListItem)((Vector)item).get(position);
            return (ListItem)item;
         } else {
            count += offset;
            return position < count ? this.getItemAt(position + offset) : null;
         }
      }
   }

   /**
    * Recomputes the total on every call and leaves cachedCount unchanged. Two sections with 2 and
    * 3 items, two headers and one footer give 8 rows, or 5 with headers disabled.
    */
   public final int getCount() {
      int total = 0;
      int itemCount = this.sections.size();

      for(int i = 0; i < itemCount; ++i) {
         Section sec = this.sections.get(i);
         total += sec.items.size();
      }

      if (this.headersEnabled) {
         int headerTotal = this.countHeaders();
         int footerTotal = this.countFooters();
         total += headerTotal + footerTotal;
      }

      return total;
   }

   /**
    * Returns {section, item}, with item -1 for a header row; a footer row gives an item index
    * equal to the section's item count. Without headers, only positions inside the first section
    * resolve. Null comes back for negative or out-of-range positions and when there are no
    * sections.
    */
   public final int[] toSectionPosition (int flatPos) {
      if (this.sections == null || this.sections.isEmpty()) {
         return null;
      } else {
         int remaining = flatPos - 0;
         if (remaining < 0) {
            return null;
         } else if (!this.headersEnabled) {
            Vector<?> firstItems = this.sections.get(0).items;
            return remaining < firstItems.size() ? new int[]{0, remaining} : null;
         } else {
            int sections = this.sections.size();

            for(int i = 0; i < sections; ++i) {
               Section sec = this.sections.get(i);
               Vector<?> itemSlots = sec.items;
               int total = itemSlots.size() + (sec.header == null ? 0 : 1) + (sec.footer == null ? 0 : 1);
               if (remaining < total) {
                  if (sec.header == null) {
                     return new int[]{i, remaining};
                  }

                  if (remaining == 0) {
                     return new int[]{i, -1};
                  }

                  // Subtract one for the header: a header, two items and a footer span 4, so
                  // remaining 3 yields {i, 2}.
                  return new int[]{i, remaining - 1};
               }

               remaining -= total;
            }

            return null;
         }
      }
   }

   /**
    * Positions at or past getCount, and rows with no item, report view type 0.
    */
   public final int getItemViewType(int flatPos) {
      byte fallback = 0;
      int count = this.getCount();
      if (flatPos < 0) {
         ListItem item = (ListItem)((Vector<?>)null).get(flatPos);
         return item.viewType;
      } else {
         int offset = 0;
         if (flatPos < offset + count) {
            ListItem item = this.getItemAt(flatPos - 0);
            if (item != null) {
               return item.viewType;
            }
         }

         return fallback;
      }
   }

   /**
    * A layout of 1, the constructor's default, stretches the widget to full width, and 2 stretches
    * it to full height; any other value leaves the widget untouched.
    */
   public final void applyLayout(LuaWidget widget) {
      if (this.layout == 1) {
         widget.setTable("width", "100%");
      } else if (this.layout == 2) {
         widget.setTable("height", "100%");
      }

   }

   /**
    * Same sum as getCount, but stored in cachedCount as well as returned.
    */
   public final int updateCount() {
      int total = 0;
      Vector<?> sec = this.sections;
      int itemCount = sec.size();

      for(int i = 0; i < itemCount; ++i) {
         sec = this.sections.get(i).items;
         total += sec.size();
      }

      if (this.headersEnabled) {
         int headerTotal = this.countHeaders();
         int footerTotal = this.countFooters();
         total += headerTotal + footerTotal;
      }

      this.cachedCount = total;
      return total;
   }

   /**
    * Inverse of toSectionPosition, except that it always counts header and footer rows whatever
    * headersEnabled holds. itemIdx -1 names the header and gives -1 when the section has none, and
    * an invalid section index also gives -1. For example, if section 0 spans 4 rows and section 1
    * has a header, item 2 of section 1 is at 4 + 2 + 1 = 7.
    */
   public final int flatPosition(int secIdx, int itemIdx) {
      int totalSections = this.sections.size();
      int pos = 0;
      boolean found = false;
      int count;
      if (totalSections > 0 && secIdx >= 0 && secIdx < this.sections.size()) {
         for(count = 0; count < totalSections; ++count) {
            Section sec = this.sections.get(count);
            int itemCount = sec.items.size();
            if (count != secIdx) {
               pos += itemCount + (sec.header == null ? 0 : 1) + (sec.footer == null ? 0 : 1);
            } else {
               if (itemIdx != -1 && itemIdx < itemCount) {
                  pos += itemIdx + (sec.header == null ? 0 : 1);
                  found = true;
                  break;
               }

               if (itemIdx == -1) {
                  // a section position without an item only exists for a header
                  found = sec.header != null;
                  break;
               }

               // an out-of-range item index yields the start of the section
               found = true;
               break;
            }
         }

         if (!found || pos < 0) {
            pos = -1;
         }
      } else {
         pos = -1;
      }

      count = pos;
      if (pos != -1) {
         count = pos + 0;
      }

      return count;
   }

   /**
    * Maps an index counted over item slots alone, across all sections, to {section, item}. Empty
    * sections are skipped, and a negative index or one at or past the total gives null; sections
    * of 2 and 3 items map index 3 to {1, 1}.
    */
   public final int[] locate (int targetIndex) {
      if (targetIndex >= 0) {
         int lastSecIdx = this.sections.size() - 1;
         Iterator<Section> it = this.sections.iterator();
         boolean found = false;
         int secIdx = 0;

         while (it.hasNext()) {
            Section sec = it.next();
            int itemCount = sec.items.size();
            if (targetIndex < itemCount) {
               found = true;
               break;
            }

            targetIndex -= itemCount;
            if (targetIndex == 0 && secIdx == lastSecIdx) {
               break;
            }

            ++secIdx;
         }

         if (found) {
            int[] res = new int[]{secIdx, targetIndex};
            return res;
         }
      }

      return null;
   }

   /**
    * from and to are {section, item} pairs, and both slots are read before anything moves, so the
    * indices refer to the original arrangement.
    */
   public final void moveItem(int[] from, int[] to) {
      ItemSlot oldSlot = this.getSlot(from[0], from[1]);
      ItemSlot newSlot = this.getSlot(to[0], to[1]);
      boolean replace;
      int mode;
      Vector<ItemSlot> targetSection;
      int targetIndex;
      // Within one section, the destination slot replaces the source and the source slot replaces
      // the destination, a swap: [A,B,C] with from {0,0} and to {0,2} becomes [C,B,A].
      if (from[0] == to[0] && from[1] >= 0 && to[1] >= 0) {
         targetSection = this.sections.get(from[0]).items;
         replace = true;
         mode = -1;
         this.insertItem(targetSection, from[1], newSlot, true, -1);
         targetSection = this.sections.get(to[0]).items;
         targetIndex = to[1];
      } else {
         // Otherwise the source is removed. A same-section move with a negative index goes to the
         // end of the previous section, decrementing the caller's to[0], and does nothing in
         // section 0. A move to another section puts the slot at the front of that section and
         // ignores to[1].
         if (from[0] == to[0]) {
            if (to[0] == 0) {
               return;
            }

            to[0]--;
            mode = 0;
         } else {
            mode = 1;
         }

         this.removeAt(this.sections.get(from[0]).items, from[1]);
         targetSection = this.sections.get(to[0]).items;
         targetIndex = to[1];
         replace = false;
      }

      this.insertItem(targetSection, targetIndex, oldSlot, replace, mode);
   }

}
