/*
 * Completes password recovery: the session string handed over by ForgotPwdActivity is sent with a
 * new password once the user has typed it twice. The checks run in order (first field empty,
 * second field empty, mismatch) and stop at the first failure with a toast. A mismatch also clears
 * the confirmation field. A reply without a head error shows a success toast and closes the
 * screen.
 */
package com.welbedor.carspaces.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.ForgetPwdCompleteTask;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.widget.HintEditWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

public class ForgotPwdCompleteActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {

	public final static String EXTRA_SESSION = "session";

	private HintEditWidget hintPwd1;
	private HintEditWidget hintPwd2;
	/**
	 * Read from EXTRA_SESSION in initViews. It is null if the extra is absent and is passed
	 * unchanged to forgotPwdComplete.
	 */
	private String session;

	private ForgetPwdCompleteTask.CallBack completeCallBack = new ForgetPwdCompleteTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
			hideProgressDialog();
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			} else {
				UITools.ShowSuccessCustomToast(getContext(),
						"\n密码修改成功\n");
				finish();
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
		setContentView(R.layout.ac_forgot_pwd_complete, "重置密码");
		initViews();
	}

	private void initViews() {
		hintPwd1 = (HintEditWidget) findViewById(R.id.reset_pwd_new);
		hintPwd2 = (HintEditWidget) findViewById(R.id.reset_pwd_new2);
		hintPwd1.setData("新密码　", "请输入新密码");
		hintPwd2.setData("确认密码", "请再次输入新密码");
		hintPwd1.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		hintPwd2.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		findViewById(R.id.reset_pwd_done).setOnClickListener(this);
		session = getIntent().getStringExtra(EXTRA_SESSION);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_pwd_done:
			String pwd1 = hintPwd1.getInputText();
			String pwd2 = hintPwd2.getInputText();
			if (TextUtils.isEmpty(pwd1)) {
				UITools.ShowLogicErrorCustomToast(getContext(),
						"\n请输入新密码\n");
				break;
			}
			if (TextUtils.isEmpty(pwd2)) {
				UITools.ShowLogicErrorCustomToast(getContext(),
						"\n请再次输入新密码\n");
				break;
			}
			if (!pwd1.equals(pwd2)) {
				UITools.ShowLogicErrorCustomToast(getContext(),
						"\n两次密码不一致,请重新输入\n");
				// Only the confirmation is cleared, so the user retypes just that field.
				hintPwd2.getEditText().setText(null);
				break;
			}
			showProgressDialog();
			// Only pwd1 is sent, since the equality check above has already passed.
			GlobalApiTask.i().forgotPwdComplete(session, pwd1, completeCallBack);
			break;
		}
	}

}
