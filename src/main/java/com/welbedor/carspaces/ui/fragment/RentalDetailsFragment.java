/*
 * Shows a paged list of rental orders with pull-to-refresh and load-more. A bit-flag state records
 * which kind of load is running. onLoad fetches the first page for an initial load or a refresh,
 * and the page named by nextPage for load-more. The shared callback hands results to
 * refreshListUi, which replaces or appends rows or shows an empty-data widget; clearState then
 * ends the list's indicators and returns state to idle. Tapping a row opens RentalInfoActivity for
 * that rental.
 */
package com.welbedor.carspaces.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Rental;
import com.lansanix.bean.RentalList;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetRentalListTask;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.RentalInfoActivity;
import com.welbedor.carspaces.ui.view.listview.zrc.CustomListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcAbsListView;
import com.welbedor.carspaces.ui.widget.RentalItemView;
import com.welbedor.carspaces.ui.widget.error.TryEgainErrorWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;

public class RentalDetailsFragment extends AbsTitleFragment implements View.OnClickListener {

	private CustomListView refreshListView;

	private FrameLayout layContent;
	private TryEgainErrorWidget layoutError;

	/**
	 * Distinct bit values, combined with |= and tested with &. STATE_NULL means idle, and the
	 * list's refresh and loadMore start a load only from idle.
	 */
	private static final int STATE_NULL = 0;
	private static final int STATE_INIT = 1;
	private static final int STATE_REFRESH = 2;
	private static final int STATE_MORE = 4;

	/**
	 * Starting as STATE_INIT makes the first onLoad, in createView, show the progress dialog and
	 * fetch the first page.
	 */
	private int state = STATE_INIT;

	/**
	 * Page cursor taken from the last non-empty response. When it is empty, clearState turns
	 * load-more off.
	 */
	private String nextPage;

	// ////////////////////////////////////list配置///////////////////////////
	private CustomAdapter adapter;
	private GetRentalListTask.CallBack mRentalCallBack = new GetRentalListTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<RentalList> info) {
			hideProgressDialog();
			// A result-head error is handled like an empty result, so state is cleared and the
			// list's indicators end, and the error is then reported.
			if (GeneralUtils.checkResultHeadError(info)) {
				refreshListUi(null);
				GeneralUtils.buildGeneralLogicError(getActivity(), info);
				return;
			}
			refreshListUi(info.getData());
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			refreshListUi(null);
			GeneralUtils.buildGeneralHttpError(getActivity(), taskInfo, error);

		}
	};

	/**
	 * A fixed label that ignores any value passed to setTitle. AbsTabFragment reads it for the tab
	 * title.
	 */
	@Override
	public String getTitle() {
		return "出租订单";
	}

	@Override
	protected void createView() {

		layContent = new FrameLayout(getActivity());
		refreshListView = new CustomListView(getActivity());
		layContent.addView(refreshListView);

		setContent(layContent);

		// //////////////////列表适配器配置//////////////////////
		adapter = new CustomAdapter();
		refreshListView.setAdapter(adapter);

		refreshListView.setOnEventListener(new CustomListView.OnEventListener() {

			@Override
			public void refresh() {
				if (state == STATE_NULL) {
					state |= STATE_REFRESH;
					onLoad();
				}
			}

			@Override
			public void loadMore() {
				if (state == STATE_NULL) {
					state |= STATE_MORE;
					onLoad();
				}

			}
		});

		onLoad();

	}

	private void onLoad() {
		// A null page argument asks for the first page. Init and refresh both fetch from the
		// start, but only an initial load shows the progress dialog.
		if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH) {
			if ((state & STATE_INIT) == STATE_INIT) {
				showProgressDialog();
			}
			GlobalApiTask.i().getRentalList(null, mRentalCallBack);

		}
		// Load-more continues from the cursor saved by the previous successful page.
		if ((state & STATE_MORE) == STATE_MORE) {
			GlobalApiTask.i().getRentalList(nextPage, mRentalCallBack);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.err_none_list_data:
			// Tapping the empty-data widget reruns the initial load, progress dialog included.
			// This path does not check for idle first.
			state |= STATE_INIT;
			onLoad();
			break;
		}
	}

	/**
	 * Created once, on first use. It is added at index 1, after the list at index 0, so the
	 * FrameLayout draws it over the list.
	 */
	private TryEgainErrorWidget buildErrorLayout() {
		if (layoutError == null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutError = new TryEgainErrorWidget(getActivity());
			layoutError.setOnClickListener(this);
			layContent.addView(layoutError, 1, lp);
		}

		return layoutError;
	}

	private void refreshListUi(RentalList info) {
		if (info == null || info.getRentals() == null || info.getRentals().size() == 0) {

			// Only an initial load shows the empty message and clears the rows. An empty refresh
			// or load-more keeps the rows already shown.
			if ((state & STATE_INIT) == STATE_INIT) {
				// 初始化状态下显示无数据的提示
				buildErrorLayout().setId(R.id.err_none_list_data);
				buildErrorLayout().setVisibility(View.VISIBLE);
				buildErrorLayout().setErrorMsg("暂无数据，请点击刷新！");
				adapter.setItems(null);
			}
			clearState();
			return;
		}

		// nextPage changes only on a non-empty result, so an empty reply keeps the old cursor.
		nextPage = info.getNextVal();
		if (layoutError != null && layoutError.getVisibility() == View.VISIBLE) {
			layoutError.setVisibility(View.GONE);
		}

		// Init and refresh replace the rows; load-more appends to them.
		if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH) {
			adapter.setItems(info.getRentals());
		}
		if ((state & STATE_MORE) == STATE_MORE) {
			adapter.addItems(info.getRentals());
		}

		clearState();
	}

	private void clearState() {
		if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH) {
			refreshListView.setRefreshSuccess();
		}
		if ((state & STATE_MORE) == STATE_MORE) {
			refreshListView.setLoadMoreSuccess();
		}

		// A page whose next value is empty marks the end, so load-more is stopped; otherwise it is
		// turned back on.
		if (TextUtils.isEmpty(nextPage)) {
			Logger.i("--->UN 内容已经看光.");
			refreshListView.stopLoadMore();
		} else {
			refreshListView.startLoadMore();
		}
		// Back to idle, which lets the list's refresh and loadMore start the next request.
		state = STATE_NULL;

	}

	public class CustomAdapter extends BaseAdapter implements View.OnClickListener {

		private List<Rental> items = new ArrayList<Rental>();
		/**
		 * One params object shared by every row, fixing each row's height at UITools.XH(224).
		 */
		private final ZrcAbsListView.LayoutParams lp = new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UITools.XH(224));

		public void setItems(List<Rental> list) {
			if (list == null || list.size() == 0) {
				items.clear();
				notifyDataSetChanged();
				return;
			}

			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}

		public void addItems(List<Rental> list) {
			if (list == null || list.size() == 0) {
				return;
			}
			items.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RentalItemView itemView;

			if (convertView == null) {
				// Rows use the mContext stored in onCreateView. The click listener is set only on
				// a new row, since a recycled row keeps it.
				itemView = new RentalItemView(mContext);
				itemView.setLayoutParams(lp);
				itemView.setOnClickListener(this);
			} else {
				itemView = (RentalItemView) convertView;
			}
			// A recycled row is rebound to the rental at this position.
			itemView.setData(items.get(position));
			return itemView;
		}

		@Override
		public void onClick(View v) {
			Logger.i("--->UN 点击一个item！！");
			if (v instanceof RentalItemView) {
				RentalItemView itemView = (RentalItemView) v;
				Rental rental = itemView.getRental();
				Intent intent = new Intent(mContext, RentalInfoActivity.class);
				// Passing the rental as an extra compiles only if Rental is Parcelable or
				// Serializable.
				intent.putExtra("data", rental);
				mContext.startActivity(intent);
			}

		}

	}

}
