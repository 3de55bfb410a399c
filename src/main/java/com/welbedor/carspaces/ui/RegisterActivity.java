/*
 * Registration screen: it collects a user name, phone number, verification code and password, and
 * fetches the code from the server before it submits the form. A successful code request stores a
 * key in verCodeKey. The submit button checks the fields locally in a fixed order and will not
 * send anything until that key is set, so a successful code request must come before submitting.
 * After a successful registration the user is logged in, every activity in the activitys list is
 * finished and the map screen opens. A failed code request clears the key and stops the countdown
 * so the user can ask again.
 */
package com.welbedor.carspaces.ui;

import com.lansanix.core.ApiConstant;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetVercodeTask;
import com.lansanix.core.task.RegisterTask;
import com.lansanix.logic.GlobalLogic;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.CountdownTextView;
import com.welbedor.carspaces.ui.widget.HintEditWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.TextTools;
import com.welbedor.utils.UITools;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends AbsBaseTitleActivity implements View.OnClickListener{

	private HintEditWidget hintName;
	private HintEditWidget hintTel;
	private HintEditWidget hintCode;
	private HintEditWidget hintPwd;
	private HintEditWidget hintPwd2;
	
	private CountdownTextView txtGetCode;
	private CheckBox checkBox;
	
	/**
	 * Set from the data of a successful code response and sent with the typed code at
	 * registration; null before any request and set back to null when a request fails.
	 */
	private String verCodeKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register, "注册");
		initViews();
	}
	
	private void initViews(){
		hintName= (HintEditWidget) findViewById(R.id.register_name);
		hintTel = (HintEditWidget) findViewById(R.id.register_tel);
		hintCode= (HintEditWidget) findViewById(R.id.register_code);
		hintPwd=  (HintEditWidget) findViewById(R.id.register_pwd);
		hintPwd2= (HintEditWidget) findViewById(R.id.register_pwd2);
		
		hintName.setData("用户名", "由4-20个字符组成");
		hintTel.setData("手机号", "请输入手机号码");
		hintCode.setData("验证码", "请输入验证码");
		hintPwd.setData("密　码", "请输入密码");
		hintPwd2.setData("确认密码", "请再次输入密码");
		hintTel.setInputType(InputType.TYPE_CLASS_NUMBER);
		hintTel.setTelType();
		hintCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		hintPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		hintPwd2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		// The code button is built in code and placed inside the code input widget at full height.
		// Its id is set here so that onClick can route it in the same switch as the buttons from
		// the layout.
		txtGetCode = new CountdownTextView(getContext());
		txtGetCode.setGravity(Gravity.CENTER);
		txtGetCode.setId(R.id.register_get_code);
		txtGetCode.setDefText("获取");
		txtGetCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,UITools.XH(36));
		txtGetCode.setTextColor(Color.WHITE);
		txtGetCode.setBackgroundResource(R.drawable.shap_orange_bkg_type2);
		txtGetCode.setOnClickListener(this);
		hintCode.addView(txtGetCode, UITools.XW(120),ViewGroup.LayoutParams.MATCH_PARENT);
		
		checkBox = (CheckBox) findViewById(R.id.register_cb_agt);
		// Index 0 of getCompoundDrawables is the left drawable; it is resized only when the layout
		// supplies one.
		Drawable draw = checkBox.getCompoundDrawables()[0];
		if(draw!=null){
			draw.setBounds(0, 0, UITools.XH(20), UITools.XH(20));
		}
		
		TextView txtAgr = (TextView) findViewById(R.id.register_agr);
		txtAgr.setText("《"+getResources().getString(R.string.app_name)+"用户协议》");
		txtAgr.setOnClickListener(this);
		
		findViewById(R.id.register_done).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_code:
			// The phone number is checked here before the countdown starts, so an empty or invalid
			// number neither locks the button nor sends a request.
			String tel = hintTel.getInputText();
			if(TextUtils.isEmpty(tel)){
				UITools.ShowLogicErrorCustomToast(getContext(), "\n请先输入手机号码\n");
				return;
			}else{
				if(!TextTools.isTel(tel)){
					UITools.ShowLogicErrorCustomToast(getContext(), "\n无效的手机号码\n");
					return;
				}
			}
			// The countdown starts before the response arrives so the button stays busy while the
			// request runs; both failure paths in verCodeCallBack stop it again.
			txtGetCode.start();
			showProgressDialog();
			GlobalApiTask.i().getRegisterVerCode(tel, verCodeCallBack);
			break;
		case R.id.register_agr:
			Intent intent = new Intent(getContext(), WebActivity.class);
			intent.putExtra("title", new StringBuilder(getResources().getString(R.string.app_name)).append("用户协议").toString());
			intent.putExtra("url", ApiConstant.HOST + "/apidetail-tag-useragreement");
			startActivity(intent);
			break;
		case R.id.register_done:
			String name = hintName.getInputText();
			String telephone = hintTel.getInputText();
			String code = hintCode.getInputText();
			String psw1 = hintPwd.getInputText();
			if(TextUtils.isEmpty(name)){
				UITools.ShowLogicErrorCustomToast(getContext(), "\n请输入用户名\n");
				return;
			}else{
				// Length is counted in Java chars: a 3-character name is rejected, and names of 4
				// to 20 characters pass.
				if(name.length()<4){
					UITools.ShowLogicErrorCustomToast(getContext(), "\n用户名无效(长度不足4位)\n");
					return;
				}
				if(name.length()>20){
					UITools.ShowLogicErrorCustomToast(getContext(), "\n用户名无效(长度超过20位)\n");
					return;
				}
			}
			// Unlike the code button, there is no separate empty check here, so an empty number is
			// judged by isTel alone.
			if(!TextTools.isTel(telephone)){
				UITools.ShowLogicErrorCustomToast(getContext(), "\n无效的手机号码\n");
				return;
			}
			if(TextUtils.isEmpty(code)){
				UITools.ShowLogicErrorCustomToast(getContext(), "\n请输入验证码\n");
				return;
			}
			if(TextUtils.isEmpty(psw1)){
				UITools.ShowLogicErrorCustomToast(getContext(), "\n请填写密码\n");
				return;
			}else{
				// Accepted lengths are 6 to 16 inclusive: 5 is rejected as too short and 17 as too
				// long.
				if(psw1.length()<6){
					UITools.ShowLogicErrorCustomToast(getContext(), "\n您输入的密码太短,为了您的安全,请输入6-16位.\n");
					return;
				}
				if(psw1.length()>16){
					UITools.ShowLogicErrorCustomToast(getContext(), "\n您输入的密码太长了,请输入6-16位\n");
					return;
				}
			}
			// On a mismatch only the confirmation field is cleared, so the first password stays as
			// typed.
			if(!psw1.equals(hintPwd2.getInputText())){
				UITools.ShowLogicErrorCustomToast(getContext(), "\n两次密码不一致,请重新输入\n");
				hintPwd2.getEditText().setText(null);
				return;
			}
			// This check comes after the field checks, so a code typed without a successful code
			// request is refused and the code field is emptied.
			if(TextUtils.isEmpty(verCodeKey)){
				UITools.ShowLogicErrorCustomToast(getContext(), "\n验证码错误,请重新获取\n");
				hintCode.getEditText().setText(null);
				return;
			}
			if(!checkBox.isChecked()){
				UITools.ShowLogicErrorCustomToast(getContext(), "\n请勾选并阅读用户协议,进行下一步操作\n");
				return;
			}
			showProgressDialog();
			GlobalApiTask.i().regisger(name, telephone, code, psw1, verCodeKey, registerCallBack);
			break;

		default:
			break;
		}
	}

	/**
	 * checkResultHeadError returning true means the server reported a logical error, which is
	 * shown instead of logging in. Otherwise the returned User is logged in, the activitys list is
	 * finished and cleared, and the map screen is started.
	 */
	private RegisterTask.CallBack registerCallBack = new RegisterTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<User> info) {
			hideProgressDialog();
			if(!GeneralUtils.checkResultHeadError(info)){
				GlobalLogic.getInstance().login(info.getData());
				for(Activity activity:activitys){
					activity.finish();
				}
				activitys.clear();
				startActivity(new Intent(getContext(), MainMapControllActivity.class));
			}else{
				GeneralUtils.buildGeneralLogicError(getContext(), info);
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
			// On an error response the key is dropped and the countdown stopped, so a later submit
			// is refused until a new code request succeeds.
			if(GeneralUtils.checkResultHeadError(info)){
				GeneralUtils.buildGeneralLogicError(getContext(), info);
				verCodeKey = null;
				txtGetCode.stop();
			}else{
				verCodeKey = info.getData();
			}
		}
		
		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
			txtGetCode.stop();
			verCodeKey = null;
		}
	};
}
