/*
 * Shows the details of one rental order. The Lessee passed under EXTRA_DATA fills the header item
 * and supplies the order id. Every onResume shows a progress dialog and requests the tenant info
 * for that id. The callback hides the dialog and either reports errors through GeneralUtils or
 * passes the data to refreshUi. refreshUi fills the text rows, rebuilds the list of rental time
 * ranges, and stores the info in mTenantInfo. onClick on the done button reads mTenantInfo to open
 * CarSpaceInfoActivity.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.LessTime;
import com.lansanix.bean.Lessee;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.TenantInfo;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetTenantInfoTask;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.widget.TenantItemView;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.io.Serializable;

/**
 * 承租详情信息(车位详情)
 * 
 */
public class TenantInfoActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {

	/** 传入参数名,类型为{@link Lessee} */
	public static final String EXTRA_DATA = "data";
	private TenantItemView itemView;
	private TextView txtOrderId, txtCarId, txtPayTime, txtValieTime, txtTimes,
			txtDone;
	private LinearLayout layoutTimes;
	/**
	 * A response-head error is checked before the data is used, so refreshUi only ever receives
	 * data from a response that passed that check.
	 */
	private GetTenantInfoTask.CallBack mCallBack = new GetTenantInfoTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<TenantInfo> info) {

			hideProgressDialog();
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			} else {
				refreshUi(info.getData());
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {

			hideProgressDialog();
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_tenant_info, "承租详情");
		initViews();
	}

	/**
	 * Stays null until the first successful refresh. onClick checks it before building the intent.
	 */
	private TenantInfo mTenantInfo;
	/**
	 * Stays null when the extra is missing or is not a Lessee, and onResume still sends the
	 * request with that null id.
	 */
	private String orderId;

	private void initViews() {

		this.itemView = (TenantItemView) findViewById(R.id.tenant_info_title_widget);
		TextView hint1 = (TextView) findViewById(R.id.tenant_info_hint1);
		hint1.getLayoutParams().height = UITools.XH(90);
		// Index 0 is the left compound drawable. The layout must give this view one, or setBounds
		// throws NullPointerException.
		Drawable d1 = hint1.getCompoundDrawables()[0];
		d1.setBounds(0, 0, UITools.XW(38), UITools.XH(38));

		TextView hint2 = (TextView) findViewById(R.id.tenant_info_hint2);
		hint2.getLayoutParams().height = UITools.XH(90);
		Drawable d2 = hint2.getCompoundDrawables()[0];
		d2.setBounds(0, 0, UITools.XW(38), UITools.XH(38));

		txtOrderId = (TextView) findViewById(R.id.tenant_info_order_id);
		txtOrderId.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtOrderId.getLayoutParams().height = UITools.XH(97);

		txtCarId = (TextView) findViewById(R.id.tenant_info_car_id);
		txtCarId.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtCarId.getLayoutParams().height = UITools.XH(97);

		txtPayTime = (TextView) findViewById(R.id.tenant_info_pay_time);
		txtPayTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtPayTime.getLayoutParams().height = UITools.XH(97);

		txtValieTime = (TextView) findViewById(R.id.tenant_info_valid_time);
		txtValieTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtValieTime.getLayoutParams().height = UITools.XH(97);

		// Looks up the same view as hint2, so hiding txtTimes hides that hint together with the
		// time list.
		txtTimes = (TextView) findViewById(R.id.tenant_info_hint2);
		layoutTimes = (LinearLayout) findViewById(R.id.tenant_info_times);

		txtDone = (TextView) findViewById(R.id.tenant_done);

		Serializable obj = getIntent().getSerializableExtra(EXTRA_DATA);
		// instanceof is also false for a null extra, so a missing extra leaves the header empty.
		if (obj instanceof Lessee) {
			Lessee lessee = (Lessee) obj;
			itemView.setData(lessee);
			orderId = lessee.getOrderId();
		}
	}

	@Override
	protected void onResume() {
		// onResume runs on every return to the foreground, so the data is fetched again, for
		// example after coming back from CarSpaceInfoActivity.
		super.onResume();
		showProgressDialog();
		GlobalApiTask.i().getTenantInfo(orderId, mCallBack);
	}

	private void refreshUi(TenantInfo info) {
		if (info == null) {
			return;
		}

		mTenantInfo = info;
		try {
			// A non-numeric or null state throws NumberFormatException. It is ignored, so the
			// header keeps its previous state while the other fields still update.
			itemView.updataState(Integer.valueOf(info.getState()));
		} catch (NumberFormatException e) {
		}
		txtOrderId.setText(String
				.format("　订单号：%s", info.getOrderNo()));
		txtCarId.setText(String.format("　车牌号：%s", info.getDeviceCode()));
		txtPayTime.setText(String
				.format("　付款时间：%s", info.getPayTime()));
		txtValieTime.setText(String.format("　承租时间：%s",
				info.getLesseeTimeText()));

		// With no time ranges the section is hidden and the done button loses its listener, so
		// tapping it does nothing.
		if (info.getLessTimes() == null || info.getLessTimes().size() == 0) {
			txtTimes.setVisibility(View.GONE);
			layoutTimes.removeAllViews();
			layoutTimes.setVisibility(View.GONE);

			txtDone.setVisibility(View.GONE);
			txtDone.setOnClickListener(null);
		} else {

			txtTimes.setVisibility(View.VISIBLE);
			// Old rows are cleared before rebuilding, so repeated refreshes from onResume never
			// duplicate the list.
			layoutTimes.removeAllViews();

			for (LessTime less : info.getLessTimes()) {

				TextView txtItem = new TextView(getContext());
				txtItem.setGravity(Gravity.CENTER_VERTICAL);
				txtItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
				txtItem.setText("　" + less.getBegTime() + "~"
						+ less.getEndTime());
				// Each row fills the width and gets the same XH(97) height as the fixed text rows.
				layoutTimes.addView(txtItem, ViewGroup.LayoutParams.MATCH_PARENT, UITools.XH(97));
			}

			layoutTimes.setVisibility(View.VISIBLE);
			txtDone.setVisibility(View.VISIBLE);
			txtDone.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tenant_done: {
			if (mTenantInfo != null) {
				Intent intent = new Intent(getContext(),
						CarSpaceInfoActivity.class);
				// Passes the park id and title under the keys "id" and "space_title" for
				// CarSpaceInfoActivity to read.
				intent.putExtra("id", mTenantInfo.getParkId());
				intent.putExtra("space_title", mTenantInfo.getTitle());
				startActivity(intent);
			}
		}
			break;

		}
	}

}
