/*
 * Wraps a platform date picker that starts on the date of the given Calendar and hands the chosen
 * date, as epoch milliseconds, to an OnEventListener.
 */
package com.welbedor.carspaces.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.DatePicker;

import java.util.Calendar;

public class CustomDatePickerDialog {

	private Context mContext;

	private DatePickerDialog datePicker;

	private OnEventListener mOnEventListener;

	public CustomDatePickerDialog(Context context, Calendar calendar) {
		super();
		mContext = context;

		// API 11 and later use the holo light theme; older versions use the default look.
		if (Build.VERSION.SDK_INT >= 11) {
			datePicker = new DatePickerDialog(context,
					DatePickerDialog.THEME_HOLO_LIGHT, mdDateSetListener,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			datePicker = new DatePickerDialog(context, mdDateSetListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}
	}

	public void show() {
		if (datePicker != null) {
			datePicker.show();
		}

	}

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	public interface OnEventListener {
		void save(long date);
	}

	private DatePickerDialog.OnDateSetListener mdDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Only year, month and day are replaced, so the time of day is the current one:
			// picking 5 March at 14:30:12.345 local gives that day at 14:30:12.345. The month is
			// zero-based, as the picker reports it.
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);

			long date = c.getTime().getTime();
			// With no listener set, the chosen date is dropped.
			if (mOnEventListener != null) {
				mOnEventListener.save(date);
			}
		}

	};
}
