/*
 * Edits one field of the logged-in user, chosen by the int type extra: 1 nickname, 2 real name, 3
 * ID card number. initViews fills the input with the current value, and the done button sends the
 * text through GlobalApiTask.editUserInfo. When the reply has no head error, the callback writes
 * the same text into the cached User, stores it again via GlobalLogic.login, and finishes. Any
 * other type leaves the input blank and the done button without effect.
 */
package com.welbedor.carspaces.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.EditUserInfoTask;
import com.lansanix.logic.GlobalLogic;
import com.welbedor.carspaces.R;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

public class EditUerInfoActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {
	private EditText txtInput;
	public final static String TYPE = "type";
	public final static String TITLE = "title";

	/**
	 * Set once from the TYPE extra, defaulting to 0. Both the click handler and the success
	 * callback branch on it.
	 */
	private int type;

	private EditUserInfoTask.CallBack editCallBack = new EditUserInfoTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
			hideProgressDialog();
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			} else {
				// The value is read again from the field when the reply arrives, rather than kept
				// from the request.
				String value = txtInput.getText().toString();
				User user = GlobalLogic.getInstance().getUser();
				switch (type) {
				case 1:
					user.setNickName(value);
					break;
				case 2:
					user.setRealName(value);
					break;
				case 3:
					user.setIdCard(value);
					break;
				}
				// Storing the modified user again through login keeps the global copy in step with
				// the field just saved.
				GlobalLogic.getInstance().login(user);
				UITools.ShowSuccessCustomToast(getContext(),
						"\n修改成功\n");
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
		setContentView(R.layout.ac_edit_user, getIntent().getStringExtra(TITLE));
		initViews();
	}

	private void initViews() {
		txtInput = (EditText) findViewById(R.id.edit_user_input);
		User user = GlobalLogic.getInstance().getUser();
		type = getIntent().getIntExtra(TYPE, 0);
		switch (type) {
		case 1:
			txtInput.setHint("请输入昵称");
			txtInput.setText(user.getNickName());
			break;
		case 2:
			txtInput.setHint("请输入真实姓名");
			txtInput.setText(user.getRealName());
			break;
		case 3:
			txtInput.setHint("请输入身份证号码");
			txtInput.setText(user.getIdCard());
			break;
		}
		findViewById(R.id.edit_user_done).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_user_done:
			String value = txtInput.getText().toString();
			// Each type puts the text into a different argument slot, leaving the others null and
			// the third at 0. The progress dialog is shown only when a request is actually sent.
			switch (type) {
			case 1:
				showProgressDialog();
				GlobalApiTask.i().editUserInfo(null, value, 0, null, editCallBack);
				break;
			case 2:
				showProgressDialog();
				GlobalApiTask.i().editUserInfo(value, null, 0, null, editCallBack);
				break;
			case 3:
				showProgressDialog();
				GlobalApiTask.i().editUserInfo(null, null, 0, value, editCallBack);
				break;
			}
			
			break;
		}
	}

}
