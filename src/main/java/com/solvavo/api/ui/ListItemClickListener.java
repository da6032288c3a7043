package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A row tapped in a list box's dropdown. With multiple choice the list has toggled the row: a
 * checked row joins the selection, an unchecked one leaves it, and the dropdown stays open.
 * Otherwise the row becomes the selection and the dropdown closes. The list box's callback is told
 * the item either way.
 */
final class ListItemClickListener implements AdapterView.OnItemClickListener {
	private final ListBox listBox;

	ListItemClickListener(ListBox listBox) {
		this.listBox = listBox;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListBox.Item item = (ListBox.Item) parent.getItemAtPosition(position);
		boolean multiple = listBox.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
		if (multiple && !listBox.isItemChecked(position)) {
			listBox.selectedItems.remove(item);
			int last = listBox.selectedItems.size() - 1;
			listBox.displayText.setText(last >= 0 ? listBox.selectedItems.get(last).value : "");
			if (listBox.listener != null) {
				listBox.listener.updateState(ListBox.selectedModelKey, listBox.selectedItems);
			}
		} else {
			listBox.selectByKey(item.key);
		}
		if (!multiple && listBox.dropdownDialog != null) {
			listBox.dropdownDialog.dismiss();
		}
		if (listBox.selectionCallback != null) {
			listBox.selectionCallback.onItemChosen(listBox, item);
		}
	}
}
