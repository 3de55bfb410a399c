/*
 * Bottom dialog that lets the user either pick an image from the gallery or take a photo with the
 * camera. Each constructor stores the context and calls init, which inflates the layout and wires
 * the three buttons; show then sets that view as the content. Both choices dismiss the dialog and
 * start an activity for result on the hosting activity, so the caller's onActivityResult receives
 * the outcome.
 */
package com.welbedor.carspaces.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lansanix.logic.GlobalVariable;
import com.welbedor.carspaces.R;

import java.io.File;

/**
 * 选择图片来自相机还是来自文件夹
 */
public class SelectPicDialog extends AbsBottomDialog {
	
	
	/**
	 * Appended to the temp cache path to form the camera's output file.
	 */
	public static final String PIC_NAME = "dataIMG.jpg";
	
	private Context mContext;
	private View rootView;
	
	private TextView txtOk;
	private TextView txtNo;

	public SelectPicDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		init();
	}
	
	public SelectPicDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	public SelectPicDialog(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.dlg_upload_sdcard:
				dismiss();
				// Nothing starts when the context is not an Activity, since startActivityForResult
				// needs one. The gallery picker uses request code 201.
				if (mContext instanceof Activity) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);  
		            photoPickerIntent.setType("image/*");  
					((Activity) mContext).startActivityForResult(photoPickerIntent, 201);
				}
				break;
			case R.id.dlg_upload_camera:
				dismiss();
				if (mContext instanceof Activity) {
					// Uses camera request code 202. EXTRA_OUTPUT tells the camera to write its
					// image to the temp cache path plus PIC_NAME.
					Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(GlobalVariable.getInstance().getTempCache() + PIC_NAME)));
					((Activity) mContext).startActivityForResult(intent, 202);
				}
				break;
			case R.id.dlg_upload_cancel:
				dismiss();
				break;
			}
		}
	};

	private void init() {
		setCanceledOnTouchOutside(true);
		rootView = LayoutInflater.from(mContext).inflate(R.layout.dlg_upload_pic, null);
		rootView.findViewById(R.id.dlg_upload_sdcard).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.dlg_upload_camera).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.dlg_upload_cancel).setOnClickListener(mClickListener);

	}

	@Override
	public void show() {
		super.show();
		// The content view is set after super.show(), on every show.
		setContentView(rootView);
	}
}
