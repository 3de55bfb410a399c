/*
 * Runs the first step of password recovery: the user enters a phone number, requests an SMS code,
 * then submits the number and code. A successful code request stores the key from the reply, which
 * is sent along with the submission. A failed request clears that key and stops the countdown.
 * When the submission succeeds, the reply data is passed as the session extra to
 * ForgotPwdCompleteActivity and this screen finishes.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.ForgetPwdTask;
import com.lansanix.core.task.GetVercodeTask;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.CountdownTextView;
import com.welbedor.carspaces.ui.widget.HintEditWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.TextTools;
import com.welbedor.utils.UITools;

public class ForgotPwdActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {

	private CountdownTextView txtGetCode;
	private HintEditWidget hintTel;
	private HintEditWidget hintCode;
	/**
	 * Key from the last successful code request. It is null before any request or after a failure,
	 * and is sent as is with the submission.
	 */
	private String verCodeKey;

	private ForgetPwdTask.CallBack forgetCallBack = new ForgetPwdTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<String> info) {
			hideProgressDialog();
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			} else {
				Intent intent = new Intent(getContext(),
						ForgotPwdCompleteActivity.class);
				intent.putExtra(ForgotPwdCompleteActivity.EXTRA_SESSION,
						info.getData());
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);

		}
	};

	private GetVercodeTask.CallBack verCodeCallBack = new GetVercodeTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<String> info) {
			hideProgressDialog();
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(getContext(), info);
				verCodeKey = null;
				txtGetCode.stop();
			} else {
				verCodeKey = info.getData();
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
			verCodeKey = null;
			txtGetCode.stop();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forgot_pwd, "找回密码");
		initViews();
	}

	private void initViews() {
		hintTel = (HintEditWidget) findViewById(R.id.reset_pwd_tel);
		hintCode = (HintEditWidget) findViewById(R.id.reset_pwd_code);
		hintTel.setData("手机号", "输入手机号码");
		hintCode.setData("验证码", "输入短信验证码");
		hintCode.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		hintTel.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtGetCode = new CountdownTextView(getContext());
		txtGetCode.setGravity(Gravity.CENTER);
		// Given the register_get_code id so that the switch in onClick recognises this view.
		txtGetCode.setId(R.id.register_get_code);
		txtGetCode.setDefText("获取");
		txtGetCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(36));
		txtGetCode.setTextColor(Color.WHITE);
		txtGetCode.setBackgroundResource(R.drawable.shap_orange_bkg_type2);
		txtGetCode.setOnClickListener(this);
		// Added inside the code widget at a scaled width, filling the widget's height.
		hintCode.addView(txtGetCode, UITools.XW(120), LayoutParams.MATCH_PARENT);
		findViewById(R.id.reset_pwd_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_code:
			String tel = hintTel.getInputText();
			if (TextUtils.isEmpty(tel)) {
				UITools.ShowLogicErrorCustomToast(getContext(),
						"\n请先输入手机号码\n");
				break;
			}
			if (!TextTools.isTel(tel)) {
				UITools.ShowLogicErrorCustomToast(getContext(),
						"\n无效的手机号码\n");
				break;
			}
			// The countdown starts before the request is sent, and verCodeCallBack stops it if the
			// request fails.
			txtGetCode.start();
			showProgressDialog();
			GlobalApiTask.i().getFindPassVerCode(tel, verCodeCallBack);
			break;
		case R.id.reset_pwd_done:
			// The number is checked again here because it may have been edited after the code was
			// requested. verCodeKey may also still be null at this point.
			String stel = hintTel.getInputText().toString();
			String scode = hintCode.getInputText().toString();
			if (!TextTools.isTel(stel)) {
				UITools.ShowLogicErrorCustomToast(getContext(),
						"\n无效的手机号码\n");
				break;
			}
			if (TextUtils.isEmpty(scode)) {
				UITools.ShowLogicErrorCustomToast(getContext(),
						"\n请输入验证码\n");
				break;
			}
			showProgressDialog();
			GlobalApiTask.i().forgotPwd(stel, scode, verCodeKey, forgetCallBack);
			break;
		}
	}
}
