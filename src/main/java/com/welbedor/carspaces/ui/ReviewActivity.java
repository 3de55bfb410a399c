/*
 * Shows the item being reviewed (photo, title and hourly price from intent extras) and collects a
 * star rating, a text review and an anonymity choice. A text watcher keeps a remaining-characters
 * counter in step with the input box. On done, the input is checked in a fixed order and, if
 * valid, sent through GlobalApiTask.review with the order id and type read in onCreate. The
 * callback hides the progress dialog and either reports an error or thanks the user and finishes.
 */
package com.welbedor.carspaces.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.ReviewTask;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

public class ReviewActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {

	/**
	 * Possible values for the EXTRA_TYPE extra; the received type is passed to the review request
	 * unchanged.
	 */
	public static final String TYPE_PARK = "park";// 停车场
	public static final String TYPE_USER = "member";

	public static final String EXTRA_ID = "id";
	public static final String EXTRA_PHOTO = "photo";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_PRICE = "price";
	public static final String EXTRA_TYPE = "type";

	private String orderId;
	private String type;

	private EditText etInput;
	private TextView txtNum;
	private CheckBox checkBox;
	private RatingBar ratingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here, before the views exist; both are sent as they are, null included if the
		// caller leaves the extras out.
		orderId = this.getIntent().getStringExtra(EXTRA_ID);
		type = this.getIntent().getStringExtra(EXTRA_TYPE);

		this.setContentView(R.layout.ac_review, "评价");
		initViews();
	}

	private void initViews() {
		AsyncLoaderIamgeView imgPic = (AsyncLoaderIamgeView) this
				.findViewById(R.id.review_pic);
		imgPic.setImageResource(R.drawable.ic_default_bitmap);
		// Width and height both use the horizontal scale, so the picture stays square at 192
		// scaled units, matching the size requested from the loader.
		imgPic.getLayoutParams().width = UITools.XW(192);
		imgPic.getLayoutParams().height = UITools.XW(192);
		imgPic.load(this.getIntent().getStringExtra(EXTRA_PHOTO),
				UITools.XW(192), UITools.XW(192));

		TextView txtTitle = (TextView) this.findViewById(R.id.review_title);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
		txtTitle.setText(this.getIntent().getStringExtra(EXTRA_TITLE));

		TextView txtPirce = (TextView) this.findViewById(R.id.review_price);
		txtPirce.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
		// The price extra is inserted as text without any number formatting.
		txtPirce.setText(String.format("%s元/小时", this.getIntent()
				.getStringExtra(EXTRA_PRICE)));

		ratingBar = (RatingBar) this.findViewById(R.id.review_input_rating_bar);
		etInput = (EditText) this.findViewById(R.id.review_input_content);
		txtNum = (TextView) this.findViewById(R.id.review_input_content_num);

		checkBox = (CheckBox) this.findViewById(R.id.review_checkbox);

		checkBox.getLayoutParams().width = UITools.XW(119);
		checkBox.getLayoutParams().height = UITools.XW(54);

		etInput.addTextChangedListener(new TextWatcher() {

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
				// Shows how many of 200 characters remain, never below zero: 150 typed gives 50,
				// and 230 typed gives 0.
				txtNum.setText(String.format("%d字", s.length() >= 200 ? 0
						: 200 - s.length()));
			}
		});

		this.findViewById(R.id.review_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.review_done:
			// The checks run in order: empty text, fewer than 10 characters, then a zero rating;
			// the first failure shows its toast and stops. Example: 9 characters with 5 stars is
			// rejected for length before the rating is looked at.
			if (TextUtils.isEmpty(this.etInput.getText())) {
				UITools.ShowLogicErrorCustomToast(this.getContext(),
						"请输入评价内容，最少评论10字");
				return;
			} else if (etInput.getText().length() < 10) {
				UITools.ShowLogicErrorCustomToast(this.getContext(),
						"评价内容太短，最少评论10字");
				return;
			} else if (ratingBar.getRating() == 0) {
				UITools.ShowLogicErrorCustomToast(this.getContext(),
						"请输入您的评分,好评请给5颗星哟");
				return;
			}

			// The float rating is sent as text, so 4 stars goes out as "4.0" and three and a half
			// stars as "3.5".
			float score = ratingBar.getRating();
			// Anonymity travels as the string flag "1" when checked and "0" otherwise.
			String isAnonymity = checkBox.isChecked() ? "1" : "0";

			showProgressDialog();
			GlobalApiTask.i().review(orderId, type, String.valueOf(score),
					isAnonymity, etInput.getText().toString(),
					new ReviewTask.CallBack() {

						@Override
						public void onSuccess(ApiTaskInfo taskInfo,
								PageBean<?> info) {
							ReviewActivity.this.hideProgressDialog();

							if (GeneralUtils.checkResultHeadError(info)) {
								GeneralUtils.buildGeneralLogicError(
										ReviewActivity.this.getContext(), info);
							} else {
								UITools.ShowSuccessCustomToast(
										ReviewActivity.this.getContext(),
										"\n感谢您的评价\n");
								finish();
							}
						}

						@Override
						public void onError(ApiTaskInfo taskInfo,
								CommonError error) {
							ReviewActivity.this.hideProgressDialog();
							GeneralUtils.buildGeneralHttpError(
									ReviewActivity.this.getContext(), taskInfo,
									error);
						}
					});
			break;
		}
	}
}
