/*
 * Shows the signed-in user's profile, sends each editable field to its own edit screen, changes
 * the avatar and offers logout. The avatar path runs onActivityResult, then startPhotoZoom (system
 * crop), then setPicToView, then a CreateHeardPic worker thread that writes a JPEG, then mHandler
 * on the main thread, which uploads it through UploadDialog. That JPEG sits at one shared temp
 * path, getTempCache() plus "dataIMG.jpg". The camera result, the worker, the upload and the
 * fallback decode all use that path. Text fields are refilled in onResume, so edits made on other
 * screens appear on return.
 */
package com.welbedor.carspaces.ui;

import com.lansanix.core.ApiConstant;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.bitmap.BitmapTools;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.UploadTask;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.utils.IOTools;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.DialogInformation;
import com.welbedor.carspaces.ui.dialog.SelectPicDialog;
import com.welbedor.carspaces.ui.dialog.UploadDialog;
import com.welbedor.carspaces.ui.view.CircleIamgeView;
import com.welbedor.carspaces.ui.view.ForwardView4;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.TextTools;
import com.welbedor.utils.UITools;

import java.io.File;

import org.json.JSONObject;

public class UserActivity extends AbsBaseTitleActivity implements View.OnClickListener
{
	private ForwardView4 fwdUserNickName;
	private ForwardView4 fwdUserRealName;
	private ForwardView4 fwdUserIcCard;
	private ForwardView4 fwdUserTel;
	private CircleIamgeView imgIcon;

	/**
	 * These codes only tell the handler whether writing the JPEG succeeded or failed.
	 */
	private static final int MSG_UPLOAD_USER_ICON_SUCCESS = 0x110;
	private static final int MSG_UPLOAD_USER_ICON_ERROR = 0x120;
	/**
	 * Built without a looper argument, so it binds to the thread that creates the activity, the
	 * main thread. This lets the worker thread hand results back for UI work.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message message)
		{
			if (message.what == MSG_UPLOAD_USER_ICON_SUCCESS)
			{
				// The upload sends this file, which the worker thread just wrote, not the bitmap
				// in the message.
				String file = GlobalVariable.getInstance().getTempCache() + "dataIMG.jpg";
				// The looper recycles the message once this returns, before the upload ends.
				final Object photo = message.obj;
				UploadDialog dialog = new UploadDialog(getContext());
				dialog.setData(ApiConstant.HOST_API_URI, UploadTask.buildUploadUserParams(null, null, 0, null), UploadTask.buildUploadUserFiles(file));
				dialog.show();

				// The result gives an HTTP status code and the raw response body.
				dialog.setOnEventListener(new UploadDialog.OnEventListener()
				{
					public void result(int code, String msg)
					{
						// On a non-200 code the status is wrapped in a CommonError for the shared
						// HTTP error display, and the icon is left unchanged.
						if (code != 200)
						{
							GeneralUtils.buildGeneralHttpError(getContext(), null, new CommonError(0, null, code, null, null));
						}
						else
						{
							try
							{
								@SuppressWarnings("rawtypes")
								PageBean pb = new PageBean();

								// Only "status" and "msg" are copied into a PageBean, so the
								// shared header check can judge the upload like any other API
								// reply.
								JSONObject jo = new JSONObject(msg);

								pb.setStatus(jo.optInt("status"));
								pb.setErrorMsg(jo.optString("msg"));

								if (GeneralUtils.checkResultHeadError(pb))
								{
									GeneralUtils.buildGeneralLogicError(getContext(), pb);
								}
								else
								{
									// Normally photo is the cropped Bitmap. Otherwise the icon is
									// decoded back from the saved temp file.
									if (photo instanceof Bitmap)
									{
										imgIcon.setImageBitmap(BitmapTools.createCircleImage((Bitmap) photo, UITools.XW(200)));
									}
									else
									{
										Bitmap bmp = BitmapTools.decodeFile(GlobalVariable.getInstance().getTempCache() + "dataIMG.jpg");
										imgIcon.setImageBitmap(BitmapTools.createCircleImage(bmp, UITools.XW(200)));
									}

									// Refreshes the global user so other screens pick up the new
									// avatar.
									GlobalLogic.getInstance().refreshUserInfo();
								}
							}
							catch (Exception e)
							{
								// On a malformed body the icon stays unchanged, and the user is
								// told.
								e.printStackTrace();
								UITools.ShowLogicErrorCustomToast(getContext(), "\n上传失败100302\n");
							}
						}
					}
				});
			}
			else if (message.what == MSG_UPLOAD_USER_ICON_ERROR)
			{
				// Writing the JPEG failed, so no upload is started.
				UITools.ShowLogicErrorCustomToast(getContext(), "\n头像生成异常100102\n");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user, "个人信息");

		initViews();
	}

	@SuppressWarnings("deprecation")
	private void initViews()
	{
		imgIcon = (CircleIamgeView) findViewById(R.id.user_icon);
		// Both sides use the width scale, so the icon stays square.
		imgIcon.getLayoutParams().width = UITools.XW(126);
		imgIcon.getLayoutParams().height = UITools.XW(126);

		fwdUserNickName = (ForwardView4) findViewById(R.id.user_forward_nick_name);
		fwdUserRealName = (ForwardView4) findViewById(R.id.user_forward_real_name);
		fwdUserIcCard = (ForwardView4) findViewById(R.id.user_forward_id_card);
		fwdUserTel = (ForwardView4) findViewById(R.id.user_forward_tel);
		fwdUserTel.getValueView().setCompoundDrawables(null, null, null, null);

		ForwardView4 fwdUserResetPwd = (ForwardView4) findViewById(R.id.user_forward_reset_pwd);

		fwdUserNickName.setKey("昵称");
		fwdUserNickName.getValueView().setHint("未设置");
		fwdUserNickName.getValueView().setTextColor(0xff3d6291);

		fwdUserRealName.setKey("姓名");
		fwdUserRealName.getValueView().setHint("未设置");
		fwdUserRealName.getValueView().setTextColor(0xff3d6291);

		fwdUserIcCard.setKey("身份证号码");
		fwdUserIcCard.getValueView().setHint("未设置");
		fwdUserIcCard.getValueView().setTextColor(0xff3d6291);

		fwdUserTel.setKey("手机号码");
		fwdUserTel.getValueView().setHint("未设置");
		fwdUserTel.getValueView().setTextColor(0xff3d6291);

		fwdUserResetPwd.setKey("密码修改");

		// The img tag's source "image1" is resolved by the ImageGetter below.
		String html = "<img src='image1'/> 请务必如实填写“<font color='#fd9828'>真实姓名</font>”和“<font color='#fd9828'>身份证号码</font>”，这两个信息必须和身份证上的内容一致，否则无法进行提现。请保证以上信息是您个人的信息，不要使用公司或他人的信息！";

		TextView txtWarning = (TextView) findViewById(R.id.user_warning_content);
		txtWarning.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(30));

		// Every image source gets the ic_warn drawable, but only "image1" is given bounds, a
		// square of XW(40).
		CharSequence charSequence = Html.fromHtml(html, new Html.ImageGetter() {
			public Drawable getDrawable(String source)
			{
				Drawable drawable = getResources().getDrawable(R.drawable.ic_warn);
				if (source.equals("image1"))
				{
					drawable.setBounds(0, 0, UITools.XW(40), UITools.XW(40));
				}

				return drawable;
			}
		}, null);

		txtWarning.setText(charSequence);

		findViewById(R.id.user_forward_icon).setOnClickListener(this);
		fwdUserNickName.setOnClickListener(this);
		fwdUserRealName.setOnClickListener(this);
		fwdUserIcCard.setOnClickListener(this);
		fwdUserTel.setOnClickListener(this);
		fwdUserResetPwd.setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);

		// Assumes a signed-in user. The avatar is loaded once here, while the text values are
		// reloaded on every resume.
		User u = GlobalLogic.getInstance().getUser();
		imgIcon.load(u.getHeadImg(), UITools.XW(126), UITools.XW(126));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Re-read each time, so changes saved on EditUerInfoActivity or elsewhere show when the
		// user returns here.
		User u = GlobalLogic.getInstance().getUser();

		fwdUserNickName.setValue(u.getNickName());
		fwdUserRealName.setValue(u.getRealName());
		// ID card and phone are passed through TextTools.replace with "*" before display. The User
		// object keeps the raw values.
		fwdUserIcCard.setValue(TextTools.replace(6, 4, u.getIdCard(), "*"));
		fwdUserTel.setValue(TextTools.replace(3, 4, u.getTelephone(), "*"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Requests 201 and 202 both lead to the crop screen, and the crop's result comes back as
		// 203.
		switch (requestCode)
		{
		case 201:// 相册
			// A null intent means nothing was picked, so no crop is started.
			if (data != null)
			{
				startPhotoZoom(data.getData(), 200, 200);
			}
			break;
		case 202:// 拍摄
			// The camera wrote its photo to the temp file, so the crop reads it from there.
			if (resultCode != RESULT_CANCELED)
			{
				File temp = new File(GlobalVariable.getInstance().getTempCache() + "dataIMG.jpg");
				startPhotoZoom(Uri.fromFile(temp), 200, 200);
			}
			break;

		case 203:// 裁剪完成后，对数据进行最后处理
			if (data != null)
			{
				setPicToView(data);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int x, int y)
	{
		// Width and height both come from x and y, so a call with 200, 200 asks for a square
		// 200x200 crop. With "return-data" true the bitmap comes back in the result extras under
		// "data", which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 开启裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", x);
		intent.putExtra("aspectY", y);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", x);
		intent.putExtra("outputY", y);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 203);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata)
	{
		Bundle extras = picdata.getExtras();
		// With no extras, nothing happens and no message is shown.
		if (extras != null)
		{
			Bitmap bmp = extras.getParcelable("data");
			if (bmp == null)
			{
				UITools.ShowLogicErrorCustomToast(getContext(), "图片裁剪失败");
				return;
			}

			String filePath = GlobalVariable.getInstance().getTempCache() + "dataIMG.jpg";

			// The JPEG is written off the main thread, and the outcome comes back through
			// mHandler.
			new CreateHeardPic(filePath, bmp).start();
		}
	}

	/**
	 * Replaces the temp file with the bitmap as JPEG. It then posts either a success message
	 * carrying the bitmap or an empty error message.
	 */
	private class CreateHeardPic extends Thread
	{
		private String path;
		private Bitmap bmp;

		public CreateHeardPic(String path, Bitmap bmp)
		{
			this.path = path;
			this.bmp = bmp;
		}

		public void run()
		{
			File f = new File(path);
			if (f.exists())
			{
				// Any earlier avatar or camera photo at this path is removed first, and the delete
				// result is ignored.
				f.delete();
			}

			boolean flg = IOTools.writeBitmap2JPG(f, bmp);
			if (flg)
			{
				Message msg = new Message();
				msg.what = MSG_UPLOAD_USER_ICON_SUCCESS;
				msg.obj = bmp;
				mHandler.sendMessage(msg);
			}
			else
			{
				mHandler.sendEmptyMessage(MSG_UPLOAD_USER_ICON_ERROR);
			}
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.user_forward_icon:
			SelectPicDialog dlg = new SelectPicDialog(getContext());
			dlg.show();
			break;
		case R.id.user_forward_nick_name:
			// The "type" extra tells the shared edit screen which field to change: 1 for nickname,
			// 2 for real name, 3 for ID card.
			Intent intent = new Intent(getContext(), EditUerInfoActivity.class);
			intent.putExtra("title", "修改昵称");
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.user_forward_real_name:
			intent = new Intent(getContext(), EditUerInfoActivity.class);
			intent.putExtra("title", "修改姓名");
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.user_forward_id_card:
			intent = new Intent(getContext(), EditUerInfoActivity.class);
			intent.putExtra("title", "修改身份证号码");
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.user_forward_reset_pwd:
			intent = new Intent(getContext(), ResetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.logout:
			logout();
			break;
		}
	}

	private void logout()
	{
		DialogInformation dlgInfo = new DialogInformation(getContext());
		dlgInfo.setData("您确定要退出登录吗?");
		// Nothing happens unless the user confirms.
		dlgInfo.setOnEventListener(new DialogInformation.OnEventListener()
		{
			public void result(boolean sure)
			{
				if (sure)
				{
					// Clears the API task's session first and then the global user state.
					GlobalApiTask.i().logout();
					GlobalLogic.getInstance().logout();

					// activitys is not declared in this class. Each activity in it is finished
					// before the list is emptied, and then the map screen is opened fresh.
					for (Activity a : activitys)
					{
						a.finish();
					}

					activitys.clear();

					startActivity(new Intent(getContext(), MainMapControllActivity.class));
				}
			}
		});

		dlgInfo.show();
	}
}
