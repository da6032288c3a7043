/*
 * Stores a picked date on the activity through KonyMain's static setters, then forwards the same
 * values to the extra listener that KonyMain holds, if one is set. The month is stored as
 * DatePicker delivers it, counting from 0.
 */
package com.solvavo.android;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	private KonyMain activity;

	DateSetListener(KonyMain main) {
		this.activity = main;
	}

	@Override
	public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
		KonyMain.setYear(this.activity, year);
		KonyMain.setMonth(this.activity, month);
		KonyMain.setDayOfMonth(this.activity, dayOfMonth);
		if (KonyMain.getDateSetListener(this.activity) != null) {
			KonyMain.getDateSetListener(this.activity).onDateSet(picker, year, month, dayOfMonth);
		}

	}
}
