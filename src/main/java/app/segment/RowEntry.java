/*
 * Holds one RowData in a section's entry list. indexOfRow matches entries by comparing this row by
 * reference.
 */
package app.segment;

final class RowEntry {
  RowData row;
  
  RowEntry(RowData row) {
    this.row = row;
  }
}
