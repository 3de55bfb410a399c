/*
 * Shows the user's messages in a pull-to-refresh list and loads them page by page through a shared
 * API task. The `state` bit flags record which kind of load is in flight: initial, refresh or
 * more. The list's refresh and load-more events start a load only when `state` is STATE_NULL.
 * `onLoad` picks the request from those flags, and the callback hands the page to `refreshListUi`.
 * That method replaces or appends adapter items, or shows the error layout when the initial load
 * is empty. `clearState` then closes the list's indicators, turns load-more on or off from
 * `nextPage` and resets `state`; tapping the error layout sets STATE_INIT again to retry.
 */
package com.welbedor.carspaces.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.Message;
import com.lansanix.bean.MessageList;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetUserMessageListTask;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.listview.zrc.CustomListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcAbsListView;
import com.welbedor.carspaces.ui.widget.UserMessageItemView;
import com.welbedor.carspaces.ui.widget.error.TryEgainErrorWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;

public class UserMessageActivity extends AbsBaseTitleActivity implements View.OnClickListener {

	/**
	 * Bit flags combined in `state`; each is a distinct power of two so it can be tested with a
	 * mask, and STATE_NULL means no load is pending.
	 */
	private final static int STATE_NULL	= 0x00;
	private final static int STATE_INIT	= 0x01;
	private final static int STATE_REFRESH = 0x02;
	private final static int STATE_MORE	= 0x04;

	private FrameLayout layContent;
	private CustomListView refreshListView;
	private CustomAdapter adapter;
	private TryEgainErrorWidget layoutError;

	/**
	 * Starting as STATE_INIT makes the first `onLoad` from `onCreate` show the progress dialog and
	 * fetch the first page.
	 */
	private int state = STATE_INIT;
	
	/**
	 * Page cursor taken from each response and passed back on load-more; when it is null or empty,
	 * `clearState` turns load-more off.
	 */
	private String nextPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layContent = new FrameLayout(getContext());
		FrameLayout.LayoutParams layContentParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layContentParams.setMargins(UITools.XW(24), 0, UITools.XW(30), UITools.XW(24));

		refreshListView = new CustomListView(getContext());
		// Empty ColorDrawables hide the divider and selector, while the divider height still
		// spaces items by XH(40).
		refreshListView.setDivider(new ColorDrawable());
		refreshListView.setVerticalScrollBarEnabled(false);
		refreshListView.setFirstTopOffset(UITools.XH(40));
		refreshListView.setSelector(new ColorDrawable());
		refreshListView.setDividerHeight(UITools.XH(40));
		refreshListView.setBackgroundResource(R.drawable.msg_v_line);
		// The list goes in at index 0, so the error layout inserted later at index 1 draws above
		// it.
		layContent.addView(refreshListView, layContentParams);
		setContentView(layContent, "我的消息");

		adapter = new CustomAdapter();
		refreshListView.setAdapter(adapter);
		// Events are ignored while a load is pending, which keeps refresh and load-more from
		// overlapping; the flag is set before `onLoad` because `onLoad` reads it.
		refreshListView.setOnEventListener(new CustomListView.OnEventListener() {
			@Override
			public void refresh() {
				if (state == STATE_NULL) {
					state = state | STATE_REFRESH;
					onLoad();
				}
			}

			@Override
			public void loadMore() {
				if (state == STATE_NULL) {
					state = state | STATE_MORE;
					onLoad();
				}
			}
		});

		onLoad();
	}

	/**
	 * INIT or REFRESH fetch the first page with a null cursor, and MORE passes `nextPage`. Only
	 * INIT shows the progress dialog, so pull-to-refresh relies on the list's own indicator.
	 */
	private void onLoad() {

		if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH) {
			if ((state & STATE_INIT) == STATE_INIT)
				showProgressDialog();
			GlobalApiTask.i().getUserMessageList(null,mMessageCallBack);
		}

		if ((state & STATE_MORE) == STATE_MORE) {
			GlobalApiTask.i().getUserMessageList(nextPage,mMessageCallBack);
		}
	}

	/**
	 * Every outcome reaches `refreshListUi` so that `state` is cleared and the list indicators are
	 * reset. Logic and network errors pass null there, then show their error.
	 */
	private GetUserMessageListTask.CallBack mMessageCallBack = new GetUserMessageListTask.CallBack() {
		@Override
		public void onSuccess(ApiTaskInfo taskInfo,
				PageBean<MessageList> info) {
			hideProgressDialog();
			if (GeneralUtils.checkResultHeadError(info)) {
				refreshListUi(null);
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			} else {
				refreshListUi(info.getData());
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			refreshListUi(null);
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The error layout gets this id in `refreshListUi`; ORing in STATE_INIT makes `onLoad`
			// refetch the first page with the dialog.
			case R.id.err_none_list_data:
				state |= STATE_INIT;
				onLoad();
				break;
		}
	}

	/**
	 * Created once and reused, so `refreshListUi` can call this several times in a row on the same
	 * widget.
	 */
	private TryEgainErrorWidget buildErrorLayout() {
		if (layoutError == null) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layoutError = new TryEgainErrorWidget(getContext());
			layoutError.setOnClickListener(this);
			layContent.addView(layoutError, 1, layoutParams);
		}
		return layoutError;
	}

	/**
	 * A null or empty page swaps the list for the error layout only during the initial load. After
	 * a refresh or load-more the current items stay; for example, a load-more with zero messages
	 * and an empty next value keeps the list and stops load-more.
	 */
	private void refreshListUi(MessageList info) {

		if (info == null || info.getMessages() == null || info.getMessages().size() == 0) {

			if ((state & STATE_INIT) == STATE_INIT) {
				buildErrorLayout().setId(R.id.err_none_list_data);
				buildErrorLayout().setVisibility(View.VISIBLE);
				buildErrorLayout().setErrorMsg("暂时没有消息!");
				refreshListView.setVisibility(View.GONE);
				adapter.setItems(null);
			}

			// An empty page's cursor is taken too; without one, load-more ends.
			if (info != null)
				nextPage = info.getNextVal();
			clearState();
			return;
		}

		// A non-empty page makes the list visible again, for instance after a retry from the error
		// layout.
		if (layoutError != null && layoutError.getVisibility() == View.VISIBLE)
			layoutError.setVisibility(View.GONE);
		if (refreshListView != null && refreshListView.getVisibility() != View.VISIBLE)
			refreshListView.setVisibility(View.VISIBLE);

		nextPage = info.getNextVal();

		// A first-page load replaces the items, while load-more appends them.
		if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH) {
			adapter.setItems(info.getMessages());
		}

		if ((state & STATE_MORE) == STATE_MORE) {
			adapter.addItems(info.getMessages());
		}

		clearState();
	}

	/**
	 * Must run after every response, because list events are ignored until `state` is back to
	 * STATE_NULL.
	 */
	private void clearState() {

		if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH) {
			refreshListView.setRefreshSuccess();
		}
		if ((state & STATE_MORE) == STATE_MORE) {
			refreshListView.setLoadMoreSuccess();
		}
		if (TextUtils.isEmpty(nextPage)) {
			Logger.i("--->UN 内容已经看光.");
			refreshListView.stopLoadMore();
		} else {
			refreshListView.startLoadMore();
		}

		state = STATE_NULL;
	}

	/**
	 * Keeps its own list: `setItems` replaces its contents, `addItems` appends, and both notify
	 * the list.
	 */
	public class CustomAdapter extends BaseAdapter {

		private List<Message> items = new ArrayList<Message>();
		private final ZrcAbsListView.LayoutParams lp = new ZrcAbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		/**
		 * 设置数据
		 * 
		 * @param list
		 */
		public void setItems(List<Message> list) {
			if (list == null || list.size() == 0) {
				items.clear();
				notifyDataSetChanged();
				return;
			}
			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * 添加数据
		 * 
		 * @param list
		 */
		public void addItems(List<Message> list) {
			// When there is nothing to append, it skips the notify as well.
			if (list == null || list.size() == 0)
				return;
			items.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Message getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled views are cast straight to UserMessageItemView, which holds because the adapter
		 * creates no other view type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserMessageItemView itemView = null;
			if (convertView == null) {
				itemView = new UserMessageItemView(getContext());
				itemView.setLayoutParams(lp);
			} else {
				itemView = (UserMessageItemView) convertView;
			}
			itemView.setData(items.get(position));
			return itemView;
		}
	}
}
