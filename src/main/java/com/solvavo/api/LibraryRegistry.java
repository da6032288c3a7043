package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.AlertKeys;
import com.solvavo.api.ui.KonyAlertDialog;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/**
 * The base UI library. Index 8 is alert: {message, alertType} shown as the runtime's alert.
 */
public final class LibraryRegistry implements Library {
	private static final String[] methodNames = {null, null, null, null, null, null, null, null, "alert"};

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return null;
	}

	@Override
	public Object[] execute(int index, Object[] args) {
		if (index == 8) {
			LuaTable config = (LuaTable) args[0];
			KonyAlertDialog dialog = new KonyAlertDialog(KonyMain.getActivityContext());
			dialog.setMessage(String.valueOf(config.getTable(AlertKeys.MESSAGE)));
			Object type = config.getTable(AlertKeys.ALERT_TYPE);
			dialog.setDialogType(type instanceof Number ? ((Number) type).intValue() : KonyAlertDialog.TYPE_INFO);
			dialog.show();
		}
		return null;
	}
}
