/*
 * Side menu that shows the current user's name, avatar and rating, plus entries that open account
 * screens. Each onResume requests a user-info refresh. The callback updates the session in
 * GlobalLogic and posts a message, and the handler then redraws the header and clears the isRuning
 * flag. A click starts the matching activity, sends logged-out users to login for account-only
 * entries, and then may notify an optional OnEventListener.
 */
package com.welbedor.carspaces.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetUserInfoTask;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.ComplaintActivity;
import com.welbedor.carspaces.ui.LoginActivity;
import com.welbedor.carspaces.ui.SettingActivity;
import com.welbedor.carspaces.ui.UserActivity;
import com.welbedor.carspaces.ui.UserBalanceActivity;
import com.welbedor.carspaces.ui.UserBankCardListActivity;
import com.welbedor.carspaces.ui.UserBillsActivity;
import com.welbedor.carspaces.ui.UserCarListActivity;
import com.welbedor.carspaces.ui.UserCarSpaceListActivity;
import com.welbedor.carspaces.ui.UserMessageActivity;
import com.welbedor.carspaces.ui.view.CircleIamgeView;
import com.welbedor.utils.UITools;

public class AppMenuFragment extends AbsFragment implements View.OnClickListener {

	private TextView txtName;
	private TextView txtBalance;
	private RatingBar ratingGrade;
	private CircleIamgeView imgIcon;
	private View loginErrView;
	private View rootView;
	private OnEventListener mOnEventListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.menu_navi_list, null);
		View view = rootView.findViewById(R.id.menu_content_user);
		// Heights and widths go through UITools.XH/XW from fixed reference numbers, so the menu
		// scales with the screen.
		view.getLayoutParams().height = UITools.XH(173);
		view.setOnClickListener(this);

		loginErrView = rootView.findViewById(R.id.user_info_login_err);
		loginErrView.setOnClickListener(this);
		imgIcon = (CircleIamgeView) rootView.findViewById(R.id.menu_user_icon);
		// The default head image shows until refreshUserStateUi either loads the user's picture or
		// resets to this image.
		imgIcon.setImageResource(R.drawable.ic_user_head);
		imgIcon.getLayoutParams().width = UITools.XW(133);
		imgIcon.getLayoutParams().height = UITools.XW(133);
		txtName = (TextView) rootView.findViewById(R.id.menu_user_name);
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(40));
		ratingGrade = (RatingBar) rootView.findViewById(R.id.menu_user_grade);
		txtBalance = (TextView) rootView.findViewById(R.id.menu_user_balance);
		txtBalance.getLayoutParams().height = UITools.XH(97);
		txtBalance.setOnClickListener(this);

		view = rootView.findViewById(R.id.menu_user_bank_card);
		view.getLayoutParams().height = UITools.XH(97);
		view.setOnClickListener(this);

		view = rootView.findViewById(R.id.menu_user_bills);
		view.getLayoutParams().height = UITools.XH(97);
		view.setOnClickListener(this);

		view = rootView.findViewById(R.id.menu_user_spaces);
		view.getLayoutParams().height = UITools.XH(97);
		view.setOnClickListener(this);

		view = rootView.findViewById(R.id.menu_user_cars);
		view.getLayoutParams().height = UITools.XH(97);
		view.setOnClickListener(this);

		view = rootView.findViewById(R.id.menu_user_messages);
		view.getLayoutParams().height = UITools.XH(97);
		view.setOnClickListener(this);

		view = rootView.findViewById(R.id.menu_complaint);
		view.getLayoutParams().height = UITools.XH(97);
		view.setOnClickListener(this);
		view = rootView.findViewById(R.id.menu_setting);
		view.getLayoutParams().height = UITools.XH(97);
		view.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updataUserState();
	}

	/**
	 * Guards against overlapping refreshes. It is set when a request starts and cleared only in
	 * mHandler after the header is redrawn, so a resume during a pending request sends no second
	 * request.
	 */
	boolean isRuning = false;

	public void updataUserState() {
		if (!isRuning) {
			isRuning = true;
			// mUserState receives the result; its handler message drives the redraw.
			GlobalApiTask.i().refreshUserInfo(mUserState);
		}
	}

	/**
	 * Success with status 0, a failing status and an HTTP error each send message 0x11. The flag
	 * is therefore released and the header redrawn from whatever GlobalLogic now holds.
	 */
	GetUserInfoTask.CallBack mUserState = new GetUserInfoTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<User> info) {
			Logger.e("---->UN 刷新用户状态：" + info.toString());
			// A non-zero status is treated as a lost session, so the user is logged out and the
			// header switches to its logged-out form.
			if (info.getStatus() != 0) {
				Logger.e("---->UN 刷新用户失败!" + info.getErrorMsg());
				GlobalLogic.getInstance().logout();
				mHandler.sendEmptyMessage(0x11);

			} else {
				if (info.getData() != null) {
					// The fresh user object gets the current session id before login stores it, so
					// the refreshed user keeps the existing session.
					info.getData().setSeesionId(GlobalLogic.getInstance().getSessonId());
				}
				GlobalLogic.getInstance().login(info.getData());
				mHandler.sendEmptyMessage(0x11);

			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			Logger.e("---->UN 刷新用户失败,http 错误！" + error.getHttpCode());
			mHandler.sendEmptyMessage(0x11);

		}
	};
	/**
	 * The redraw runs through a Handler on the looper of the thread that created the fragment. The
	 * message's what value is never checked.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			refreshUserStateUi();
			isRuning = false;
		};
	};

	private void refreshUserStateUi() {
		if (GlobalLogic.getInstance().isLogin()) {
			if (loginErrView.getVisibility() == View.VISIBLE) {
				loginErrView.setVisibility(View.GONE);
			}
			ratingGrade.setVisibility(View.VISIBLE);
			User u = GlobalLogic.getInstance().getUser();
			if (u != null) {
				// The displayed name comes from GlobalLogic.getRelativeName(), not from a field of
				// u.
				txtName.setText(GlobalLogic.getInstance().getRelativeName());
				imgIcon.load(u.getHeadImg(), UITools.XW(128), UITools.XW(128));
				// The score is halved for the rating bar; a score of 7 shows as 3.5.
				ratingGrade.setRating(u.getScore() / 2f);
			}
		} else {
			// Logged out: show the login prompt, hide the rating and reset the avatar to the
			// default image.
			if (loginErrView.getVisibility() != View.VISIBLE) {
				loginErrView.setVisibility(View.VISIBLE);
			}
			txtName.setText("未登陆");
			ratingGrade.setVisibility(View.GONE);
			imgIcon.setImageResource(R.drawable.ic_user_head);
		}

	}

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	@Override
	public void onClick(View v) {
		// Every case returns at once if the activity is finishing, and that return also skips the
		// OnEventListener call below.
		switch (v.getId()) {
		case R.id.menu_content_user:
			if (UITools.isContextFinish(getActivity())) {
				return;
			}
			startActivity(new Intent(getActivity(), UserActivity.class));
			break;
		case R.id.user_info_login_err:
			if (UITools.isContextFinish(getActivity())) {
				return;
			}
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		case R.id.menu_user_balance:
			if (UITools.isContextFinish(getActivity())) {
				return;
			}
			// Account-only entries send a logged-out user to login and return, so the listener is
			// not notified for that click.
			if (!GlobalLogic.getInstance().isLogin()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), UserBalanceActivity.class));
			break;
		case R.id.menu_user_bills:
			if (UITools.isContextFinish(getActivity())) {
				return;
			}
			if (!GlobalLogic.getInstance().isLogin()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), UserBillsActivity.class));
			break;
		case R.id.menu_user_bank_card:
			if (UITools.isContextFinish(getActivity())) {
				return;
			}
			if (!GlobalLogic.getInstance().isLogin()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), UserBankCardListActivity.class));
			break;
		case R.id.menu_user_spaces:
			if (UITools.isContextFinish(getActivity())) {
				return;
			}
			if (!GlobalLogic.getInstance().isLogin()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), UserCarSpaceListActivity.class));
			break;
		case R.id.menu_user_messages:
			if (UITools.isContextFinish(getActivity())) {
				return;
			}
			if (!GlobalLogic.getInstance().isLogin()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), UserMessageActivity.class));
			break;
		case R.id.menu_user_cars:
			if (UITools.isContextFinish(getActivity())) {
				return;
			}
			if (!GlobalLogic.getInstance().isLogin()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), UserCarListActivity.class));
			break;

		case R.id.menu_complaint:
			if (UITools.isContextFinish(getActivity())) {
				return;
			}
			startActivity(new Intent(getActivity(), ComplaintActivity.class));
			break;

		case R.id.menu_setting:
			if (UITools.isContextFinish(getActivity())) {
				return;
			}
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;

		}

		// Reached after a case's break, or when the id matches no case; any early return above
		// skips it.
		if (mOnEventListener != null) {
			mOnEventListener.changePage(v);
		}
	}

	/**
	 * Receives the clicked view after any menu click that did not return early.
	 */
	public static interface OnEventListener {

		public void changePage(View v);

	}

}
