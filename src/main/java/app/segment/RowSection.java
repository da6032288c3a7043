/*
 * One section of the list: its vector of row entries and an optional header row, which may stay
 * null.
 */
package app.segment;

import java.util.Vector;

public final class RowSection {
  Vector<RowEntry> entries;
  RowData header;

  RowSection() {
  }

  RowSection(RowData headerRow) {
    header = headerRow;
  }
}
