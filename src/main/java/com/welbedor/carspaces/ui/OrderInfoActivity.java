/*
 * Shows one parking order and lets the user pay for it by account balance, bank card through the
 * UnionPay plugin, or Alipay. onCreate takes the order id from the intent, and initViews fills the
 * header from intent extras and then starts two independent requests: order detail and user
 * balance. Either callback may finish first, so both call checkBalance, which shows the balance
 * option once both the price and the balance are known. The pay button sends orderPayStart with
 * the selected card's tag as the pay type. Its callback routes by that tag, and every successful
 * route ends in payComplate, which confirms payment with the server and closes the screen.
 */
package com.welbedor.carspaces.ui;

import com.lansanix.core.ApiConstant;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.OrderInfo;
import com.lansanix.bean.OrderPay;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetOrderInfoTask;
import com.lansanix.core.task.GetUserBalanceTask;
import com.lansanix.core.task.OrderPayStartTask;
import com.lansanix.core.task.OrderPaySuccessInfoTask;
import com.lansanix.domain.PayResult;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.carspaces.ui.view.BankCardTextView;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.PayUtils;
import com.welbedor.utils.UITools;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class OrderInfoActivity extends AbsBaseTitleActivity implements View.OnClickListener {
	
	/**
	 * Intent extra keys read by this activity; EXTRA_ID is the order id used by every server
	 * request here.
	 */
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TIME = "time";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_PHOTO = "photo";
	public static final String EXTRA_PRICE = "price";
	
	private AsyncLoaderIamgeView imgPic;
	
	private TextView txtTitle;
	private TextView txtPirce;
	private TextView txtTime;
	private TextView txtDescStartTime;
	private TextView txtDescEndTime;
	private TextView txtDescCarId;
	private TextView txtDescPrice;
	private TextView txtDescContact;
	
	private BankCardTextView bkAli;
	private BankCardTextView bkUnion;
	private BankCardTextView selectBankCard;
	private BankCardTextView bkBalance;
	
	/**
	 * Order total taken from the order detail response, not from EXTRA_PRICE; stays null until
	 * that request succeeds.
	 */
	private String mPrice;
	/**
	 * Starts as the intent's order id and is overwritten with the id returned by orderPayStart, so
	 * payComplate reports against the id the server issued.
	 */
	private String orderId;
	/**
	 * Balance string from the balance request; null until it succeeds, and it stays null if that
	 * request fails.
	 */
	private String mBalance;
	
	/**
	 * Pay type codes are stored as the cards' view tags and sent unchanged to orderPayStart and
	 * orderPaySuccess; the pay-start callback compares the tag with these constants to pick a
	 * route.
	 */
	private static final String PAY_TYPE_YINGLIAN = "1";
	private static final String PAY_TYPE_ALI = "2";
	private static final String PAY_TYPE_BLU = "3";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		orderId = getIntent().getStringExtra(EXTRA_ID);
		
		setContentView(R.layout.ac_order_info, "订单支付");
		initViews();
	}
	
	private String dataTitle;
	private String dataPrice;
	private void initViews(){
		
		//Data Fetch
		dataTitle = getIntent().getStringExtra(EXTRA_TITLE);
		// This price is shown as the hourly rate, while the order total arrives later through
		// refreshUi.
		dataPrice = getIntent().getStringExtra(EXTRA_PRICE);
		
		imgPic = (AsyncLoaderIamgeView) findViewById(R.id.order_info_pic);
		imgPic.setImageResource(R.drawable.ic_default_bitmap);
		// All sizes here are scaled through UITools.XW/XH so the layout keeps its proportions
		// across screens.
		imgPic.getLayoutParams().width = UITools.XW(192);
		imgPic.getLayoutParams().height = UITools.XW(192);
		imgPic.load(getIntent().getStringExtra(EXTRA_PHOTO),UITools.XW(192), UITools.XW(192));
		
		txtTitle = (TextView) findViewById(R.id.order_info_title);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(35));
		txtTitle.setText(dataTitle);
		
		txtPirce = (TextView) findViewById(R.id.order_info_price);
		txtPirce.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtPirce.setText(String.format("%s元/小时", dataPrice));
		
		txtTime = (TextView) findViewById(R.id.order_info_time);
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		Drawable d = getResources().getDrawable(R.drawable.hint_timer);
		// setCompoundDrawables draws the drawable with its current bounds, so without setBounds
		// the icon would have zero size.
		d.setBounds(0, 0, UITools.XW(22), UITools.XH(22));
		txtTime.setCompoundDrawables(d, null, null, null);
		txtTime.setText(String.format(" %s", getIntent().getStringExtra(EXTRA_TIME)));
		
		txtDescStartTime = (TextView) findViewById(R.id.order_info_desc_start_time);
		txtDescStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtDescStartTime.getLayoutParams().height = UITools.XH(115);
		txtDescEndTime = (TextView) findViewById(R.id.order_info_desc_end_time);
		txtDescEndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtDescEndTime.getLayoutParams().height = UITools.XH(115);
		txtDescCarId = (TextView) findViewById(R.id.order_info_desc_car_id);
		txtDescCarId.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtDescCarId.getLayoutParams().height = UITools.XH(115);
		txtDescPrice = (TextView) findViewById(R.id.order_info_desc_price);
		txtDescPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtDescPrice.getLayoutParams().height = UITools.XH(115);
		Drawable d2 = getResources().getDrawable(
				R.drawable.order_price_icon);
		d2.setBounds(0, 0, UITools.XW(60), UITools.XW(60));
		// Moves the icon right by XW(10) while keeping its XW(60) square size.
		d2.getBounds().offset(UITools.XW(10), 0);
		txtDescPrice.setCompoundDrawables(d2, null, null, null);
		txtDescContact = (TextView) findViewById(R.id.order_info_desc_contact);
		txtDescContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtDescContact.getLayoutParams().height = UITools.XH(115);
		
		bkBalance = (BankCardTextView) findViewById(R.id.order_info_bank_card0);
		bkBalance.getLayoutParams().height = UITools.XH(100);
		bkBalance.setContent("余额获取中...");
		bkBalance.setTag(PAY_TYPE_BLU);
		bkBalance.setOnClickListener(this);
		// Stays hidden until checkBalance finds the balance covers the order total.
		bkBalance.setVisibility(View.GONE);
		
		
		bkUnion = (BankCardTextView) findViewById(R.id.order_info_bank_card1);
		bkUnion.getLayoutParams().height = UITools.XH(191);
		bkUnion.setContent("银行卡支付", "支持信用卡、储蓄卡，需先开通网银");
		bkUnion.setTag(PAY_TYPE_YINGLIAN);
		bkUnion.setOnClickListener(this);
		
		bkAli = (BankCardTextView) findViewById(R.id.order_info_bank_card2);
		bkAli.getLayoutParams().height = UITools.XH(191);
		bkAli.setContent("支付宝", "推荐有支付宝账号的用户使用");
		bkAli.setTag(PAY_TYPE_ALI);
		bkAli.setOnClickListener(this);
		
		findViewById(R.id.order_info_done).setOnClickListener(this);
		
		// Only the order detail callback hides this dialog; the balance request runs in parallel,
		// and its error handler does nothing, so on failure the balance card simply stays hidden.
		showProgressDialog();
		GlobalApiTask.i().getOrderInfo(orderId, mCallBack);
		GlobalApiTask.i().getUserBalance(new GetUserBalanceTask.CallBack() {
			
			@Override
			public void onSuccess(ApiTaskInfo taskInfo, PageBean<String> info) {
				if (GeneralUtils.checkResultHeadError(info)) {
					GeneralUtils.buildGeneralLogicError(OrderInfoActivity.this.getContext(), info);
				} else {
					mBalance = info.getData();
					bkBalance.setContent(String.format("可用余额:%s", info.getData()));
					checkBalance();
				}
			}
			
			@Override
			public void onError(ApiTaskInfo taskInfo, CommonError error) {
				
			}
		});
		
	}
	
	/**
	 * Does nothing until both mBalance and mPrice are set, whichever response arrives second gets
	 * past the guard. Example: balance "50" and price "30.5" make the card visible; balance "20"
	 * leaves it as it is. A value that does not parse as a float throws inside the try and hides
	 * the card.
	 */
	private void checkBalance(){
		if (mBalance == null || mPrice == null) {
			return;
		}
		try {
			float balance = Float.valueOf(mBalance);
			float price = Float.valueOf(mPrice);
			
			if (balance >= price) {
				bkBalance.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			bkBalance.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the UnionPay plugin started from the pay-start callback; an unrecognised
		// pay_result value produces no action.
		if (data == null) {
			return;
		}
		
		String str=data.getExtras().getString("pay_result");
		if(str.equalsIgnoreCase("success")){
			payComplate();

		}else if(str.equalsIgnoreCase("fail")){
			UITools.ShowLogicErrorCustomToast(getContext(), "支付失败!");

		}else if(str.equalsIgnoreCase("cancel")){
			UITools.ShowLogicErrorCustomToast(getContext(), "用户取消了支付!");
		}
	}
	
	private void refreshUi(OrderInfo info){
		if (info != null) {
			// Sets the total that checkBalance and the Alipay route depend on.
			this.mPrice = info.getAllPrice();
			txtDescStartTime.setText(String.format("开始时间：%s", info.getStartTime()));
			txtDescEndTime.setText(String.format("结束时间：%s", info.getEndTime()));
			txtDescCarId.setText(String.format("我的车辆：%s", info.getDeviceCode()));
			// timeLong is split as seconds: 5400 gives 5400/3600 = 1 hour and (5400/60)%60 = 30
			// minutes, both by integer division.
			txtDescPrice.setText(Html.fromHtml(String.format("　总计：%s元　<font color='#0000'>(共%d小时%d分钟)</font>", info.getAllPrice(),info.getTimeLong()/3600,(info.getTimeLong()/60)%60)));
			txtDescContact.setText(String.format("联系人：%s(%s)", info.getUserName(),info.getTelephone()));
		}
	}
	
	/**
	 * On success fills the detail rows and rechecks the balance, because the balance may already
	 * have arrived.
	 */
	private GetOrderInfoTask.CallBack mCallBack = new GetOrderInfoTask.CallBack() {
		
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<OrderInfo> info) {
			hideProgressDialog();
			if(GeneralUtils.checkResultHeadError(info)){
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			}
			else{
				refreshUi(info.getData());
				checkBalance();
			}
		}
		
		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_info_bank_card0:
		case R.id.order_info_bank_card1:
		case R.id.order_info_bank_card2:
			// Clearing the old card first keeps exactly one payment card checked.
			if (selectBankCard != null) {
				selectBankCard.setChecked(false);
			}
			selectBankCard = (BankCardTextView) v;
			selectBankCard.setChecked(true);
			break;
			
		case R.id.order_info_done:
			// Payment cannot start without a selected card, because its tag supplies the pay type.
			if (selectBankCard == null) {
				UITools.ShowLogicErrorCustomToast(getContext(), "\n请选择支付方式\n");
				return;
			}
			
			showProgressDialog();
			GlobalApiTask.i().orderPayStart(orderId, (String) selectBankCard.getTag(), mOrderPayStartCallBack);
			break;
		}
	}
	
	private OrderPayStartTask.CallBack mOrderPayStartCallBack = new OrderPayStartTask.CallBack() {
		
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<OrderPay> info) {
			hideProgressDialog();
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			} else {
				// Later steps, including payComplate, use the id from this response.
				orderId = info.getData().getOrderId();
				if (selectBankCard.getTag().equals(PAY_TYPE_ALI)) {
					// The order detail may still be loading when payment starts; without a total,
					// Alipay cannot be started.
					if (mPrice == null) {
						UITools.ShowLogicErrorCustomToast(getContext(), "\n订单获取中,稍后重试.\n");
					} else {
						// The Alipay result comes back as a message to mHandler, not as an
						// activity result.
						PayUtils.getInstance().alipay(OrderInfoActivity.this, mHandler, orderId,getResources().getString(R.string.app_name) + "-车位租用"
								,mPrice,ApiConstant.HOST + "/alipay_rentalcallback");
					}
				} else if (selectBankCard.getTag().equals(PAY_TYPE_YINGLIAN)) {
					// The plugin needs the tn from the pay-start response; its outcome returns
					// through onActivityResult.
					if (info != null && info.getData() != null && !TextUtils.isEmpty(info.getData().getTn())) {
						UPPayAssistEx.startPayByJAR((Activity) getContext(), PayActivity.class, null, null, info.getData().getTn(), "00");
					}else {
						UITools.ShowLogicErrorCustomToast(getContext(), "支付异常,请稍后重试！");
					}
				}
				else if (selectBankCard.getTag().equals(PAY_TYPE_BLU)) {
					// Balance payment has no external step, so once the balance is known it goes
					// directly to server confirmation.
					if (mBalance == null) {
						UITools.ShowLogicErrorCustomToast(getContext(), "\n余额获取中,稍后重试.\n");
					}
					else {
						payComplate();
					}
				}
			}
		}
		
		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};
	
	/**
	 * Shared last step of all three routes; it needs selectBankCard to still be set, because the
	 * pay type is read from its tag again.
	 */
	private void payComplate(){
		showProgressDialog();
		GlobalApiTask.i().orderPaySuccess(orderId, (String) selectBankCard.getTag(), mPaySuccessCallBack);
	}
	
	
	private OrderPaySuccessInfoTask.CallBack mPaySuccessCallBack = new OrderPaySuccessInfoTask.CallBack() {
		
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
			hideProgressDialog();
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			}
			else{
				UITools.ShowSuccessCustomToast(getContext(), "支付成功");
				// The screen closes only after the server confirms the payment.
				finish();
			}
		}
		
		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};
	 
		/**
	     * handler类接收支付宝支付结果
	     */
	    private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	          case 1001: {
	              // msg.obj is expected to be the raw result string that PayResult parses into a
	              // status.
	              PayResult payResult = new PayResult((String) msg.obj);
	              payResult.getResult();
	              String resultStatus = payResult.getResultStatus();
	              // 判断resultStatus 为“9000”则代表支付成功
	              if (TextUtils.equals(resultStatus, "9000")) {
	            	  payComplate();
	              } else {
	                  // “8000”代表支付结果还在等待确认
	                  if (TextUtils.equals(resultStatus, "8000")) {
		        		  UITools.ShowLogicErrorCustomToast(getContext(), "支付结果确认中");
	                  } else {
	                      // 其他值判断为支付失败
		        		  UITools.ShowLogicErrorCustomToast(getContext(), "支付失败");
	                  }
	              }
	              break;
	          }
	          default:
	              break;
	          }
	    }

	};
}
