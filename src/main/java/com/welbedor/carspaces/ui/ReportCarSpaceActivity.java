/*
 * Lets the user pick a start and end time and submit them as a car-space report for the id passed
 * in the launching intent. initViews pre-fills both time widgets and stores the chosen Date in
 * each widget's tag, while the formatted text is only for display. The two picker dialogs
 * overwrite text and tag together. The done button reads the tags back, checks their order, and
 * sends both times through GlobalApiTask with a callback that hides the progress dialog and either
 * shows an error or closes the screen.
 */
package com.welbedor.carspaces.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.ReportCarSpaceTask;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.CustomTimePickerDialog;
import com.welbedor.carspaces.ui.widget.HintTextWidgetType2;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ReportCarSpaceActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key for the car-space id; the value is forwarded unchanged to the report
	 * request, so callers must set it.
	 */
	public static final String EXTRA_ID = "id";

	private HintTextWidgetType2 txtStartTime;
	private HintTextWidgetType2 txtEndTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.ac_report_car_space, "车位发布");
		initViews();
	}

	private void initViews() {
		txtStartTime = (HintTextWidgetType2) this.findViewById(R.id.report_start_time);
		txtEndTime = (HintTextWidgetType2) this.findViewById(R.id.report_end_time);
		
		TextView txtHint = (TextView)this.findViewById(R.id.report_hint);
		Drawable dsHint = this.getResources().getDrawable(R.drawable.ic_warn);
		// setCompoundDrawablesRelative draws the drawable with the bounds it already has, so they
		// are set here to a scaled 32-unit square.
		dsHint.setBounds(0, 0, UITools.XW(32), UITools.XH(32));
		txtHint.setCompoundDrawablesRelative(dsHint, null, null, null);
		
		// The same calendar first gives the default start (now) and is then moved to 23:59:59 of
		// that day for the default end, so the start tag must be taken before the set calls below.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		String nowTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(calendar.getTime())
				.toString();
		txtStartTime.setData("开始时间", "请选择开始时间");
		txtStartTime.setInputText(nowTime);
		// The tag holds the Date that is submitted; the visible text is never parsed back.
		txtStartTime.setTag(calendar.getTime()); // 默认开始时间..
		
		// Example: opened at 14:20, the start defaults to 14:20 and the end to 23:59 of the same
		// calendar day; the 59 seconds don't show because the pattern stops at minutes.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		String end = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(calendar.getTime())
				.toString();
		txtEndTime.setData("结束时间", "请选择开始时间");
		txtEndTime.setInputText(end);	
		txtEndTime.setTag(calendar.getTime());// 默认结束时间..
		
		txtStartTime.setOnClickListener(this);
		txtEndTime.setOnClickListener(this);
		
		findViewById(R.id.report_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report_start_time:{ // 开始时间
			// Each picker opens at the current time, not at the value already in the widget;
			// saving replaces both text and tag so they stay in step.
			CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(
					this.getContext(), Calendar.getInstance());
			timePickerDialog
					.setOnEventListener(new CustomTimePickerDialog.OnEventListener() {

						@Override
						public void save(long time) {
							String nowTime = new SimpleDateFormat(
									"yyyy年MM月dd日 HH:mm").format(new Date(time))
									.toString();
							txtStartTime.setInputText(nowTime);
							txtStartTime.setTag(new Date(time));
						}

					});
			timePickerDialog.show();
		}
			break;
		case R.id.report_end_time:{ // 结束时间
			CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(
					this.getContext(), Calendar.getInstance());
			timePickerDialog
					.setOnEventListener(new CustomTimePickerDialog.OnEventListener() {

						@Override
						public void save(long time) {
							String nowTime = new SimpleDateFormat(
									"yyyy年MM月dd日 HH:mm").format(new Date(time))
									.toString();
							txtEndTime.setInputText(nowTime);
							txtEndTime.setTag(new Date(time));
						}

					});
			timePickerDialog.show();
		}
			break;
		case R.id.report_done:
			if (txtStartTime.getTag() == null || txtEndTime.getTag() == null)
				return;

			{
				Date start = (Date) txtStartTime.getTag();
				Date end = (Date) txtEndTime.getTag();

				// Equal times are rejected too: a start and end both at 10:00 fail, while an end
				// at 10:01 passes.
				if (end.getTime() <= start.getTime()) { // 无效时间
					UITools.ShowLogicErrorCustomToast(
							this.getContext(),
							"\n" + "结束时间无效,请重新设定结束时间." + "\n");
					return;
				} else { // 正确操作
					// The progress dialog is hidden in both callback paths, so each request
					// started here ends by clearing it.
					this.showProgressDialog();
					// The server gets a "yyyy-MM-dd HH:mm" form, not the display pattern, so any
					// seconds in the stored Dates are dropped.
					GlobalApiTask.i().reportUserCarSpace(
							this.getIntent().getStringExtra(EXTRA_ID),
							new SimpleDateFormat("yyyy-MM-dd HH:mm")
									.format(start).toString(),
							new SimpleDateFormat("yyyy-MM-dd HH:mm")
									.format(end).toString(),
							new ReportCarSpaceTask.CallBack() {

								@Override
								public void onSuccess(ApiTaskInfo taskInfo,
										PageBean<?> info) {
									ReportCarSpaceActivity.this
											.hideProgressDialog();

									// A reply can arrive without a transport error but still carry
									// a failure in its result head; only a clean result shows
									// success and finishes the activity.
									if (GeneralUtils.checkResultHeadError(info))
										GeneralUtils.buildGeneralLogicError(
												ReportCarSpaceActivity.this
														.getContext(), info);
									else {
										UITools.ShowSuccessCustomToast(
												ReportCarSpaceActivity.this
														.getContext(),
												"\n发布成功\n");
										ReportCarSpaceActivity.this.finish();
									}
								}

								@Override
								public void onError(ApiTaskInfo taskInfo,
										CommonError error) {
									ReportCarSpaceActivity.this
											.hideProgressDialog();
									GeneralUtils
											.buildGeneralHttpError(
													ReportCarSpaceActivity.this
															.getContext(),
													taskInfo, error);
								}
							});
				}
			}
			break;
		}
	}
}
