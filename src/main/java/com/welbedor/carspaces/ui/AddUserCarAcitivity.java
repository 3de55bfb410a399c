/*
 * Creates a vehicle for the logged-in user from a name, plate, owner and phone, plus an optional
 * photo. The photo goes through a chain: the pick or capture result is sent to the system crop
 * activity at 400x225. The cropped bitmap is written as a JPEG to a fixed temp-cache file on a
 * worker thread. mHandler then uploads that file on the main thread through UploadDialog. The
 * photo address the server returns is kept as imgHead's tag, which the submit step reads. Both the
 * temp file path and that tag are shared between these steps, so a new crop overwrites the
 * previous file.
 */
package com.welbedor.carspaces.ui;

import com.lansanix.core.ApiConstant;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.bitmap.BitmapTools;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddSpaceUploadTask;
import com.lansanix.core.task.AddUserCarTask;
import com.lansanix.core.task.UploadTask;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.SelectPicDialog;
import com.welbedor.carspaces.ui.dialog.UploadDialog;
import com.welbedor.carspaces.ui.widget.HintEditWidgetType2;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.TextTools;
import com.welbedor.utils.UITools;

import java.io.File;

import org.json.JSONObject;

/**
 * ---新建车辆
 */
public class AddUserCarAcitivity extends AbsBaseTitleActivity implements
		View.OnClickListener {

	/**
	 * The tag holds the uploaded photo address; a null tag means no photo has been uploaded.
	 */
	private ImageView imgHead;
	private HintEditWidgetType2 hintName, hintId, hintContact, hintTel;// 名称，车牌 车主名称 车主电话
	/**
	 * Used as both the crop aspect ratio and the output size; 400:225 is 16:9.
	 */
	private static final int ZOOM_PHOTO_WIDTH = 400;
	private static final int ZOOM_PHOTO_HEIGHT = 225;
	private static final int MSG_UPLOAD_USER_ICON_SUCCESS = 0x140;
	private static final int MSG_UPLOAD_USER_ICON_ERROR = 0x141;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. Here that is the
	 * activity's thread, so messages from CreateHeardPic are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message message) {
			if (message.what == MSG_UPLOAD_USER_ICON_SUCCESS) {// 图片已保存，开始上传
				// The same path CreateHeardPic wrote the cropped JPEG to.
				final String file = GlobalVariable.getInstance().getTempCache() + "dataIMG" + ".jpg";
				// The looper recycles the message once this returns, before the upload ends.
				final Object photo = message.obj;
				UploadDialog dialog = new UploadDialog(getContext());
				dialog.setData(ApiConstant.HOST_API_URI, AddSpaceUploadTask.buildUploadUserParams("device"),UploadTask.buildUploadUserFiles(file));
				dialog.show();
				dialog.setOnEventListener(new UploadDialog.OnEventListener() {
					@Override
					public void result(int state, String result) {
						// Any status other than 200 is reported as an HTTP error, with the status
						// wrapped in a CommonError.
						if (state != 200) {
							GeneralUtils.buildGeneralHttpError(getContext(), null, new CommonError(0, null, state, null, null));
						} else {
							try {
								// The response is parsed by hand into a PageBean: status, msg and
								// data.photo. A missing data object gives null data.
								PageBean<String> data = new PageBean<String>();
								JSONObject jo = new JSONObject(result);
								data.setStatus(jo.optInt("status"));
								data.setErrorMsg(jo.optString("msg"));
								JSONObject jData = jo.optJSONObject("data");
								data.setData(jData == null ? null : jData.optString("photo"));
								if (GeneralUtils.checkResultHeadError(data)) {
									GeneralUtils.buildGeneralLogicError(getContext(), data);
								} else {
									Bitmap bmp = null;
									 // The in-memory cropped bitmap is preferred; the saved file
									 // is decoded only if the message carried no Bitmap.
									 if (photo instanceof Bitmap) {
										bmp = (Bitmap) photo;
									} else {
										bmp = BitmapTools.decodeFile(GlobalVariable.getInstance().getTempCache() + "dataIMG" + ".jpg");
									}
									// The placeholder uses CENTER; a real photo switches to
									// FIT_CENTER.
									imgHead.setScaleType(ImageView.ScaleType.FIT_CENTER);
									imgHead.setImageBitmap(bmp);
									Logger.i("--->UN 得到图片地址：" + data.getData());
									// The submit step sends this tag as the photo address.
									imgHead.setTag(data.getData());
								}
							} catch (Exception e) {
								// A malformed response leaves the image and tag as they were, and
								// the user is told.
								e.printStackTrace();
								UITools.ShowLogicErrorCustomToast(getContext(), "\n上传失败100302\n");
							}
						}
					}
				});
			} else if (message.what == MSG_UPLOAD_USER_ICON_ERROR) {// 上传失败
				// Sent when the cropped bitmap could not be written to the temp file.
				UITools.ShowLogicErrorCustomToast(getContext(), "\n上传失败100302\n");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_user_car, "新建车辆");
		initViews();
	}

	private void initViews() {
		imgHead = (ImageView) findViewById(R.id.add_usr_car_pic);
		imgHead.getLayoutParams().height = UITools.XH(241);
		// CENTER keeps the placeholder image at its own size until a photo replaces it.
		imgHead.setScaleType(ImageView.ScaleType.CENTER);
		imgHead.setOnClickListener(this);
		hintName = (HintEditWidgetType2) findViewById(R.id.add_usr_car_name);
		hintId = (HintEditWidgetType2) findViewById(R.id.add_usr_car_id);
		hintContact = (HintEditWidgetType2) findViewById(R.id.add_usr_car_contact);
		hintTel = (HintEditWidgetType2) findViewById(R.id.add_usr_car_tel);
		hintTel.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		hintName.setData("名称：", "输入车辆名称");
		hintId.setData("车牌号：", "输入车牌号");
		hintContact.setData("车主：", "输入车主");
		// Owner and phone are prefilled from the logged-in user but stay editable. The user must
		// be non-null here.
		User u = GlobalLogic.getInstance().getUser();
		hintContact.getEditText().setText(u.getRealName());
		hintTel.setData("电话：", "输入电话号码");
		hintTel.getEditText().setText(u.getTelephone());
		findViewById(R.id.add_usr_car_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_usr_car_pic:// 车辆照片

			SelectPicDialog dlg = new SelectPicDialog(getContext());
			dlg.show();

			break;
		case R.id.add_usr_car_done:// 完成
			// Checks run in order and the first failure shows a toast and returns. The phone must
			// also pass TextTools.isTel.
			if (TextUtils.isEmpty(hintName.getInputText())) {
				UITools.ShowLogicErrorCustomToast(getContext(), "请输入车辆名称");
				return;
			}
			if (TextUtils.isEmpty(hintId.getInputText())) {
				UITools.ShowLogicErrorCustomToast(getContext(), "请输入车牌号");
				return;
			}
			if (TextUtils.isEmpty(hintContact.getInputText())) {
				UITools.ShowLogicErrorCustomToast(getContext(), "请输入输入车主姓名");
				return;
			}
			if (TextUtils.isEmpty(hintTel.getInputText())) {
				UITools.ShowLogicErrorCustomToast(getContext(), "请输入联系电话");
				return;
			}
			if (!TextTools.isTel(hintTel.getInputText())) {
				UITools.ShowLogicErrorCustomToast(getContext(), "无效的联系电话");
				return;
			}
			showProgressDialog();
			// The photo is optional: with no tag, null is sent. The tag is only ever set from the
			// String in the upload response.
			GlobalApiTask.i().addUserCar(hintName.getInputText(), imgHead.getTag()==null?null:(String)imgHead.getTag(), hintId.getInputText(), hintContact.getInputText(), hintTel.getInputText(), mCallBack);
			
			break;
		}
	}
	
	/** ---车辆添加的回调
	 * 
	 */
	private AddUserCarTask.CallBack mCallBack=new AddUserCarTask.CallBack() {
		
		// Shared by every submit; it hides the progress dialog on both paths and closes the
		// activity only on success.
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
			hideProgressDialog();
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			} else {
				UITools.ShowSuccessCustomToast(getContext(),"\n新建成功\n");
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 203 is the one startPhotoZoom uses. For 201 and 203, a null intent means
		// nothing came back and nothing happens.
		switch (requestCode) {
		case 201:// 相册
			if (data != null) {
				startPhotoZoom(data.getData(), ZOOM_PHOTO_WIDTH,
						ZOOM_PHOTO_HEIGHT);
			}
			break;
		case 202:// 拍照
			// A cancelled capture starts no crop.
			if (resultCode == RESULT_CANCELED)
				return;
			// The capture result is read from the fixed temp path and cropped from there.
			File temp = new File(GlobalVariable.getInstance().getTempCache() + "dataIMG" + ".jpg");
			startPhotoZoom(Uri.fromFile(temp), ZOOM_PHOTO_WIDTH,
					ZOOM_PHOTO_HEIGHT);
			break;
		case 203:// 裁剪
			if (data != null)
				setPicToView(data);
			break;
		default:
			break;
		}
	}

	/**
	 * With "return-data" set, the crop activity returns the bitmap inline rather than as a file.
	 * With x=400 and y=225, both the aspect and the output are 400x225.
	 */
	private void startPhotoZoom(Uri uri, int x, int y) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", x);
		intent.putExtra("aspectY", y);
		intent.putExtra("outputX", x);
		intent.putExtra("outputY", y);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 203);
	}

	/**
	 * A missing extras bundle is ignored silently; a missing bitmap shows a crop-failure toast.
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap bmp = (Bitmap) bundle.getParcelable("data");
			if (bmp == null) {
				UITools.ShowLogicErrorCustomToast(getContext(), "裁剪失败［1003001］");
			} else {
				String filePath = GlobalVariable.getInstance().getTempCache() + "dataIMG" + ".jpg";
				// The JPEG is written off the UI thread; the upload starts only after the handler
				// gets the result.
				new CreateHeardPic(filePath, bmp).start();
			}
		}
	}

	/**
	 * Writes the bitmap to the path and reports back through mHandler. Success sends the bitmap in
	 * the message, and failure sends an empty error message.
	 */
	private class CreateHeardPic extends Thread {
		private String path;
		private Bitmap bmp;

		public CreateHeardPic(String path, Bitmap bmp) {
			this.path = path;
			this.bmp = bmp;
		}

		@Override
		public void run() {
			File f = new File(path);
			// Any earlier file at the path is removed before the new JPEG is written.
			if (f.exists()) {
				f.delete();
			}
			boolean flg = IOTools.writeBitmap2JPG(f, bmp);
			if (flg) {
				Message msg = new Message();
				msg.what = MSG_UPLOAD_USER_ICON_SUCCESS;
				msg.obj = bmp;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(MSG_UPLOAD_USER_ICON_ERROR);
			}
		}
	}

}
