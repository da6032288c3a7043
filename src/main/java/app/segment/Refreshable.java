package app.segment;

import com.solvavo.vm.LuaTable;

/**
 * The segment widget's script API (its library calls these): rows and sections edited by index,
 * data set or appended, row animations, and the first and last visible rows. Row and section
 * indexes are the script's.
 */
public interface Refreshable {
	void removeRow(int rowIndex, int sectionIndex, Object animation);

	void insertRow(LuaTable data, int rowIndex, int sectionIndex, Object animation);

	void addSectionAt(LuaTable section, int sectionIndex, Object animation);

	void setRowsData(Object animation);

	void setRowAt(LuaTable data, int rowIndex, int sectionIndex, Object animation);

	void setSectionAt2(LuaTable section, int sectionIndex, Object animation);

	int removeRowsInRange2(Object[] args);

	void animateRows2(Object[] args);

	void setAnimations(Object[] args);

	void addAll2(LuaTable data, Object animation);

	void removeSectionAt(int sectionIndex, Object animation);

	void setData(LuaTable data, Object animation);

	void addDataAtAbsoluteIndex(LuaTable data, int index);

	void setDataAtAbsoluteIndex(LuaTable data, int index);

	void removeAt(int index);

	/** {sectionIndex, rowIndex} of the first visible row. */
	LuaTable getFirstVisibleRow();

	/** {sectionIndex, rowIndex} of the last visible row. */
	LuaTable getLastVisibleRow();
}
