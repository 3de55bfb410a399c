/*
 * Lets the user submit a complaint or product suggestion with a description, a contact number, a
 * type and uploaded photos. For photos, onActivityResult sends a picked or captured image to the
 * system crop action (203). setPicToView takes the returned bitmap, and CreateHeardPic writes it
 * to the shared temp JPG on a worker thread. mHandler then, on the main thread, uploads that file
 * through UploadDialog and, on a good reply, adds a PicWidget tagged with the server photo path.
 * On submit, onClick checks the inputs and joins the String-tagged children with '|' into the
 * photos argument of the complaint request.
 */
package com.welbedor.carspaces.ui;

import com.lansanix.core.ApiConstant;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bitmap.BitmapTools;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddSpaceUploadTask;
import com.lansanix.core.task.PutComplanintListTask;
import com.lansanix.core.task.UploadTask;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.SelectComplaintTypeDialog;
import com.welbedor.carspaces.ui.dialog.SelectPicDialog;
import com.welbedor.carspaces.ui.dialog.UploadDialog;
import com.welbedor.carspaces.ui.widget.HintTextWidget;
import com.welbedor.carspaces.ui.widget.PicWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.TextTools;
import com.welbedor.utils.UITools;

import java.io.File;

import org.json.JSONObject;

/**
 * 
 * 
 * Description:投诉举报
 * 
 */
public class ComplaintActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {
	/** 空间图片的高宽 */
	private static final int ZOOM_PHOTO_WIDTH = 400;
	/**
	 * Used as both the aspect ratio and the output size in startPhotoZoom, so crops come back at
	 * 400 by 225.
	 */
	private static final int ZOOM_PHOTO_HEIGHT = 225;

	private View addPicView;
	private EditText etDesc;
	private TextView txtNum;
	private EditText etTel;
	/**
	 * Its child count drives addPicView: the button hides when the count exceeds 3 and shows again
	 * at 3 or fewer.
	 */
	private LinearLayout layoutContent;

	/**
	 * Its view tag holds the chosen complaint type as an Integer; it stays null until a type is
	 * picked, which submit treats as type 1.
	 */
	private HintTextWidget hintType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_complaint, "投诉举报");
		initViews();
	}

	private void initViews() {
		layoutContent = (LinearLayout) findViewById(R.id.complaint_pic_layout);
		addPicView = findViewById(R.id.complaint_add_pic);
		addPicView.setPadding(UITools.XW(35), UITools.XW(35), UITools.XW(35),
				UITools.XW(35));
		addPicView.getLayoutParams().width = UITools.XW(192);
		addPicView.getLayoutParams().height = UITools.XH(192);
		addPicView.setOnClickListener(this);

		etDesc = (EditText) findViewById(R.id.complaint_desc);
		txtNum = (TextView) findViewById(R.id.complaint_input_num);

		hintType = (HintTextWidget) findViewById(R.id.complaint_type);
		hintType.setData("投诉类型", "产品建议");
		hintType.setOnClickListener(this);

		etTel = (EditText) findViewById(R.id.complaint_tel);
		etTel.setInputType(InputType.TYPE_CLASS_NUMBER);
		etTel.setPadding(UITools.XW(40), UITools.XH(29), UITools.XW(40),
				UITools.XH(29));
		etTel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		// 监听输入
		etDesc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left out of 200, floored at 0: 150 characters show 50字, and
				// 230 show 0字.
				txtNum.setText(String
						.format("%d字",
								s.length() >= 200 ? 0 : (200 - (s.length()))));
			}
		});
		findViewById(R.id.complaint_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complaint_type:
			SelectComplaintTypeDialog dlg = new SelectComplaintTypeDialog(
					getContext());
			dlg.setOnEventListener(new SelectComplaintTypeDialog.OnEventListener() {
				@Override
				public void onSelect(int type, String desc) {
					hintType.setInputText(desc);
					// Stored as an autoboxed Integer, which the submit branch casts back.
					hintType.setTag(type);
				}
			});
			dlg.show();
			break;
		case R.id.complaint_add_pic:
			SelectPicDialog selectDlg = new SelectPicDialog(getContext());
			selectDlg.show();
			break;
		case R.id.complaint_done:
			// Checks run in order and stop at the first failure: empty description, then empty
			// phone, then TextTools.isTel.
			if (TextUtils.isEmpty(etDesc.getText())) {
				UITools.ShowLogicErrorCustomToast(getContext(), "\n请输入您举报的内容或产品建议\n");
				return;
			}
			String tel = etTel.getText().toString();
			if (TextUtils.isEmpty(tel)) {
				UITools.ShowLogicErrorCustomToast(getContext(), "\n请输入您的联系方式\n");
				return;
			}
			if (!TextTools.isTel(tel)) {
				UITools.ShowLogicErrorCustomToast(getContext(), "\n请输入有效的手机号码\n");
				return;
			}
			int type;
			if (hintType.getTag() == null) {
				type = 1;
			} else {
				type = (Integer) hintType.getTag();
			}

			StringBuffer photos = new StringBuffer();
			View cacheView;
			// 从1开始因为第0个是按钮，那个没有Tag的
			for (int i = 1; i < layoutContent.getChildCount(); i++) {
				cacheView = layoutContent.getChildAt(i);
				// Only children with a String tag count, so a PicWidget whose tag is not yet set
				// is skipped.
				if (cacheView.getTag() instanceof String) {
					photos.append((String) cacheView.getTag()).append("|");
				}
			}
			// Drops the trailing '|': tags a and b give a|b, and no photos give an empty string.
			if (photos.length() > 0) {
				photos.delete(photos.length() - 1, photos.length());
			}

			showProgressDialog();
			GlobalApiTask
					.i()
					.putComplaint(String.valueOf(type), tel,
							photos.toString(), etDesc.getText().toString(),
							new PutComplanintListTask.CallBack() {
								@Override
								public void onSuccess(ApiTaskInfo taskInfo,
										PageBean<?> info) {
									hideProgressDialog();
									if (GeneralUtils.checkResultHeadError(info)) {
										GeneralUtils
												.buildGeneralLogicError(
														getContext(), info);
									} else {
										UITools.ShowSuccessCustomToast(
												getContext(), "提交成功");
										// The screen closes only on success; on any error the
										// entered input stays for another try.
										finish();
									}
								}

								@Override
								public void onError(ApiTaskInfo taskInfo,
										CommonError error) {
									hideProgressDialog();
									GeneralUtils.buildGeneralHttpError(
											getContext(), taskInfo, error);
								}
							});
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		// 201 carries a picked image URI in data. 202 means the image is in the temp dataIMG.jpg,
		// and RESULT_CANCELED is a cancel. 203 is the crop started by startPhotoZoom.
		switch (requestCode) {
		case 201:
			if (data != null) {
				startPhotoZoom(data.getData(), ZOOM_PHOTO_WIDTH,
						ZOOM_PHOTO_HEIGHT);
			}
			break;
		case 202:
			if (resultCode != RESULT_CANCELED) {
				File temp = new File(GlobalVariable.getInstance()
						.getTempCache() + "dataIMG.jpg");
				startPhotoZoom(Uri.fromFile(temp), ZOOM_PHOTO_WIDTH,
						ZOOM_PHOTO_HEIGHT);
			}
			break;
		case 203:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 */
	private void startPhotoZoom(Uri uri, int x, int y) {
		// Needs an app that handles the com.android.camera.action.CROP action; with return-data
		// set to true, the cropped bitmap returns as the data extra read in setPicToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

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
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The bitmap the crop sends back through return-data; when it is missing, an error
			// toast is shown and nothing is saved.
			Bitmap bmp = (Bitmap) extras.getParcelable("data");
			if (bmp == null) {
				UITools.ShowLogicErrorCustomToast(getContext(), "裁剪失败［1003001］");
			} else {
				// Same temp path that the camera capture uses, so each crop overwrites the
				// previous image file.
				String filePath = GlobalVariable.getInstance().getTempCache()
						+ "dataIMG.jpg";
				CreateHeardPic thread = new CreateHeardPic(filePath, bmp);
				thread.start();
			}

		}
	}

	/**
	 * Writes the bitmap as a JPG on a worker thread, deleting any existing file first, then
	 * reports to mHandler: the success message carries the bitmap, and the error message carries
	 * nothing.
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
			if (f.exists()) {
				f.delete();
			}
			boolean flg = IOTools.writeBitmap2JPG(f, bmp);
			if (flg) {
				Message msg = new Message();
				msg.what = MSG_UPLOAD_USER_ICON_SUCCESS;
				msg.obj = bmp;
				// mHandler is created with the activity on the main thread, so the result is
				// handled there and may touch views.
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(MSG_UPLOAD_USER_ICON_ERROR);
			}
		}
	}

	/**
	 * Message codes shared between CreateHeardPic and mHandler.
	 */
	private static final int MSG_UPLOAD_USER_ICON_SUCCESS = 336;
	private static final int MSG_UPLOAD_USER_ICON_ERROR = 337;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == MSG_UPLOAD_USER_ICON_SUCCESS) {
				// The looper recycles the message once this returns, before the upload ends.
				final Object photo = message.obj;
				String filePath = GlobalVariable.getInstance().getTempCache()
						+ "dataIMG.jpg";
				UploadDialog dlg = new UploadDialog(getContext());

				// Uploads the file at the temp path rather than the bitmap; the success message is
				// sent only after the JPG write returns true.
				dlg.setData(ApiConstant.HOST_API_URI,
						AddSpaceUploadTask.buildUploadUserParams("park"),
						UploadTask.buildUploadUserFiles(filePath));
				dlg.show();
				dlg.setOnEventListener(new UploadDialog.OnEventListener() {
					@Override
					public void result(int code, String msg) {
						// A non-200 code is shown as an HTTP error built from that code.
						if (code != 200) {
							GeneralUtils.buildGeneralHttpError(getContext(),
									null, new CommonError(0, null, code, null, null));
						} else {
							PageBean<String> bean;
							try {
								bean = new PageBean<String>();
								// In the reply JSON, status and msg fill the header checked below,
								// and data.photo becomes the server path; a missing data object
								// leaves the path null.
								JSONObject jo = new JSONObject(msg);
								bean.setStatus(jo.optInt("status"));
								bean.setErrorMsg(jo.optString("msg"));
								JSONObject o = jo.optJSONObject("data");
								bean.setData(o != null ? o.optString("photo")
										: null);
								if (GeneralUtils.checkResultHeadError(bean)) {
									GeneralUtils.buildGeneralLogicError(getContext(), bean);
								} else {
									PicWidget widget = new PicWidget(
											getContext());
									// The thumbnail is scaled from the in-memory bitmap to
									// UITools.XW(192) on both sides, the same values given to the
									// add button; the temp-file fallback applies only if obj is
									// not a Bitmap.
									if (photo instanceof Bitmap) {
										widget.setData(BitmapTools
												.createBitmap((Bitmap) photo,
														UITools.XW(192),
														UITools.XW(192)));
									} else {
										widget.setData(GlobalVariable.getInstance()
												.getTempCache()
												+ "dataIMG.jpg");
									}

									widget.setOnEventListener(picWidgetEventListener);
									// 添加
									layoutContent.addView(widget);
									// 子视图超过3个时隐藏添加图片的按钮
									if (layoutContent.getChildCount() > 3) {
										addPicView.setVisibility(View.GONE);
									}

									Logger.i("--->UN 得到图片地址："
											+ bean.getData());
									// The tag is set after the widget is added; submit reads these
									// tags as the photo list.
									widget.setTag(bean.getData());
								}
							} catch (Exception e) {
								// On a parse failure no widget is added, and the user is told.
								e.printStackTrace();
								UITools.ShowLogicErrorCustomToast(getContext(),
										"\n上传失败100302\n");
							}
						}
					}
				});
			} else if (message.what == MSG_UPLOAD_USER_ICON_ERROR) {
				UITools.ShowLogicErrorCustomToast(getContext(),
						"\n上传失败100302\n");
			}
		}
	};

	private PicWidget.EventListener picWidgetEventListener = new PicWidget.EventListener() {
		@Override
		public void delete(View v) {
			// Removing a widget also drops its tag from the next submission.
			layoutContent.removeView(v);
			// 子视图不超过3个时重新显示添加图片的按钮
			if (layoutContent.getChildCount() <= 3) {
				addPicView.setVisibility(View.VISIBLE);
			}
		}
	};
}
