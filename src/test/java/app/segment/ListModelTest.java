/*
 * Tests the index arithmetic of the two sectioned list models directly, without Android.
 * RowSectionModel, used by the segment, counts pinned rows, section headers and rows in one flat
 * order. SectionedListModel, used by the collection view, counts headers, items and footers. Each
 * test builds the section vectors by hand, sets the header flag, and calls updateCount before
 * checking positions and lookups.
 */
package app.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solvavo.vm.LuaTable;

import java.util.Vector;

import org.junit.Test;

/** The index maths of the segment's and the collection view's models: flat positions and section/row pairs. */
public class ListModelTest {

	/**
	 * Each entry wraps a fresh RowData, so tests can compare rows by identity with assertSame.
	 */
	private static RowSection rowSection(boolean header, int rows) {
		RowSection section = header ? new RowSection(new RowData()) : new RowSection();
		section.entries = new Vector<RowEntry>();
		for (int i = 0; i < rows; i++) {
			section.entries.add(new RowEntry(new RowData()));
		}
		return section;
	}

	@Test
	public void segmentPositionsCountPinnedRowsAndHeaders() {
		Vector<RowSection> sections = new Vector<RowSection>();
		sections.add(rowSection(true, 2));
		sections.add(rowSection(true, 3));
		RowSectionModel model = new RowSectionModel(sections);
		model.hasHeaders = true;
		Vector<RowData> pinned = new Vector<RowData>();
		pinned.add(new RowData());
		model.setPinnedRows(pinned);
		// pinned row, header 0, two rows, header 1, three rows
		assertEquals(8, model.updateCount());
		// Flat layout: 0 pinned, 1 header 0, 2 to 3 rows, 4 header 1, 5 to 7 rows. So section 1
		// row 1 is 6, and row -1 stands for a section's header (4). A section past the end gives
		// -1.
		assertEquals(6, model.getFlatPosition(1, 1));
		assertEquals(4, model.getFlatPosition(1, -1));
		assertEquals(-1, model.getFlatPosition(2, 0));
		assertArrayEquals(new int[] {1, 1}, model.toSectionIndex(6));
		assertArrayEquals(new int[] {1, -1}, model.toSectionIndex(4));
		// Position 0 is the pinned row, which belongs to no section.
		assertNull(model.toSectionIndex(0));
		assertSame(sections.get(1).entries.get(1).row, model.getRowByIndex(6));
		assertSame(pinned.get(0), model.getRowByIndex(0));
		// an absolute row index (rows only) as section and row
		assertArrayEquals(new int[] {1, 0}, model.getSectionPosition(2));
		assertNull(model.getSectionPosition(5));
		assertEquals(3, model.getSectionOffset(4));
	}

	@Test
	public void segmentRowsMoveWithinAndAcrossSections() {
		Vector<RowSection> sections = new Vector<RowSection>();
		sections.add(rowSection(false, 3));
		sections.add(rowSection(false, 1));
		RowSectionModel model = new RowSectionModel(sections);
		RowData a = sections.get(0).entries.get(0).row;
		RowData c = sections.get(0).entries.get(2).row;
		// Within one section the two entries trade places: a, b, c becomes c, b, a.
		model.moveEntry(new int[] {0, 0}, new int[] {0, 2});
		assertSame(c, sections.get(0).entries.get(0).row);
		assertSame(a, sections.get(0).entries.get(2).row);
		// Across sections the entry is removed from its old section and inserted into the new one,
		// so section 0 shrinks to 2 entries.
		model.moveEntry(new int[] {0, 2}, new int[] {1, 0});
		assertSame(a, sections.get(1).entries.get(0).row);
		assertEquals(2, sections.get(0).entries.size());
	}

	private static Section section(boolean header, int items, boolean footer) {
		Section section = header ? new Section(new ListItem()) : new Section();
		// Sections without a footer keep footer null; only sections with one take a flat position
		// for it.
		section.footer = footer ? new ListItem() : null;
		section.items = new Vector<ItemSlot>();
		for (int i = 0; i < items; i++) {
			ListItem item = new ListItem();
			item.tag = new LuaTable();
			section.items.add(new ItemSlot(item));
		}
		return section;
	}

	@Test
	public void collectionPositionsCountHeadersAndFooters() {
		Vector<Section> sections = new Vector<Section>();
		sections.add(section(true, 2, true));
		sections.add(section(true, 3, false));
		SectionedListModel model = new SectionedListModel(sections);
		model.headersEnabled = true;
		// header, two items, footer, header, three items
		assertEquals(8, model.updateCount());
		// Flat layout: 0 header, 1 to 2 items, 3 footer, 4 header, 5 to 7 items. So section 1 item
		// 1 is 6.
		assertEquals(6, model.flatPosition(1, 1));
		assertEquals(-1, model.flatPosition(2, 0));
		assertArrayEquals(new int[] {1, 1}, model.toSectionPosition(6));
		assertArrayEquals(new int[] {1, -1}, model.toSectionPosition(4));
		// The footer of section 0 is reported as index 2, one past its last item, while a header
		// is reported as -1.
		assertArrayEquals(new int[] {0, 2}, model.toSectionPosition(3));
		assertSame(sections.get(1).items.get(1).item, model.getItem(6));
		assertEquals(6, model.flatIndexOf(sections.get(1).items.get(1).item));
		// an item index over the items alone as section and item
		assertArrayEquals(new int[] {1, 1}, model.locate(3));
		assertNull(model.locate(5));
		model.headersEnabled = false;
		// locate ignores headers, so turning them off leaves its answer unchanged.
		assertArrayEquals(new int[] {1, 1}, model.locate(3));
	}
}
