/*
 * Collects the old password and the new one twice, checks them locally, then asks GlobalApiTask to
 * change the password. The checks run in a fixed order and stop at the first failure with a toast,
 * so only filled-in, matching input reaches the request. The shared resetCallBack hides the
 * progress dialog that onClick showed, then reports a logic or HTTP error, or closes the screen on
 * success.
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
import com.lansanix.core.task.ResetPwdTask;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.widget.HintEditWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

public class ResetPwdActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {

	public static final String EXTRA_TITLE = "title";

	private HintEditWidget oldPwd, newPwd, newPwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_reset_pwd, "修改密码");
		initViews();
	}

	private void initViews() {
		oldPwd = (HintEditWidget) this.findViewById(R.id.reset_pwd_old);
		newPwd = (HintEditWidget) this.findViewById(R.id.reset_pwd_new);
		newPwd2 = (HintEditWidget) this.findViewById(R.id.reset_pwd_new2);

		oldPwd.setData("原密码", "请输入原密码");
		// All three fields mask their input as passwords.
		oldPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		newPwd.setData("新密码", "请输入新密码");
		newPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		newPwd2.setData("确认密码", "请再次输入新密码");
		newPwd2.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		findViewById(R.id.reset_pwd_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_pwd_done: {
			String old = oldPwd.getInputText();
			String n = newPwd.getInputText();
			String n2 = newPwd2.getInputText();

			// The order of the checks decides which message appears: with both new-password fields
			// empty, only the first new-password message is shown.
			if (TextUtils.isEmpty(old)) {
				UITools.ShowLogicErrorCustomToast(this.getContext(), "\n请输入原密码\n");
				return;
			}

			if (TextUtils.isEmpty(n)) {
				UITools.ShowLogicErrorCustomToast(this.getContext(), "\n请输入新密码\n");
				return;
			}

			if (TextUtils.isEmpty(n2)) {
				UITools.ShowLogicErrorCustomToast(this.getContext(), "\n请再次输入新密码\n");
				return;
			}

			// The comparison is exact and case-sensitive; on a mismatch only the confirmation
			// field is cleared, so the user retypes just that one.
			if (!n.equals(n2)) {
				UITools.ShowLogicErrorCustomToast(this.getContext(),
						"\n两次秘密不一致,请重新输入.\n");
				newPwd2.getEditText().setText(null);
				return;
			}

			this.showProgressDialog();
			// Only the old and new password are sent; the confirmation exists just for the check
			// above.
			GlobalApiTask.i().resetPassword(old, n, resetCallBack);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the activity instance and reused for every request made from this screen.
	 */
	private ResetPwdTask.CallBack resetCallBack = new ResetPwdTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
			ResetPwdActivity.this.hideProgressDialog();
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(ResetPwdActivity.this
						.getContext(), info);
				return;
			}

			UITools.ShowSuccessCustomToast(ResetPwdActivity.this.getContext(),
					"\n密码修改完成\n");
			ResetPwdActivity.this.finish();
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			ResetPwdActivity.this.hideProgressDialog();
			GeneralUtils.buildGeneralHttpError(
					ResetPwdActivity.this.getContext(), taskInfo, error);
		}
	};
}
