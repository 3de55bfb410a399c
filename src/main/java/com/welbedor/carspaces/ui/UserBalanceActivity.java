/*
 * Shows the account balance, fetched again on every resume through GlobalApiTask with mCallBack. A
 * successful fetch draws the amount with an enlarged number and stores the raw string in price.
 * BalanceTabFragment fills the lower content area. The recharge button always opens its screen,
 * while withdrawal first needs a fetched balance.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetUserBalanceTask;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.fragment.tabfragment.BalanceTabFragment;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

public class UserBalanceActivity extends AbsBaseTitleActivity
{
	private TextView txtBalance;
	/**
	 * Null until the first successful fetch, and it guards the withdrawal button.
	 */
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_balance, "账户余额");
		initViews();
	}

	private void initViews()
	{
		View view = findViewById(R.id.user_balance_price_content);
		view.getLayoutParams().height = UITools.XH(224);
		findViewById(R.id.usr_blc_content2).getLayoutParams().height = UITools.XH(119);

		txtBalance = (TextView) findViewById(R.id.user_balance_price);
		// Index 0 is the left drawable. It is resized to 54 scaled units and moved down by XH(15).
		Drawable leftDrawable = txtBalance.getCompoundDrawables()[0];
		if (leftDrawable != null)
		{
			leftDrawable.setBounds(0, 0, UITools.XW(54), UITools.XH(54));
			leftDrawable.getBounds().offset(0, UITools.XH(15));
		}

		txtBalance.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(40));

		BalanceTabFragment tabfrg = new BalanceTabFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		transaction.replace(R.id.usr_blc_content, tabfrg);
		transaction.commit();

		TextView txtRecharge = (TextView) findViewById(R.id.usr_blc_recharge);
		txtRecharge.setPadding(UITools.XW(121), 0, 0, 0);
		txtRecharge.setOnClickListener(mClickListener);

		TextView txtWithdrawals = (TextView) findViewById(R.id.usr_blc_withdrawals);
		txtWithdrawals.setPadding(UITools.XW(121), 0, 0, 0);
		txtWithdrawals.setOnClickListener(mClickListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Fetching on each resume means the shown balance is current after returning from recharge
		// or withdrawal.
		GlobalApiTask.i().getUserBalance(mCallBack);
	}

	private GetUserBalanceTask.CallBack mCallBack = new GetUserBalanceTask.CallBack()
	{
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<String> info)
		{
			// On a header error the old text and price are kept and the shared logic error is
			// shown.
			if (GeneralUtils.checkResultHeadError(info))
			{
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			}
			else
			{
				price = info.getData();
				
				// For data "12.50" the text is "12.50元". The span covers 0 to length-1, so only
				// the number gets size XH(83) and 元 keeps the XH(40) size set earlier.
				SpannableString msp = new SpannableString(String.format("%s元", info.getData()));
				msp.setSpan(new AbsoluteSizeSpan(UITools.XH(83)), 0, msp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtBalance.setText(msp);
			}
		}

		public void onError(ApiTaskInfo taskInfo, CommonError error)
		{
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.usr_blc_recharge:
				startActivity(new Intent(getContext(), UserRechargeActivity.class));
				break;

			case R.id.usr_blc_withdrawals:
				// A null price means no fetch has succeeded yet, so withdrawal is refused with a
				// toast.
				if (price == null)
				{
					UITools.ShowLogicErrorCustomToast(getContext(), "提现异常.");
				}
				else
				{
					Intent intent = new Intent(getContext(), UserWithdrawalsActivity.class);
					// The balance string is passed on as received, without parsing.
					intent.putExtra("price", price);
					startActivity(intent);
				}
				break;
			}
		}
	};
}
