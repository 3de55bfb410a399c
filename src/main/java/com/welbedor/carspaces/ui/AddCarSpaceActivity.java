/*
 * Collects a parking space's fields and saves it through GlobalApiTask, as a new space or as an
 * update of the UserSpaceInfo passed in. The building comes either from a list dialog or from a
 * map search returned to onActivityResult, and the spec from its own dialog. Each pick stores the
 * id that save checks. A photo goes from picker or camera through the system crop, a background
 * write to the temp dataIMG.jpg and an upload dialog, and then becomes a PicWidget in
 * layoutContent tagged with the server's photo name. save validates the form, joins those tags and
 * sends them, and the callback closes the screen on success.
 */
package com.welbedor.carspaces.ui;

import com.lansanix.core.ApiConstant;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.PoiItem;
import com.lansanix.bean.User;
import com.lansanix.bean.UserSpaceInfo;
import com.lansanix.bitmap.BitmapTools;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddSpaceTask;
import com.lansanix.core.task.AddSpaceUploadTask;
import com.lansanix.core.task.UploadTask;
import com.lansanix.domain.Place;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.SelectPOISpacePropertyDialog;
import com.welbedor.carspaces.ui.dialog.SelectPicDialog;
import com.welbedor.carspaces.ui.dialog.SelectSpaceNormDialog;
import com.welbedor.carspaces.ui.dialog.SelectSpacePropertyDialog;
import com.welbedor.carspaces.ui.dialog.UploadDialog;
import com.welbedor.carspaces.ui.widget.HintEditWidget;
import com.welbedor.carspaces.ui.widget.HintTextWidget;
import com.welbedor.carspaces.ui.widget.PicWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.TextTools;
import com.welbedor.utils.UITools;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * ---新建车位 / 编辑车位
 * <p>
 * Without the "data" extra a new space is created. With a UserSpaceInfo under "data" the form is
 * filled from it and saving updates that space (its parkid is sent).
 */
public class AddCarSpaceActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {
	/** 车位图片的高宽 */
	private static final int ZOOM_PHOTO_WIDTH = 400;
	/**
	 * 400 by 225 serves both as the crop aspect ratio and as the output size.
	 */
	private static final int ZOOM_PHOTO_HEIGHT = 225;
	/** Request code for SelectPOISpacePropertyDialog, which answers with result code 2001. */
	private static final int REQUEST_POI_PROPERTY = 204;
	/**
	 * Only this result code with a PoiItem under "data" is accepted; anything else, including a
	 * cancel, leaves the building unchanged.
	 */
	private static final int RESULT_POI_PROPERTY = 2001;

	/**
	 * Hidden once three photos are shown, and shown again when one is deleted.
	 */
	private View addPicView;
	/**
	 * Child 0 is addPicView and the rest are photo widgets, so the photo count is the child count
	 * minus one.
	 */
	private LinearLayout layoutContent;
	private HintTextWidget hintProperty, hintNorm;// 楼盘 规格
	private HintEditWidget hintId, hintPrice, hintTitle, hintContact, hintTel;// 编号 租金 标题 联系人 电话
	private EditText etDesc;

	/** The space being edited, or null for a new one. */
	private UserSpaceInfo spaceInfo;
	/**
	 * The building is either one of the list (buildId) or a place found on the map (buildPoi).
	 * Picking one clears the other.
	 */
	private String buildId;
	private PoiItem buildPoi;
	/**
	 * Spec id from SelectSpaceNormDialog or from the edited space; save refuses an empty one, and
	 * the spec name shown is never sent.
	 */
	private String pecId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any other type or a missing extra leaves spaceInfo null, which makes this a new space.
		Object obj = getIntent().getSerializableExtra("data");
		if (obj instanceof UserSpaceInfo) {
			spaceInfo = (UserSpaceInfo) obj;
		}
		setContentView(R.layout.ac_add_car_space, spaceInfo == null ? "新建车位" : "编辑车位");
		initViews();
		if (spaceInfo != null) {
			// Runs after initViews, so when editing, the stored contact and phone replace the
			// current user's.
			fillData(spaceInfo);
		}
	}

	private void initViews() {
		layoutContent = (LinearLayout) findViewById(R.id.car_space_pic_layout);
		addPicView = findViewById(R.id.car_space_add_pic);
		addPicView.setPadding(UITools.XW(35), UITools.XW(35), UITools.XW(35),
				UITools.XW(35));
		addPicView.getLayoutParams().width = UITools.XW(192);
		addPicView.getLayoutParams().height = UITools.XH(192);
		addPicView.setOnClickListener(this);

		hintProperty = (HintTextWidget) findViewById(R.id.car_space_property);
		hintProperty.setData("楼盘", "选择楼盘");
		hintProperty.setOnClickListener(this);
		hintNorm = (HintTextWidget) findViewById(R.id.car_space_norm);
		hintNorm.setData("规格", "选择规格");
		hintNorm.setOnClickListener(this);

		hintId = (HintEditWidget) findViewById(R.id.car_space_id);
		hintPrice = (HintEditWidget) findViewById(R.id.car_space_price);
		hintTitle = (HintEditWidget) findViewById(R.id.car_space_title);
		hintContact = (HintEditWidget) findViewById(R.id.car_space_contact);
		hintTel = (HintEditWidget) findViewById(R.id.car_space_tel);
		hintId.setData("编　号", "输入车位编号");
		hintPrice.setData("租　金", "元/小时");
		// Allows a decimal point; save parses the value as a float and rejects zero or less.
		hintPrice.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		hintTitle.setData("标　题", "输入标题");
		hintContact.setData("联系人", "输入联系人");
		hintTel.setData("手机号", "输入手机号码");
		// Digits only here; save still checks the format with TextTools.isTel.
		hintTel.setInputType(InputType.TYPE_CLASS_NUMBER);
		etDesc = (EditText) findViewById(R.id.car_space_desc);

		// A new space starts with the current user as the contact.
		User u = GlobalLogic.getInstance().getUser();
		if (u != null) {
			hintContact.setInputText(u.getRealName());
			hintTel.setInputText(u.getTelephone());
		}
		findViewById(R.id.car_space_done).setOnClickListener(this);
	}

	/**
	 * Fills the form with the space to edit. Its photos show from their URLs; each widget is
	 * tagged with the stored photo name, which is what the save sends back.
	 */
	private void fillData(UserSpaceInfo info) {
		// buildPoi stays null, so an edited space is saved with this buildId unless the user picks
		// a place on the map.
		buildId = info.getBuildId();
		pecId = info.getPecId();
		hintProperty.setInputText(info.getBuildName());
		hintNorm.setInputText(info.getPecName());
		hintId.setInputText(info.getStaNo());
		hintPrice.setInputText(info.getPrice());
		hintTitle.setInputText(info.getTitle());
		etDesc.setText(info.getDepict());
		hintContact.setInputText(info.getContactUser());
		hintTel.setInputText(info.getContactPhone());

		List<String> urls = info.getPhotos();
		List<String> names = info.getCachePhotos();
		if (urls != null) {
			// At most 3 photos; the add button is child 0.
			for (int i = 0; i < urls.size() && layoutContent.getChildCount() <= 3; i++) {
				PicWidget widget = new PicWidget(getContext());
				widget.asyncLoadImageUrl(urls.get(i), UITools.XW(192), UITools.XH(192));
				widget.setOnEventListener(picWidgetEventListener);
				// Names are matched to URLs by index: with three URLs and two names, the third
				// widget is tagged with its URL.
				widget.setTag(names != null && i < names.size() ? names.get(i) : urls.get(i));
				layoutContent.addView(widget);
			}
			// A child count above 3 means three photos plus the button, so no more can be added.
			if (layoutContent.getChildCount() > 3) {
				addPicView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_space_add_pic:// 车位照片
			SelectPicDialog selectDlg = new SelectPicDialog(getContext());
			selectDlg.show();
			break;
		case R.id.car_space_property:// 楼盘
			// A building in the list is picked through area and street; one that is not listed is
			// searched on the map.
			new AlertDialog.Builder(getContext()).setItems(
					new String[] { "从楼盘列表选择", "搜索其他楼盘" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								showPropertyDialog();
							} else {
								// The chosen place comes back in onActivityResult under
								// REQUEST_POI_PROPERTY.
								startActivityForResult(new Intent(getContext(),
										SelectPOISpacePropertyDialog.class),
										REQUEST_POI_PROPERTY);
							}
						}
					}).show();
			break;
		case R.id.car_space_norm:// 规格
			SelectSpaceNormDialog normDlg = new SelectSpaceNormDialog(getContext());
			normDlg.setOnEventListener(new SelectSpaceNormDialog.OnEventListener() {
				@Override
				public void onChange(Place p) {
					pecId = p.id;
					hintNorm.setInputText(p.name);
				}
			});
			normDlg.show();
			break;
		case R.id.car_space_done:// 完成
			save();
			break;
		}
	}

	private void showPropertyDialog() {
		SelectSpacePropertyDialog dlg = new SelectSpacePropertyDialog(getContext());
		dlg.setOnEventListener(new SelectSpacePropertyDialog.OnEventListener() {
			@Override
			public void onChange(Place area, Place street, Place property) {
				// area and street are not kept; only the building's id and name are used.
				buildId = property.id;
				buildPoi = null;
				hintProperty.setInputText(property.name);
			}
		});
		dlg.show();
	}

	private void save() {
		// Checks run in order and the first failure stops with a toast. The phone format is
		// checked last.
		if (TextUtils.isEmpty(buildId) && buildPoi == null) {
			UITools.ShowLogicErrorCustomToast(getContext(), "请选择楼盘");
			return;
		}
		if (TextUtils.isEmpty(pecId)) {
			UITools.ShowLogicErrorCustomToast(getContext(), "请选择车位规格");
			return;
		}
		if (TextUtils.isEmpty(hintId.getInputText())) {
			UITools.ShowLogicErrorCustomToast(getContext(), "请输入车位编号");
			return;
		}
		// Only the price is trimmed before it is checked and sent; the other fields go as typed.
		String price = hintPrice.getInputText().trim();
		if (TextUtils.isEmpty(price)) {
			UITools.ShowLogicErrorCustomToast(getContext(), "请输入租金");
			return;
		}
		try {
			// For example "12.5" passes, "0" and "-3" are rejected here, and "abc" throws and is
			// rejected below.
			if (Float.valueOf(price) <= 0) {
				UITools.ShowLogicErrorCustomToast(getContext(), "租金格式有误");
				return;
			}
		} catch (NumberFormatException e) {
			UITools.ShowLogicErrorCustomToast(getContext(), "租金格式有误");
			return;
		}
		if (TextUtils.isEmpty(hintTitle.getInputText())) {
			UITools.ShowLogicErrorCustomToast(getContext(), "请输入标题");
			return;
		}
		if (TextUtils.isEmpty(hintContact.getInputText())) {
			UITools.ShowLogicErrorCustomToast(getContext(), "请输入联系人");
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

		// Tags are joined with "|": widgets tagged "a" and "b" give "a|b|", and the trailing bar
		// is cut to give "a|b". With no photos the string is empty.
		StringBuffer photos = new StringBuffer();
		View cacheView;
		// 从1开始因为第0个是按钮，那个没有Tag的
		for (int i = 1; i < layoutContent.getChildCount(); i++) {
			cacheView = layoutContent.getChildAt(i);
			// A widget whose tag is not a String, such as one whose upload reply had no data
			// object, adds nothing.
			if (cacheView.getTag() instanceof String) {
				photos.append((String) cacheView.getTag()).append("|");
			}
		}
		if (photos.length() > 0) {
			photos.delete(photos.length() - 1, photos.length());
		}

		// An empty parkid creates a new space.
		String parkId = spaceInfo == null ? "" : spaceInfo.getParkId();
		// Both callbacks of mCallBack hide this dialog.
		showProgressDialog();
		// A listed building is sent by its buildId. A map place is sent instead as its address,
		// title, longitude and latitude, with the last two turned into strings.
		if (buildPoi == null) {
			GlobalApiTask.i().addSpace2Save(photos.toString(), buildId, pecId,
					hintId.getInputText(), price, hintTitle.getInputText(),
					etDesc.getText().toString(), hintContact.getInputText(),
					hintTel.getInputText(), parkId, mCallBack);
		} else {
			GlobalApiTask.i().addSpace2Save(photos.toString(), pecId,
					hintId.getInputText(), price, hintTitle.getInputText(),
					etDesc.getText().toString(), hintContact.getInputText(),
					hintTel.getInputText(), parkId, buildPoi.getAddress(),
					buildPoi.getTitle(), String.valueOf(buildPoi.getLongitude()),
					String.valueOf(buildPoi.getLatitude()), mCallBack);
		}
	}

	/** ---车位保存的回调
	 * 
	 */
	private AddSpaceTask.CallBack mCallBack = new AddSpaceTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<String> info) {
			hideProgressDialog();
			// A reply with an error head shows that error and keeps the screen open, so the user
			// can correct the form and save again.
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			} else {
				// The list screen reloads in onResume.
				UITools.ShowSuccessCustomToast(getContext(), "\n保存成功\n");
				finish();
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			// The form is left as filled, so saving can simply be tried again.
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 201 carries a picked image URI in data. 202 means the image is in the temp dataIMG.jpg,
		// and RESULT_CANCELED is a cancel. 203 is the crop started by startPhotoZoom.
		switch (requestCode) {
		case 201:// 相册
			// The resultCode is not checked here; a null data, as on a cancel, skips the crop.
			if (data != null) {
				startPhotoZoom(data.getData(), ZOOM_PHOTO_WIDTH,
						ZOOM_PHOTO_HEIGHT);
			}
			break;
		case 202:// 拍照
			if (resultCode != RESULT_CANCELED) {
				// The photo is read from the fixed temp file, which CreateHeardPic later
				// overwrites with the cropped JPEG.
				File temp = new File(GlobalVariable.getInstance()
						.getTempCache() + "dataIMG.jpg");
				startPhotoZoom(Uri.fromFile(temp), ZOOM_PHOTO_WIDTH,
						ZOOM_PHOTO_HEIGHT);
			}
			break;
		case 203:// 裁剪
			if (data != null) {
				setPicToView(data);
			}
			break;
		case REQUEST_POI_PROPERTY:// 地图上搜索的楼盘
			if (resultCode == RESULT_POI_PROPERTY && data != null
					&& data.getSerializableExtra("data") instanceof PoiItem) {
				buildPoi = (PoiItem) data.getSerializableExtra("data");
				// Clearing buildId makes save use the map-place call.
				buildId = null;
				hintProperty.setInputText(buildPoi.getTitle());
			}
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 */
	private void startPhotoZoom(Uri uri, int x, int y) {
		// With return-data the cropped bitmap comes back in the "data" extra, which setPicToView
		// reads.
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
		// With no extras the crop result is dropped without a message; a bundle without a bitmap
		// shows the error toast.
		if (extras != null) {
			Bitmap bmp = (Bitmap) extras.getParcelable("data");
			if (bmp == null) {
				UITools.ShowLogicErrorCustomToast(getContext(), "裁剪失败［1003001］");
			} else {
				String filePath = GlobalVariable.getInstance().getTempCache()
						+ "dataIMG.jpg";
				new CreateHeardPic(filePath, bmp).start();
			}
		}
	}

	/**
	 * Writes the cropped bitmap to the temp JPEG off the main thread, deleting any earlier file
	 * first. Success or failure goes to mHandler.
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
				// The result of the delete is not checked; only the return value of
				// writeBitmap2JPG decides which message is sent.
				f.delete();
			}
			boolean flg = IOTools.writeBitmap2JPG(f, bmp);
			if (flg) {
				Message msg = new Message();
				msg.what = MSG_UPLOAD_USER_ICON_SUCCESS;
				// The bitmap goes along so the handler can build the thumbnail without reading the
				// file back.
				msg.obj = bmp;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(MSG_UPLOAD_USER_ICON_ERROR);
			}
		}
	}

	private static final int MSG_UPLOAD_USER_ICON_SUCCESS = 336;
	private static final int MSG_UPLOAD_USER_ICON_ERROR = 337;
	/**
	 * Created on the main thread with the activity, so the upload dialog and the new photo widget
	 * are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message message) {
			if (message.what == MSG_UPLOAD_USER_ICON_SUCCESS) {
				// The looper recycles the message once this returns, before the upload ends.
				final Object photo = message.obj;
				String filePath = GlobalVariable.getInstance().getTempCache()
						+ "dataIMG.jpg";
				UploadDialog dlg = new UploadDialog(getContext());
				// Uploads the temp file just written by CreateHeardPic, using the params built for
				// "park".
				dlg.setData(ApiConstant.HOST_API_URI,
						AddSpaceUploadTask.buildUploadUserParams("park"),
						UploadTask.buildUploadUserFiles(filePath));
				dlg.show();
				dlg.setOnEventListener(new UploadDialog.OnEventListener() {
					@Override
					public void result(int code, String msg) {
						// Any code other than 200 is reported as an HTTP error. Otherwise the body
						// is read as JSON with status, msg and data.photo.
						if (code != 200) {
							// No ApiTaskInfo exists for this upload, so null is passed, along with
							// a CommonError that carries only the code.
							GeneralUtils.buildGeneralHttpError(getContext(),
									null, new CommonError(0, null, code, null, null));
						} else {
							try {
								PageBean<String> bean = new PageBean<String>();
								JSONObject jo = new JSONObject(msg);
								bean.setStatus(jo.optInt("status"));
								bean.setErrorMsg(jo.optString("msg"));
								JSONObject o = jo.optJSONObject("data");
								// A missing data object leaves the bean's data null; a data object
								// without photo gives an empty string.
								bean.setData(o != null ? o.optString("photo") : null);
								if (GeneralUtils.checkResultHeadError(bean)) {
									GeneralUtils.buildGeneralLogicError(getContext(), bean);
								} else {
									PicWidget widget = new PicWidget(getContext());
									if (photo instanceof Bitmap) {
										// Both width and height are passed XW(192) here, unlike
										// the XW and XH pair used for loaded photos.
										widget.setData(BitmapTools.createBitmap(
												(Bitmap) photo,
												UITools.XW(192), UITools.XW(192)));
									} else {
										widget.setData(GlobalVariable.getInstance()
												.getTempCache() + "dataIMG.jpg");
									}
									widget.setOnEventListener(picWidgetEventListener);
									layoutContent.addView(widget);
									// 子视图超过3个时隐藏添加图片的按钮
									if (layoutContent.getChildCount() > 3) {
										addPicView.setVisibility(View.GONE);
									}
									Logger.i("--->UN 得到图片地址：" + bean.getData());
									// This tag is what the save collects.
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
			// Removing the view also drops its tag from what save collects. With three photos, the
			// count goes from 4 to 3.
			layoutContent.removeView(v);
			// 子视图不超过3个时重新显示添加图片的按钮
			if (layoutContent.getChildCount() <= 3) {
				addPicView.setVisibility(View.VISIBLE);
			}
		}
	};
}
