/*
 * Maps between a flat list of positions and a list of sections, each holding an optional header
 * row and a vector of entries. Flat positions run from the pinned rows, through the section rows,
 * to the trailing rows. In the hasHeaders layout each section contributes its header, when
 * present, followed by its entries; without it, section rows are entries only. getRowByIndex,
 * getItemType and indexOfItem translate between positions and rows. toSectionIndex and
 * getFlatPosition convert between flat positions and {section, row} pairs, and moveEntry edits the
 * entry vectors in place. Counts are recomputed by walking the sections on each call.
 */
package app.segment;

import com.solvavo.api.ui.DrawableSource;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class RowSectionModel {
  private Vector<RowSection> sections;
  private Vector<RowData> pinnedRows;
  private Vector<RowData> trailingRows;
  /**
   * Last total from updateCount, covering pinned, section, trailing and counted header rows.
   */
  private int totalCount = 0;

  protected boolean hasHeaders = false;
  protected boolean animated = false;
  protected boolean fixedHeight = false;
  protected int selectedSection = -1;
  protected int selectedRow = -1;
  protected DrawableSource headerSkin;
  protected DrawableSource selectedSkin;
  protected DrawableSource defaultRowSkin;
  protected DrawableSource focusSkin;
  protected DrawableSource footerSkin;
  /**
   * Keyed by integer id. getRowById casts the stored value to RowData.
   */
  protected LinkedHashMap<Integer, Object> rowById;
  protected RowData focusedRow = null;
  protected LuaTable selectionTable = null;
  protected LuaTable stateTable = null;
  protected int initialIndex = 0;
  /**
   * Starts at initialIndex's value, which is already 0 here because field initializers run in
   * declaration order.
   */
  protected int startIndex = this.initialIndex;

  public RowSectionModel(Vector<RowSection> sectionsIn) {
    sections = sectionsIn;
    rowById = new LinkedHashMap();
  }

  static {
    Boolean.valueOf(true);
    Boolean.valueOf(false);
  }

  /**
   * Linear search that compares each wrapped row by reference, not with equals. A null row returns
   * -1 without scanning.
   */
  public static int indexOfRow(Vector<RowEntry> items, RowData row) {
    if (row == null) {
      return -1;
    }
    for (int i = 0; i < items.size(); i++) {
      RowEntry item = (RowEntry)items.get(i);
      if (item.row == row) {
        return i;
      }
    }
    return -1;
  }

  /**
   * With removeFromOriginalLocation set, the entry at index is removed and the new entry takes
   * that slot, so [a,b,c] with index 1 and entry x becomes [a,x,c]. An index outside 0..size after
   * the removal appends instead. Otherwise pos decides: 0 appends, 1 inserts at the front, and any
   * other value adds nothing.
   */
  private void insertEntry(Vector<RowEntry> entries, int index, RowEntry entry, boolean removeFromOriginalLocation, int pos) {
    if (removeFromOriginalLocation) {
      removeEntry(entries, index);
      if ((index < 0) || (index > entries.size())) {
        entries.add(entry);
        return;
      }
    } else {
      switch (pos) {
      case 0:
        entries.add(entries.size(), entry);
        return;
      case 1:
        index = 0;
        break;
      default:
        return;
      }
    }

    entries.add(index, entry);
  }
  

  /**
   * Removes only when index lies in 0..size-1; any other index, including -1, is ignored.
   */
  private static void removeEntry(Vector<RowEntry> entries, int index) {
    if ((index >= 0) && (index <= entries.size() - 1)) {
      entries.remove(index);
    }
  }
  
  /**
   * Position excludes pinned rows. With hasHeaders, each section spans its header slot, if any,
   * plus its entries. For sections of header+2 and header+3 entries, position 3 passes the first
   * section's 3 slots and lands on 0 in the second section, which is its header. Without
   * hasHeaders, headers take no slots. A position past the last section returns null.
   */
  private RowData getRowAt(int position) {
    RowData row = null;
    RowEntry entry = null;
    if (hasHeaders) {
      int currentSectionZeroBased = 0;
      for (int sectionsLength = sections.size(); currentSectionZeroBased < sectionsLength; currentSectionZeroBased++) {
        RowSection currentSection = (RowSection)sections.get(currentSectionZeroBased);
        Vector<RowEntry> currentEntries = currentSection.entries;
        int individualSize = currentEntries.size() + (currentSection.header != null ? 1 : 0);
        if (position < individualSize) {
          if ((position == 0) && (currentSection.header != null)) {
            row = currentSection.header;
            return row;
          }
          // Skips the header slot so that position 1 reads entries[0].
          int diff = currentSection.header != null ? 1 : 0;
          RowEntry tempEntry = (RowEntry)currentEntries.get(position - diff);
          row = tempEntry.row;
          return row;
        }
        position -= individualSize;
      }
    } else {
      for (int sectionZeroBased = 0; sectionZeroBased < sections.size(); sectionZeroBased++) {
        RowSection section = (RowSection)sections.get(sectionZeroBased);
        Vector<RowEntry> entries = section.entries;
        if (position < entries.size()) {
          entry = (RowEntry)entries.get(position);
          row = entry.row;
          return row;
        }
        position -= entries.size();
      }
    }
    return row;
  }
  
  /**
   * Counts sections with a non-null header. getCount and updateCount add this only when hasHeaders
   * is set.
   */
  private int countHeaders() {
    int headerCount = 0;
    for (int idx = 0; idx < sections.size(); idx++) {
      RowSection section = (RowSection)sections.get(idx);
      if (section.header != null) {
        headerCount++;
      }
    }
    return headerCount;
  }
  
  /**
   * A negative section or row returns null, and so does a null or empty entry vector. A row past
   * the end of a non-empty vector still throws from Vector.get.
   */
  private RowEntry getEntry(int varSectionZeroBased, int varPositionZeroBased) {
    if ((varSectionZeroBased < 0) || (varPositionZeroBased < 0)) {
      return null;
    }
    RowSection section = (RowSection)sections.get(varSectionZeroBased);
    return (section.entries == null) || (section.entries.size() <= 0) ? null : (RowEntry)section.entries.get(varPositionZeroBased);
  }
  /**
   * Both arrays hold {section, row}. When they share a section and both rows are non-negative, the
   * two entries swap places, so [a,b,c] with rows 0 and 2 becomes [c,b,a]. Otherwise the source
   * entry is removed and placed in another section, as chosen below.
   */
  public final void moveEntry(int[] sourceZeroBasedIndex, int[] destinationZeroBasedIndex) {
    RowEntry source = getEntry(sourceZeroBasedIndex[0], sourceZeroBasedIndex[1]);
    RowEntry destination = getEntry(destinationZeroBasedIndex[0], destinationZeroBasedIndex[1]);
    boolean insert = false;
    int positionInDestinationZeroBased = -1;
    
    if ((sourceZeroBasedIndex[0] == destinationZeroBasedIndex[0]) && (sourceZeroBasedIndex[1] >= 0) && (destinationZeroBasedIndex[1] >= 0)) {
      // swap the two entries within the same section
      RowSection section = (RowSection)sections.get(sourceZeroBasedIndex[0]);
      insert = true;
      int pos = sourceZeroBasedIndex[1];
      // Each call removes the entry at its slot and puts the other entry there. The second call
      // therefore works on the list already changed by the first.
      insertEntry(section.entries, pos, destination, insert, positionInDestinationZeroBased);
      section = (RowSection)sections.get(destinationZeroBasedIndex[0]);
      pos = destinationZeroBasedIndex[1];
      insertEntry(section.entries, pos, source, insert, positionInDestinationZeroBased);
    }
    else
    {
      // Same section but a negative row: the entry moves to the end of the previous section, so
      // section 0 returns unchanged. The caller's destination array is decremented in place.
      if (sourceZeroBasedIndex[0] == destinationZeroBasedIndex[0]) {
        if (destinationZeroBasedIndex[0] == 0)
          return;
        destinationZeroBasedIndex[0] -= 1;
        positionInDestinationZeroBased = 0;
      } else {
        // A move across sections always inserts at the front of the destination section. insert
        // stays false, so the destination row index is not used.
        positionInDestinationZeroBased = 1;
      }
      
      RowSection section = (RowSection)sections.get(sourceZeroBasedIndex[0]);
      removeEntry(section.entries, sourceZeroBasedIndex[1]);
      section = (RowSection)sections.get(destinationZeroBasedIndex[0]);
      int pos = destinationZeroBasedIndex[1];
      insertEntry(section.entries, pos, source, insert, positionInDestinationZeroBased);
    }
  }
  
  /**
   * Searches the pinned rows first, then the sections, then the trailing rows, and returns the
   * first index found or -1.
   */
  public final int indexOfItem(RowData item) {
    int pos = -1;
    if (item == null) {
      return pos;
    }
    
    if ((pinnedRows != null) && (pinnedRows.size() > 0)) {
      pos = pinnedRows.indexOf(item);
      if (pos != -1) {
        return pos;
      }
    }
    
    int entryOffset = 0;
    // The offset adds up each earlier section's entries and header slot. With a first section of
    // header+2 entries and the item at entries[1] of a second section that has a header, the
    // result is 3 + 1 + 1 = 5, which getRowAt(5) maps back to the same row.
    if (hasHeaders) {
      if (sections == null) {
        entryOffset = -1;
      } else {
        boolean found = false;
        for (int index = 0; index < sections.size(); index++) {
          RowSection section = (RowSection)sections.get(index);
          // A matching header stops the scan with the offset reached so far, which is that
          // header's own slot.
          if (section.header == item) {
            if (index == 0) {
              entryOffset = 0;
            }
            found = true;
            break;
          }
          Vector<RowEntry> entriesvector = section.entries;
          int indexOfItemInSection = indexOfRow(entriesvector, item);
          if (indexOfItemInSection != -1) {
            entryOffset += indexOfItemInSection;
            entryOffset += (section.header != null ? 1 : 0);
            found = true;
            break;
          }
          entryOffset += entriesvector.size();
          entryOffset += (section.header != null ? 1 : 0);
        }
        // When nothing is found, updateCount refreshes totalCount before the search falls through
        // to the trailing rows.
        if (!found) {
          updateCount();
          entryOffset = -1;
        }
      }
    } else {
      // Without headers, only the first section is searched.
      if (sections != null) {
        Vector<RowEntry> entriesvector2 = ((RowSection)sections.get(0)).entries;
        entryOffset = indexOfRow(entriesvector2, item);
      } else {
        entryOffset = -1;
      }
    }
if (entryOffset != -1) {
      return entryOffset;
    }
    if ((trailingRows != null) && (trailingRows.size() > 0)) {
      entryOffset = trailingRows.indexOf(item);
    }
    return entryOffset;
  }
  
  /**
   * Resolves the flat index the way getRowByIndex does and returns that row's rowType. An index
   * past the trailing rows, or a section position with no row, yields 0.
   */
  public final int getItemType(int index) {
    int rowType = 0;
    int pinnedCount = pinnedRows != null ? pinnedRows.size() : 0;
    int rowsCount = getCount();
    if (index < pinnedCount) {
      rowType = ((RowData)pinnedRows.get(index)).rowType;
    } else if (index < pinnedCount + rowsCount) {
      RowData currentRow = getRowAt(index - pinnedCount);
      if (currentRow != null) {
        return currentRow.rowType;
      }
    } else if ((trailingRows != null) && (trailingRows.size() > 0) && (index >= pinnedCount + rowsCount)) {
      int trailIndex = index - (pinnedCount + rowsCount);
      if (trailIndex < trailingRows.size()) {
        rowType = ((RowData)trailingRows.get(trailIndex)).rowType;
      }
    }
    return rowType;
  }
  
  /**
   * Counts entries only, so header slots are not positions here. The section number goes up only
   * at sections that have a header, and it starts at -1 when hasHeaders is set. With headers on
   * every section and entry counts [2,3], index 3 gives {1, 1}. A negative index, or one past all
   * entries, returns null.
   */
  public final int[] getSectionPosition(int index) {
    if (index < 0) {
      return null;
    }
    int sectionIdx = hasHeaders ? -1 : 0;
    int lastSection = sections.size() - 1;
    int remaining = 0;
    Iterator<RowSection> iterator = sections.iterator();
    boolean isFound = false;
    do {

      if (!iterator.hasNext()) break;

      RowSection section = iterator.next();

      if (section.header != null) {
        sectionIdx++;
      }
      
      int size = section.entries.size();
      if (index < size) {
        isFound = true;
        remaining = index;
        break;
      }
      
      index -= size;
      if ((index == 0) && (sectionIdx == lastSection)) {
        break;
      }
    }
    while (iterator.hasNext() );


    boolean found = isFound;
    if (found) {
      return new int[] { sectionIdx, remaining };
    }
    
    return null;
  }
  
  /**
   * Converts a flat position to {section, row}, where row -1 means the section's header. Pinned
   * positions and positions past the sections return null, and without headers only section 0 is
   * checked. For example, with one pinned row and sections of header+2 and header+3 entries, flat
   * 4 becomes 3. That passes the first section's 3 slots and returns {1, -1}.
   */
  public final int[] toSectionIndex(int flatpostion) {
    if ((sections == null) || (sections.isEmpty())) {
      return null;
    }
    
    int position = flatpostion - (pinnedRows != null ? pinnedRows.size() : 0);
    
    if (position < 0) {
      return null;
    }
    if (!hasHeaders) {
      RowSection section = (RowSection)sections.get(0);
      if (position < section.entries.size()) {
        return new int[] { 0, position };
      }
    } else {
      int index = 0;
      for (int sectionsLength = sections.size(); index < sectionsLength; index++) {
        RowSection section = (RowSection)sections.get(index);
        int sectionSize = section.entries.size() + (section.header != null ? 1 : 0);
        if (position < sectionSize) {
          if (section.header == null) {
            return new int[] { index, position };
          }
          if (position == 0) {
            return new int[] { index, -1 };
          }
          return new int[] { index, position - 1 };
        }
        position -= sectionSize;
      }
    }
    
    return null;
  }
  
  /**
   * Index order is pinned rows, then section rows as counted by getCount, then trailing rows.
   * Returns null outside that range or where getRowAt finds no row.
   */
  public final RowData getRowByIndex(int position) {
    if (position < 0) {
      return null;
    }
    int pinnedCount = pinnedRows != null ? pinnedRows.size() : 0;
    int rowsCount = getCount();
    if (position < pinnedCount) {
      return (RowData)pinnedRows.get(position);
    }
    
    if (position < pinnedCount + rowsCount) {
      return getRowAt(position - pinnedCount);
    }
    
    if ((trailingRows != null) && (trailingRows.size() > 0) && (position >= pinnedCount + rowsCount)) {
      int trailIndex = position - (pinnedCount + rowsCount);
      if (trailIndex < trailingRows.size()) {
        return (RowData)trailingRows.get(trailIndex);
      }
    }
    
    return null;
  }
  
  public final RowData getRowById(int id) {
    return (RowData)rowById.get(Integer.valueOf(id));
  }
  
  /**
   * Returns the starting position of the section that holds position. A section's header slot
   * counts whenever the header is present, whatever hasHeaders says. For sections of header+2 and
   * 4 entries, position 5 gives 3. A position past the end returns the total size, and -1 comes
   * back only when there are no sections.
   */
  public final int getSectionOffset(int position) {
    int sectionCount = sections.size();
    if (sectionCount <= 0) {
      return -1;
    }
    int offset = 0;
    for (int currentSectionZeroBased = 0; currentSectionZeroBased < sectionCount; currentSectionZeroBased++) {
      RowSection section = (RowSection)sections.get(currentSectionZeroBased);
      Vector<RowEntry> entries = section.entries;
      int individualSectionSize = entries.size() + (section.header != null ? 1 : 0);
      if (position < individualSectionSize) {
        return offset;
      }
      offset += individualSectionSize;
      position -= individualSectionSize;
    }
    return offset;
  }
  
  public final void setPinnedRows(Vector<RowData> rows) {
    pinnedRows = rows;
  }
  
  public final void setTrailingRows(Vector<RowData> rows) {
    trailingRows = rows;
  }
  
  /**
   * Adds pinned rows, section entries, trailing rows and, with hasHeaders, header rows, then
   * stores the sum in totalCount and returns it.
   */
  public final int updateCount() {
    int count = 0;
    if (pinnedRows != null) {
      count += pinnedRows.size();
    }
    int sz = sections.size();
    for (int currentSection = 0; currentSection < sz; currentSection++) {
      RowSection section = (RowSection)sections.get(currentSection);
      count += section.entries.size();
    }
    if (trailingRows != null) {
      count += trailingRows.size();
    }
    if (hasHeaders) {
      count += countHeaders();
    }
    totalCount = count;
    return totalCount;
  }
  
  /**
   * Counts section rows only, leaving out pinned and trailing rows. Flat indices at or past
   * pinnedCount + getCount() belong to the trailing rows.
   */
  public final int getCount() {
    int count = 0;
    int sz = sections.size();
    for (int currentSection = 0; currentSection < sz; currentSection++) {
      RowSection section = (RowSection)sections.get(currentSection);
      count += section.entries.size();
    }
    if (hasHeaders) {
      count += countHeaders();
    }
    return count;
  }
  
  /**
   * Reverses toSectionIndex, with position -1 asking for the section's header. Earlier sections'
   * headers always add a slot. With one pinned row and sections of header+2 and header+3 entries,
   * (1, 0) gives 3 + 0 + 1 + 1 = 5 and (1, -1) gives 4.
   */
  public final int getFlatPosition(int section, int position) {
    int computed = -1;
    int sz = sections.size();
    if ((sz <= 0) || (section < 0) || (section >= sections.size())) {
      return computed;
    }

    computed = 0;
    for (int currentSection = 0; currentSection < sz; currentSection++) {
      RowSection currentSegmentSection = (RowSection)sections.get(currentSection);
      int rowsInCurrentSection = currentSegmentSection.entries.size();
      if (currentSection != section) {
        computed += (rowsInCurrentSection + (currentSegmentSection.header != null ? 1 : 0));
        continue;
      }
      if ((position != -1) && (position < rowsInCurrentSection)) {
        computed += position + (currentSegmentSection.header != null ? 1 : 0);
      } else if ((position == -1) && (currentSegmentSection.header == null)) {
        // a section without a header has no header position
        computed = -1;
      }
      break;
    }
    if (computed < 0) {
      computed = -1;
    }
    
    if (computed != -1) {
      computed += (pinnedRows != null ? pinnedRows.size() : 0);
    }
    return computed;
  }
}
