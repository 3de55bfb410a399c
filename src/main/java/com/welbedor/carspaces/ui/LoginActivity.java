/*
 * Shows a login form with user name and password fields whose sizes come from UITools scaling, and
 * sends both values with the push token to GlobalApiTask.login. The asynchronous loginCallBack
 * then takes one of two paths. On success it stores the returned user in GlobalLogic, finishes
 * every activity held in activitys and opens the map screen. On failure it shows the logic or HTTP
 * error. A title-bar text link opens password recovery, and a button opens registration.
 */
package com.welbedor.carspaces.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.LoginTask;
import com.lansanix.logic.GlobalLogic;
import com.welbedor.carspaces.R;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;
import com.tencent.android.tpush.XGPushConfig;

public class LoginActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {
	
	private TextView txtName;
	private TextView txtPwd;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.ac_login, "登录");
		initViews();
	}
	
	private void initViews() {
		// The title view is given this activity as its listener, so its id reaches the
		// login_forgot_pwd case in onClick.
		buildCustomTextView4Title(R.id.login_forgot_pwd, "找回密码  ", this);
		
		View icon = findViewById(R.id.login_icon1);
		icon.getLayoutParams().width = UITools.XW(142);
		icon.getLayoutParams().height = UITools.XW(166);
		
		txtName = (TextView) findViewById(R.id.login_input_name);
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(32));
		txtName.setPadding(UITools.XW(30), UITools.XH(20), UITools.XW(30), UITools.XH(20));
		// Index 0 of getCompoundDrawables is the left drawable, which is null when the layout sets
		// none; hence the check.
		Drawable d = txtName.getCompoundDrawables()[0];
		if(d != null){
			d.setBounds(0, 0, UITools.XW(40), UITools.XH(40));
			// getBounds returns the drawable's own bounds rect, so offsetting it in place moves
			// the icon XW(10) left and XH(8) down without changing its size.
			d.getBounds().offset(-UITools.XW(10), UITools.XH(8));
		}
		
		txtPwd = (TextView) findViewById(R.id.login_input_pwd);
		txtPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(32));
		txtPwd.setPadding(UITools.XW(30), UITools.XH(20), UITools.XW(30), UITools.XH(20));
		Drawable d2 = txtPwd.getCompoundDrawables()[0];
		if(d2 != null){
			d2.setBounds(0, 0, UITools.XW(40), UITools.XH(40));
			d2.getBounds().offset(-UITools.XW(10), UITools.XH(8));
		}
		
		findViewById(R.id.login_done).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forgot_pwd:
			startActivity(new Intent(getContext(), ForgotPwdActivity.class));
			break;
		case R.id.login_done:
			String name = txtName.getText().toString();
			String pwd = txtPwd.getText().toString();
			// The checks run in order and break out of the switch, so only the first empty field
			// is reported and no request is sent.
			if(TextUtils.isEmpty(name)){
				UITools.ShowLogicErrorCustomToast(getContext(), "\n请输入用户名\n");
				break;
			}
			if(TextUtils.isEmpty(pwd)){
				UITools.ShowLogicErrorCustomToast(getContext(), "\n请输入密码\n");
				break;
			}
			// The dialog stays up until either onSuccess or onError hides it.
			showProgressDialog();
			GlobalApiTask.i().login(name, pwd, XGPushConfig.getToken(getContext()), loginCallBack);
			break;
		case R.id.login_register:
			startActivity(new Intent(getContext(), RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	private LoginTask.CallBack loginCallBack = new LoginTask.CallBack() {
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<User> info) {
			hideProgressDialog();
			if (!GeneralUtils.checkResultHeadError(info)) {
				GlobalLogic.getInstance().login(info.getData());
				
				// Finishing each tracked activity and clearing the list leaves the map screen
				// started below as the only screen from this flow.
				for(Activity a : activitys){
					a.finish();
				}
				activitys.clear();
				UITools.ShowSuccessCustomToast(getContext(), "\n登录成功\n");
				startActivity(new Intent(getContext(), MainMapControllActivity.class));
			} else {
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			}
		}
		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};
}
