/*
 * Detail screen for one rental order, which the caller passes in the intent as a Serializable
 * Rental under EXTRA_DATA. initViews sizes the rows, shows the Rental in the header widget and
 * requests the full RentalInfo by order id. mCallBack hands a good response to refreshUi, which
 * fills the text rows, the rating and the list of rented time slots. If the extra is missing or is
 * not a Rental, no request is sent and the review button does nothing.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.LessTime;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Rental;
import com.lansanix.bean.RentalInfo;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetRentalInfoTask;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.widget.RentalItemView;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.io.Serializable;

/**
 * 出租详情页
 * 
 */
public class RentalInfoActivity extends AbsBaseTitleActivity implements View.OnClickListener{
	
	/**
	 * Intent extra key under which callers must put a Rental object.
	 */
	public static final String EXTRA_DATA = "data";
	
	private TextView txtOrderId;
	private TextView txtCarId;
	private TextView txtPayTime;
	private TextView txtValieTime;
	private TextView txtPrice;
	private TextView txtUser;
	private TextView txtUserTel;
	private RatingBar rtUserCredit;
	private TextView txtTimes;
	private LinearLayout layoutTimes;
	/**
	 * Stays null when the extra is absent or of another type; onClick checks for that before
	 * opening the review screen.
	 */
	private Rental mRental;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_rental_info, "出租详情");
		initViews();
	}
	
	private void initViews(){
		RentalItemView itemView = (RentalItemView) findViewById(R.id.rental_info_title_widget);
 
		TextView hint1 = (TextView) findViewById(R.id.rental_info_hint1);
		// The layout params are changed in place during onCreate, before the first layout pass, so
		// the new heights take effect when the views are first measured.
		hint1.getLayoutParams().height = UITools.XH(90);
		Drawable d1 = hint1.getCompoundDrawables()[0];
		// Compound drawables are drawn at their bounds, so setting the bounds here fixes the icon
		// size for the heading.
		d1.setBounds(0, 0, UITools.XW(38), UITools.XH(38));
		
		TextView hint2 = (TextView) findViewById(R.id.rental_info_hint2);
		hint2.getLayoutParams().height = UITools.XH(90);
		Drawable d2 = hint2.getCompoundDrawables()[0];
		d2.setBounds(0, 0, UITools.XW(38), UITools.XH(38));
		
		txtOrderId = (TextView) findViewById(R.id.rental_info_order_id);
		txtOrderId.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtOrderId.getLayoutParams().height = UITools.XH(97);
		
		txtCarId = (TextView) findViewById(R.id.rental_info_car_id);
		txtCarId.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtCarId.getLayoutParams().height = UITools.XH(97);
		
		txtPayTime = (TextView) findViewById(R.id.rental_info_pay_time);
		txtPayTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtPayTime.getLayoutParams().height = UITools.XH(97);
 
		txtValieTime = (TextView) findViewById(R.id.rental_info_valid_time);
		txtValieTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtValieTime.getLayoutParams().height = UITools.XH(97);
		
		txtPrice = (TextView) findViewById(R.id.rental_info_price);
		txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtPrice.getLayoutParams().height = UITools.XH(97);
		
		txtUser = (TextView) findViewById(R.id.rental_info_user);
		txtUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtUser.getLayoutParams().height = UITools.XH(97);
		
		txtUserTel = (TextView) findViewById(R.id.rental_info_user_tel);
		txtUserTel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtUserTel.getLayoutParams().height = UITools.XH(97);
		
		View view = findViewById(R.id.rental_info_user_credit_content);
		view.getLayoutParams().height = UITools.XH(97);
		
		TextView txtUserCreditKey = (TextView) findViewById(R.id.rental_info_user_credit_key);
		txtUserCreditKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		
		rtUserCredit = (RatingBar) findViewById(R.id.rental_info_user_credit_value);
		TextView txtUserCreditReview = (TextView) findViewById(R.id.rental_info_user_credit_review);
		txtUserCreditReview.setPadding(UITools.XW(20), UITools.XH(10), UITools.XW(20), UITools.XH(10));
		txtUserCreditReview.setBackgroundResource(R.drawable.shap_green_bkg_type);
		txtUserCreditReview.setOnClickListener(this);
		
		// This uses the same view id as hint2, so hiding the time list in refreshUi also hides
		// that heading.
		txtTimes = (TextView) findViewById(R.id.rental_info_hint2);
		layoutTimes = (LinearLayout) findViewById(R.id.rental_info_times);
		
		// instanceof is false for null, so a missing extra leaves the rows empty and sends no
		// request.
		Serializable obj = getIntent().getSerializableExtra(EXTRA_DATA);
		if(obj instanceof Rental){
			mRental = (Rental) obj;
			itemView.setData((Rental)obj);
			showProgressDialog();
			GlobalApiTask.i().getRentalInfo(((Rental)obj).getOrderId(), mCallBack);
		}
	}
	
	private GetRentalInfoTask.CallBack mCallBack = new GetRentalInfoTask.CallBack() {
		
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<RentalInfo> info) {
			hideProgressDialog();
			// A true result means the response head carries an error, which is shown instead of
			// refreshing.
			if(GeneralUtils.checkResultHeadError(info)){
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			}else{
				refreshUi(info.getData());
			}
		}
		
		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};
	
	private void refreshUi(RentalInfo info){
		// Null data leaves every row as it was.
		if(info!=null){
			txtOrderId.setText(String.format("　订单号：%s", info.getOrderNo()));
			txtCarId.setText(String.format("　车牌号：%s", info.getDeviceCode()));
			txtPayTime.setText(String.format("　付款时间：%s", info.getPayTime()));
			txtValieTime.setText(String.format("　承租时间：%s", info.getLesseeTimeText()));
			txtPrice.setText(String.format("　总价：%s", info.getAllPrice()));
			txtUser.setText(String.format("　租客：%s", info.getUserName()));
			txtUserTel.setText(String.format("　手机：%s", info.getTelephone()));
			
			// The score is halved for the rating bar: a score of 7 becomes a rating of 3.5.
			rtUserCredit.setRating(info.getUserScore()/2.f);
			// removeAllViews runs in both branches, so a repeated refresh replaces the slot rows
			// instead of appending to them.
			if(info.getLessTimes()==null || info.getLessTimes().size()==0){
				txtTimes.setVisibility(View.GONE);
				layoutTimes.removeAllViews();
				layoutTimes.setVisibility(View.GONE);
			}else{
				txtTimes.setVisibility(View.VISIBLE);
				layoutTimes.removeAllViews();
				TextView txtItem =null;
				for(LessTime less:info.getLessTimes()){
					txtItem = new TextView(getContext());
					txtItem.setGravity(Gravity.CENTER_VERTICAL);
					txtItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
					// Each slot is shown as "begin~end", with a leading full-width space that
					// lines it up with the label rows.
					txtItem.setText("　"+less.getBegTime()+"~"+less.getEndTime());
					// Each slot row is full width and has the same scaled height as the fixed
					// detail rows.
					layoutTimes.addView(txtItem, ViewGroup.LayoutParams.MATCH_PARENT,UITools.XH(97));
				}
				layoutTimes.setVisibility(View.VISIBLE);
			}
			
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rental_info_user_credit_review:
			if(mRental!=null){
				// The review screen gets the order id, photo, title and price from the original
				// Rental, with type "member".
				Intent intent = new Intent(getContext(), ReviewActivity.class);
				intent.putExtra("id", mRental.getOrderId());
				intent.putExtra("photo", mRental.getPhotoUrl());
				intent.putExtra("title", mRental.getTitle());
				intent.putExtra("price", mRental.getPrice());
				intent.putExtra("type", "member");
				getContext().startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

}
