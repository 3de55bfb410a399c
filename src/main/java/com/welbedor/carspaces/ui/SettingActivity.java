/*
 * Builds the settings screen and reacts to taps on its rows. Each row is a ForwardView4 that gets
 * an icon bounded to an XW(56) square and a label. Clicks on registered rows come back to this
 * activity's onClick. Three rows open WebActivity with a title and a page path under
 * ApiConstant.HOST, and one opens a share dialog. The update row sends the installed versionName
 * to the server and writes the result into its own value text.
 */
package com.welbedor.carspaces.ui;

import com.lansanix.core.ApiConstant;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Upload;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.CheckUploadTask;
import com.welbedor.carspaces.CheckUploadHander;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.ForwardView4;
import com.welbedor.social.DefShareDialog;
import com.welbedor.utils.UITools;
import com.teltevel.social.ShareBean;

/**
 * 设置
 * 
 */
public class SettingActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {

	/**
	 * Kept as a field, unlike the other rows, because the asynchronous update-check callbacks in
	 * onClick set its value text after initViews has returned.
	 */
	private ForwardView4 fwdUpdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_setting, "设置");
		initViews();
	}

	private void initViews() {

		// 系统消息提醒
		ForwardView4 fwdPowerMsg = (ForwardView4) findViewById(R.id.setting_power_message);
		fwdPowerMsg.getValueView().setCompoundDrawables(null, null, null, null);
		Drawable draw = getResources().getDrawable(R.drawable.setting_item1);
		// setCompoundDrawables draws a drawable at the bounds already set on it, so every icon
		// needs setBounds first or it will not appear at the intended size.
		draw.setBounds(0, 0, UITools.XW(56), UITools.XW(56));
		fwdPowerMsg.getKeyView().setCompoundDrawables(draw, null, null, null);
		fwdPowerMsg.setKey(" 系统消息提醒");
		CheckBox checkBox = (CheckBox) findViewById(R.id.setting_power_message_checkbox);
		checkBox.getLayoutParams().width = UITools.XW(119);
		checkBox.getLayoutParams().height = UITools.XW(54);

		// 支付密码设置
		ForwardView4 fwdPayPwd = (ForwardView4) findViewById(R.id.setting_pay_pwd);
		draw = getResources().getDrawable(R.drawable.setting_item2);
		draw.setBounds(0, 0, UITools.XW(56), UITools.XW(56));
		fwdPayPwd.getKeyView().setCompoundDrawables(draw, null, null, null);
		fwdPayPwd.setKey(" 支付密码设置");

		// 车位出租服务协议
		ForwardView4 fwdRentalAgt = (ForwardView4) findViewById(R.id.setting_rental_agreement);
		draw = getResources().getDrawable(R.drawable.setting_item3);
		draw.setBounds(0, 0, UITools.XW(56), UITools.XW(56));
		fwdRentalAgt.getKeyView().setCompoundDrawables(draw, null, null, null);
		fwdRentalAgt.setKey(" 车位出租服务协议");
		
		// 支付帮助
		ForwardView4 fwdPayHelp = (ForwardView4) findViewById(R.id.setting_pay_help);
		draw = getResources().getDrawable(R.drawable.setting_item4);
		draw.setBounds(0, 0, UITools.XW(56), UITools.XW(56));
		fwdPayHelp.getKeyView().setCompoundDrawables(draw, null, null, null);
		fwdPayHelp.setKey(" 支付帮助");
		
		
		
		// 分享给朋友们
		ForwardView4 fwdSetting = (ForwardView4) findViewById(R.id.setting_share);
		draw = getResources().getDrawable(R.drawable.setting_item5);
		draw.setBounds(0, 0, UITools.XW(56), UITools.XW(56));
		fwdSetting.getKeyView().setCompoundDrawables(draw, null, null, null);
		fwdSetting.setKey(" 分享给朋友们");

		// 检查更新
		fwdUpdata = (ForwardView4) findViewById(R.id.setting_updata);
		draw = getResources().getDrawable(R.drawable.setting_item6);
		draw.setBounds(0, 0, UITools.XW(56), UITools.XW(56));
		fwdUpdata.getKeyView().setCompoundDrawables(draw, null, null, null);
		fwdUpdata.setKey(" 检查更新");

		// 关于
		ForwardView4 fwdAbout = (ForwardView4) findViewById(R.id.setting_about);
		draw = getResources().getDrawable(R.drawable.setting_item7);
		draw.setBounds(0, 0, UITools.XW(56), UITools.XW(56));
		fwdAbout.getKeyView().setCompoundDrawables(draw, null, null, null);
		fwdAbout.setKey(" 关于" + getResources().getString(R.string.app_name));

		// 设置初始值
		fwdUpdata.getValueView().setCompoundDrawables(null, null, null, null);
		fwdUpdata.setValue("已是最新版本");

		// 注册事件
		checkBox.setOnClickListener(this);
		fwdRentalAgt.setOnClickListener(this);
		fwdPayHelp.setOnClickListener(this);
		fwdSetting.setOnClickListener(this);
		fwdUpdata.setOnClickListener(this);
		fwdAbout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_rental_agreement: { // 车位出租服务协议
			Intent intent = new Intent(getContext(), WebActivity.class);
			intent.putExtra("title", "车位出租服务协议");
			// Pages are chosen by the tag path appended to the host, e.g. HOST +
			// "/apidetail-tag-payhelp" for payment help and "/apidetail-tag-aboutus" for the about
			// page.
			intent.putExtra("url", ApiConstant.HOST + "/apidetail-tag-serveragreement");
			startActivity(intent);
		}
			break;
		case R.id.setting_pay_help: { // 支付
			Intent intent = new Intent(getContext(), WebActivity.class);
			intent.putExtra("title", "支付帮助");
			intent.putExtra("url", ApiConstant.HOST + "/apidetail-tag-payhelp");
			startActivity(intent);
		}
			break;
		case R.id.setting_share: { // 分享给朋友们
			ShareBean bean = new ShareBean();
			bean.setTitle(getResources().getString(R.string.app_name));
			// The share target is the bare host, and the description text below also ends with the
			// host so it stays visible when only text is shared.
			bean.setTargetURI(ApiConstant.HOST);
			bean.setContent(getResources().getString(R.string.app_name)
					+ "是致力于建设中国停车位信息交易服务平台，为中国的广大车友用户提供信息服务。"
					+ "作为国内最专业的停车位信息服务提供商，我们致力于真正满足用户对停车位信息的需求，提供高质量的停车位出租及买卖信息。"
					+ ApiConstant.HOST);
			bean.setResImg(R.drawable.ic_logo);
			// A new dialog is built on every tap, so content changes never carry over from an
			// earlier share.
			DefShareDialog dialog = new DefShareDialog(getContext());
			dialog.setShareContent(bean);
			dialog.show();
		}
			break;
		case R.id.setting_updata: { // 检查更新
			try {
				PackageManager pm = getContext().getPackageManager();
				// getPackageInfo can throw NameNotFoundException. The catch below ends the case
				// silently, and because this runs before showProgressDialog no dialog is left open
				// in that path.
				PackageInfo pi = pm
						.getPackageInfo(getContext().getPackageName(), 0);
				showProgressDialog();
				// Made final so the anonymous callback can capture it and compare it with the
				// server's version later.
				final String verson = pi.versionName;
				GlobalApiTask.i().checkUploadInfo(verson,
						new CheckUploadTask.CallBack() {

							@Override
							public void onSuccess(ApiTaskInfo taskInfo,
									PageBean<Upload> info) {

								hideProgressDialog();
								// A null response or missing data only hides the dialog and leaves
								// the value text as it was.
								if (info == null || info.getData() == null) {
									return;
								}
								// The installed version is compared with the server's codeNum. -1
								// shows a retry message and 0 shows the up-to-date text. Any other
								// value, e.g. 1, calls doUpload with the server's apkUrl and
								// leaves the value text unchanged.
								int code = CheckUploadHander.checkUpload(
										verson, info.getData().getCodeNum());
								if (code == -1) {
									fwdUpdata.setValue("检查更新失败,请稍后重试.");
								} else if (code == 0) {
									fwdUpdata.setValue("已是最新版本");
								} else {
									CheckUploadHander.doUpload(getContext(),
											true, info.getData().getApkUrl());
								}
							}

							@Override
							public void onError(ApiTaskInfo taskInfo,
									CommonError error) {

								hideProgressDialog();
								// Transport failures only change the value text. No dialog or
								// toast is shown here.
								fwdUpdata.setValue("网络错误,请稍后重试");
							}
						});
			} catch (Exception e) {
			}
		}
			break;
		case R.id.setting_about: {
			// 关于
			Intent intent = new Intent(getContext(), WebActivity.class);
			intent.putExtra("title", "关于" + getResources().getString(R.string.app_name));
			intent.putExtra("url", ApiConstant.HOST + "/apidetail-tag-aboutus");
			startActivity(intent);
		}
			break;
		}
	}

}
