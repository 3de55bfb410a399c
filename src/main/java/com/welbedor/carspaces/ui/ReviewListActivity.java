/*
 * Shows a paged list of reviews for the id in the launching intent, with pull-to-refresh and
 * load-more on a CustomListView. A bit-flag state records which kind of load is running. onResume
 * and the error widget's click set the init bit, the list's listeners set refresh or more only
 * when idle, and onLoad picks the request from those bits. Replies go through mCallBack, which
 * ignores all but the latest task id. refreshListUi then replaces or appends adapter items, and
 * clearState ends the list's loading indicators and resets the state to idle. An empty or failed
 * first load shows a tap-to-retry error layer over the list.
 */
package com.welbedor.carspaces.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Review;
import com.lansanix.bean.ReviewList;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetReviewListTask;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.listview.zrc.CustomListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcAbsListView;
import com.welbedor.carspaces.ui.widget.ReviewItemView;
import com.welbedor.carspaces.ui.widget.error.TryEgainErrorWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;

public class ReviewListActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_ID = "id";

	/**
	 * The flags are distinct bits so they can be combined with |= and tested with &; STATE_NULL
	 * means no load is in flight.
	 */
	private static final int STATE_NULL = 0x00;
	private static final int STATE_INIT = 0x01;
	private static final int STATE_REFRESH = 0x02;
	private static final int STATE_MORE = 0x04;

	/**
	 * Starts with the init bit, which onResume sets again, so the first load shows the progress
	 * dialog.
	 */
	private int state = STATE_INIT;
	private String dataSpaceId;
	/**
	 * Server cursor for the next page; an empty or null value means there are no more pages.
	 */
	private String nextPage;
	/**
	 * Id of the most recent list request; callbacks carrying any other id are dropped.
	 */
	private int listTaskId;
	private FrameLayout layContent;
	private CustomListView refreshListView;
	private TryEgainErrorWidget layoutError;
	private CustomAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dataSpaceId = this.getIntent().getStringExtra(EXTRA_ID);
		// The FrameLayout holds the list at index 0 and, once it is created, the error widget at
		// index 1 on top of it.
		layContent = new FrameLayout(this.getContext());
		refreshListView = new CustomListView(this.getContext());
		refreshListView.setBackgroundColor(Color.WHITE);
		layContent.addView(refreshListView);

		this.setContentView(layContent, getIntent().getStringExtra(EXTRA_TITLE));

		adapter = new CustomAdapter();
		refreshListView.setAdapter(adapter);
		refreshListView
				.setOnEventListener(new CustomListView.OnEventListener() {// 设定下拉监听事件

							@Override
							public void refresh() {
								// Pull gestures are ignored while any load is running, so a
								// refresh or load-more can't start on top of another load.
								if (state == STATE_NULL) {
									state |= STATE_REFRESH;
									ReviewListActivity.this.onLoad();
								}
							}

							@Override
							public void loadMore() {
								if (state == STATE_NULL) {
									state |= STATE_MORE;
									ReviewListActivity.this.onLoad();
								}
							}
						});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the screen reloads from the first page with the progress dialog, not
		// only the first visit.
		state |= STATE_INIT;
		onLoad();
	}

	private void onLoad() {
		// Init and refresh both fetch the first page with a null cursor. Only init shows the
		// progress dialog. A first page asked for while more is loading replaces that request:
		// only the reply to the last request sent is used.
		if ((state & STATE_INIT) == STATE_INIT
				|| (state & STATE_REFRESH) == STATE_REFRESH) {// 初始化或者刷新
			if ((state & STATE_INIT) == STATE_INIT) {
				this.showProgressDialog();
			}
			listTaskId = GlobalApiTask.i().getReviewList(null, dataSpaceId, mCallBack);
		} else if ((state & STATE_MORE) == STATE_MORE) { // 加载更多
			listTaskId = GlobalApiTask.i().getReviewList(nextPage, dataSpaceId, mCallBack);
		}
	}

	// 异步请求回调...
	private GetReviewListTask.CallBack mCallBack = new GetReviewListTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<ReviewList> info) {
			// A stale reply is dropped here so it can't overwrite newer data or reset the state
			// before the current request finishes.
			if (taskInfo.getTaskId() != listTaskId) return;
			ReviewListActivity.this.hideProgressDialog();

			if (GeneralUtils.checkResultHeadError(info)) {
				// Passing null sends failures through the same empty-result handling, which also
				// clears the state.
				ReviewListActivity.this.refreshListUi(null);
				GeneralUtils.buildGeneralLogicError(
						ReviewListActivity.this.getContext(), info);
			} else {
				ReviewListActivity.this.refreshListUi(info.getData());
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			if (taskInfo.getTaskId() != listTaskId) return;
			ReviewListActivity.this.hideProgressDialog();
			ReviewListActivity.this.refreshListUi(null);
			GeneralUtils.buildGeneralHttpError(
					ReviewListActivity.this.getContext(), taskInfo, error);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.err_none_list_data:
			// Tapping the error layer reloads as an init, so the progress dialog shows again.
			state |= STATE_INIT;
			onLoad();
			break;
		}
	}

	/**
	 * Creates the error widget once and inserts it above the list; later calls return the same
	 * instance.
	 */
	private TryEgainErrorWidget buildErrorLayout() {
		if (null == layoutError) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			layoutError = new TryEgainErrorWidget(this.getContext());
			layoutError.setOnClickListener(this);
			layContent.addView(layoutError, 1, lp);
		}
		return layoutError;
	}

	private void refreshListUi(ReviewList info) {
		if (info == null || info.getReviews() == null
				|| info.getReviews().size() == 0) { // 错误
			// Only an initial load shows the empty/error layer and empties the list; an empty
			// refresh or load-more keeps the items already shown.
			if ((state & STATE_INIT) == STATE_INIT) {
				buildErrorLayout().setId(R.id.err_none_list_data);
				buildErrorLayout().setVisibility(View.VISIBLE);
				buildErrorLayout().setErrorMsg("暂无评论信息,点击刷新!");
				adapter.setItems(null);
			}
			clearState();
			return;
		} else {// 正确
			if (null != layoutError && layoutError.getVisibility() == View.VISIBLE) {
				layoutError.setVisibility(View.GONE);
			}
		}

		nextPage = info.getNextVal();

		// Init or refresh replaces all items and load-more appends to them; when both the init and
		// more bits are set, init wins and the list is replaced.
		if ((state & STATE_INIT) == STATE_INIT
				|| (state & STATE_REFRESH) == STATE_REFRESH) {// 初始化或者刷新
			adapter.setItems(info.getReviews());
		} else if ((state & STATE_MORE) == STATE_MORE) { // 加载更多
			adapter.addItems(info.getReviews());
		}
		clearState();
	}

	private void clearState() {
		if ((state & STATE_INIT) == STATE_INIT
				|| (state & STATE_REFRESH) == STATE_REFRESH) {// 初始化或者刷新
			// 停止刷新状态
			refreshListView.setRefreshSuccess();
		}

		if ((state & STATE_MORE) == STATE_MORE) { // 加载更多
			// 停止刷新状态
			refreshListView.setLoadMoreSuccess();
		}
		
		// After each load the load-more footer is switched on or off from the cursor, so a last
		// page with an empty next value stops further load-more calls.
		if (TextUtils.isEmpty(nextPage)) {
			Logger.i("--->UN 内容已经看光.");
			refreshListView.stopLoadMore();
		} else {
			refreshListView.startLoadMore();
		}
		// Back to idle, so the list's refresh and loadMore listeners are accepted again.
		state = STATE_NULL;
	}

	public class CustomAdapter extends BaseAdapter {

		private List<Review> items = new ArrayList<Review>();
		/**
		 * One layout params object, 150 scaled units high, is shared by every new row.
		 */
		private final ZrcAbsListView.LayoutParams lp = new ZrcAbsListView.LayoutParams(
				ZrcAbsListView.LayoutParams.MATCH_PARENT, UITools.XH(150));

		/**
		 * Null or empty clears the list; otherwise the adapter's own list is refilled with the
		 * given elements, so later changes to the caller's list don't reach it.
		 */
		public void setItems(List<Review> list) {
			if (list == null || list.size() == 0) {
				items.clear();
				notifyDataSetChanged();
				return;
			}

			items.clear();
			items.addAll(list);

			notifyDataSetChanged();
		}

		public void addItems(List<Review> list) {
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
		public Review getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReviewItemView v = null;

			// A recycled view is cast back to ReviewItemView and rebound, which holds because
			// every row is created here as that type.
			if (null == convertView) {
				v = new ReviewItemView(ReviewListActivity.this.getContext());
				v.setLayoutParams(lp);
			} else {
				v = (ReviewItemView) convertView;
			}

			v.setData(items.get(position));

			return v;
		}
	}

}
