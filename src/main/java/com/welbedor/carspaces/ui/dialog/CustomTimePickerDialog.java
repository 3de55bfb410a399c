/*
 * Builds an AlertDialog holding a DatePicker and a 24-hour TimePicker seeded from a Calendar, and
 * reports the chosen moment through OnEventListener when OK is pressed. The Calendar is only read
 * in the constructor. The listener is read at click time, so it may be set before or after show().
 */
package com.welbedor.carspaces.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.welbedor.carspaces.R;

import java.util.Calendar;

/**
 * Picks a date and a time of day in one dialog and reports them as epoch milliseconds, with
 * seconds and milliseconds cleared.
 */
public class CustomTimePickerDialog {

	private AlertDialog timePicker;
	private DatePicker datePicker;
	private TimePicker timePickerView;

	private OnEventListener mOnEventListener;

	public CustomTimePickerDialog(Context context, Calendar calendar) {
		super();

		View view = LayoutInflater.from(context).inflate(R.layout.view_time_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.time_picker_date);
		timePickerView = (TimePicker) view.findViewById(R.id.time_picker_time);

		// Calendar months start at 0, as DatePicker's do, so the month passes through unchanged;
		// no change listener is set.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePickerView.setIs24HourView(true);
		timePickerView.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePickerView.setCurrentMinute(calendar.get(Calendar.MINUTE));

		// mSaveListener is already assigned here, because field initializers run before the
		// constructor body. Cancel has no listener and only closes the dialog.
		timePicker = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setView(view)
				.setPositiveButton("确定", mSaveListener)
				.setNegativeButton("取消", null)
				.create();
	}

	public void show() {
		if (timePicker != null) {
			timePicker.show();
		}
	}

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	public interface OnEventListener {
		void save(long millis);
	}

	private DialogInterface.OnClickListener mSaveListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Typed-in values are committed before they are read.
			datePicker.clearFocus();
			timePickerView.clearFocus();
			Calendar c = Calendar.getInstance();
			// clear() wipes every field of the current time, so the result has zero seconds and
			// milliseconds; choosing 9 and 30 gives 09:30:00.000 in the default time zone.
			c.clear();
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePickerView.getCurrentHour(), timePickerView.getCurrentMinute(), 0);

			long millis = c.getTimeInMillis();
			// Without a listener the choice is dropped.
			if (mOnEventListener != null) {
				mOnEventListener.save(millis);
			}
		}

	};
}
