/*
 * Replacement for BetterPickers' CalendarDatePickerDialog (not served by any registry): a support-v4 dialog
 * fragment that shows the platform's date picker and reports the chosen date (month from 0) to its listener.
 */
package com.doomonafireball.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

public class CalendarDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface OnDateSetListener {
		void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener listener;
	private int year;
	private int month;
	private int day;

	public static CalendarDatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		CalendarDatePickerDialog dialog = new CalendarDatePickerDialog();
		dialog.listener = listener;
		dialog.year = year;
		dialog.month = monthOfYear;
		dialog.day = dayOfMonth;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (listener != null) {
			listener.onDateSet(this, year, monthOfYear, dayOfMonth);
		}
	}
}
