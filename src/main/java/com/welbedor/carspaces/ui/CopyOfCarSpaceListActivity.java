/*
 * Shows a paged list of car spaces for one property, under three list headers: a photo carousel
 * with an intro link, a count line and a sort bar. The `state` bitmask records which kind of load
 * is pending. Resume, pull-to-refresh, load-more, a sort choice, the filter dialog and a retry
 * click each set a bit and call `onLoad`, which sends one request and keeps its id. The callback
 * drops replies whose id is not the latest and passes the rest to `refreshListUi`. That method
 * fills the headers and the adapter, then `clearState` ends the list indicators, turns load-more
 * on or off by the `nextPage` cursor and returns to `STATE_NULL`.
 */
package com.welbedor.carspaces.ui;

import static android.util.TypedValue.COMPLEX_UNIT_PX;
import static com.welbedor.utils.UITools.XH;
import static com.welbedor.utils.UITools.XW;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.CarSpace;
import com.lansanix.bean.Carousel;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.SpaceList;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetCarSpaceListTask;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.SelectFilterSpaceDialog;
import com.welbedor.carspaces.ui.view.listview.zrc.CustomListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcAbsListView;
import com.welbedor.carspaces.ui.widget.CarSpaceItemView;
import com.welbedor.carspaces.ui.widget.SingleTextGroup;
import com.welbedor.carspaces.ui.widget.carouse.CarouselWidget;
import com.welbedor.utils.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CopyOfCarSpaceListActivity extends AbsBaseTitleActivity implements View.OnClickListener {
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TITLE = "title";
	/**
	 * The bits can combine: a sort choice made while a load-more is pending gives `STATE_INIT |
	 * STATE_MORE` (5). `onLoad` and `refreshListUi` test INIT first, so 5 is handled as a
	 * first-page load that replaces the rows.
	 */
	private static final int STATE_NULL = 0;
	private static final int STATE_INIT = 1 << 0;
	private static final int STATE_REFRESH = 1 << 1;
	private static final int STATE_MORE = 1 << 2;

	/**
	 * Starts at INIT, so the first `onResume` loads page one and shows the progress dialog.
	 */
	private int state = STATE_INIT;

	private CustomListView refreshListView;
	private CarsAdapter adapter;
	private CarouselWidget carouselWidget;
	private TextView txtNumber;
	private TextView txtForward;
	private FrameLayout layContent;

	/**
	 * `nextPage` is the paging cursor sent on load-more. An empty value makes `clearState` stop
	 * load-more.
	 */
	private String propertyId, propertyName, nextPage;
	private String order;
	/**
	 * Id of the last request sent. Both callbacks ignore replies carrying any other id.
	 */
	private int listTaskId;
	private SingleTextGroup laycoutFilter;
	private SelectFilterSpaceDialog filterDialog;

	/**
	 * Taken from the last reply that had data and handed to `PropertyInfoActivity`. They are null
	 * before any reply and after a failed one.
	 */
	private String cacheTitle, cachePpyUrl, cacheBuildUrl;

	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		propertyId = getIntent().getStringExtra(EXTRA_ID);
		propertyName = getIntent().getStringExtra(EXTRA_TITLE);
		setContentView(R.layout.ac_car_space_list, propertyName);
		initViews();
	}

	private void initViews() {
		// The title button shares this activity's `onClick`, where its id opens the filter dialog.
		buildCustomTextView4Title(R.id.car_space_filter_btn, "筛选　 ", this);
		layContent = (FrameLayout) findViewById(R.id.space_list_lay_content);
		refreshListView = (CustomListView) findViewById(R.id.space_list);
		adapter = new CarsAdapter();
		refreshListView.setAdapter(adapter);

		carouselWidget = new CarouselWidget(getContext());
		// The intro bar is 86 high and sits at the bottom of the carousel. The carousel header
		// itself is later made 400 high.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XH(86));
		lp.gravity = Gravity.BOTTOM;
		txtForward = new TextView(getContext());
		txtForward.setId(R.id.forward_property_and_space_info);
		txtForward.setText("楼盘及物业介绍");
		txtForward.setGravity(Gravity.CENTER);
		txtForward.setTextColor(Color.WHITE);
		txtForward.setBackgroundColor(0x44000000);
		txtForward.setTextSize(COMPLEX_UNIT_PX, XH(33));
		Drawable d = getResources().getDrawable(R.drawable.property_right_arrow);
		d.setBounds(0, 0, XW(31), XH(31));
		d.getBounds().offset(-XW(100), 0);
		txtForward.setCompoundDrawables(null, null, d, null);
		carouselWidget.addView(txtForward, lp);
		txtForward.setOnClickListener(this);
		// Passing false makes the carousel header unselectable in the list.
		refreshListView.addHeaderView(carouselWidget, null, false);
		carouselWidget.setLayoutParams(new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XH(400)));

		txtNumber = new TextView(getContext());
		txtNumber.setId(R.id.forward_property_and_space_info);
		txtNumber.setPadding(XW(20), XH(20), XW(20), XH(20));
		txtNumber.setText(propertyName);
		txtNumber.setTextColor(Color.BLACK);
		txtNumber.setBackgroundColor(Color.WHITE);
		txtNumber.setTextSize(COMPLEX_UNIT_PX, XH(33));
		refreshListView.addHeaderView(txtNumber);
		laycoutFilter = new SingleTextGroup(getContext());
		laycoutFilter.setData("价格", "时间", "评论");
		refreshListView.addHeaderView(laycoutFilter);
		laycoutFilter.setOnEventListener(singleListener);
		refreshListView.setOnEventListener(refreshEventListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onLoad();
	}

	/**
	 * Filter values come from the dialog only if it has been opened. A start or end time of 0
	 * counts as unset and is sent as null. Other times are formatted as "HH:mm" in the device's
	 * default time zone.
	 */
	private void onLoad() {
		String pectId = null;
		if (filterDialog != null && filterDialog.getDataNorm() != null) {
			pectId = filterDialog.getDataNorm().id;
		}
		String startTime = null;
		if (filterDialog != null && filterDialog.getDataStartTime() != 0) {
			startTime = new SimpleDateFormat("HH:mm").format(new Date(filterDialog.getDataStartTime()));
		}
		String endTime = null;
		if (filterDialog != null && filterDialog.getDataEndTime() != 0) {
			endTime = new SimpleDateFormat("HH:mm").format(new Date(filterDialog.getDataEndTime()));
		}
		// Only a pending bit sends a request, so once clearState has reset the state to
		// STATE_NULL, the onLoad from a later onResume sends nothing. INIT and REFRESH both start
		// again from the first page with a null cursor, and only INIT shows the progress dialog.
		// A first page asked for while more is loading replaces that request: only the reply to
		// the last request sent is used.
		if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH) {
			if ((state & STATE_INIT) == STATE_INIT) {
				showProgressDialog();
			}
			listTaskId = GlobalApiTask.i().getCarSpaceList(propertyId, null, pectId, startTime, endTime, order, spaceCallBack);
		} else if ((state & STATE_MORE) == STATE_MORE) {
			listTaskId = GlobalApiTask.i().getCarSpaceList(propertyId, nextPage, pectId, startTime, endTime, order, spaceCallBack);
		}
	}

	/**
	 * Applying the filter drops the chosen sort order, resets the sort bar and reloads page one
	 * with the progress dialog.
	 */
	private SelectFilterSpaceDialog.OnEventListener filterEventListener = new SelectFilterSpaceDialog.OnEventListener() {

		@Override
		public void onRefresh() {
			order = null;
			laycoutFilter.clearState();
			state = state | STATE_INIT;
			onLoad();
		}
	};

	private GetCarSpaceListTask.CallBack spaceCallBack = new GetCarSpaceListTask.CallBack() {
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<SpaceList> info) {
			// Stale replies return before `hideProgressDialog`, so the dialog stays up until the
			// latest request answers.
			if (taskInfo.getTaskId() != listTaskId) return;
			hideProgressDialog();
			// An error flagged in the result header is shown to the user. The page is then handled
			// like a network failure: headers cleared and state reset.
			if (GeneralUtils.checkResultHeadError(info)) {
				refreshListUi(null);
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			} else {
				refreshListUi(info.getData());
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			if (taskInfo.getTaskId() != listTaskId) return;
			hideProgressDialog();
			refreshListUi(null);
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};

	private CustomListView.OnEventListener refreshEventListener = new CustomListView.OnEventListener() {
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
	};

	/**
	 * Each photo URL becomes one carousel page, and the pager is 354 high. With no photos the
	 * pager height is set to 0, while the 86-high intro bar keeps its place.
	 */
	private void refreshListUi(SpaceList info) {
		if (info != null && info.getPhotoList() != null && info.getPhotoList().size() > 0) {
			List<Carousel> carousels = new ArrayList<Carousel>();
			for (String photo : info.getPhotoList()) {
				Carousel carousel = new Carousel(null, photo, 0, null);
				carousels.add(carousel);
			}
			carouselWidget.setData(carousels);
			carouselWidget.setViewPagerSize(ViewGroup.LayoutParams.MATCH_PARENT, XH(354));
		} else {
			carouselWidget.setData(null);
			carouselWidget.setViewPagerSize(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		if (info == null) {
			cacheTitle = cachePpyUrl = cacheBuildUrl = null;
		} else {
			// The count line reads as the property name, then the free-space number in red. For a
			// name "A" and a park count of 3, it shows "A空车位(3)个" with 3 in red.
			txtNumber.setText(Html.fromHtml(String.format("%s空车位(<font color='#ff0000'>%d</font>)个", propertyName, info.getParkNum())));
			cacheTitle = info.getName();
			cachePpyUrl = info.getPropertyUrl();
			cacheBuildUrl = info.getInfoUrl();
		}
		// nextPage is only taken from a page that has spaces, so an empty refresh or load-more
		// keeps the previous cursor. An empty result clears the list and the cursor only on INIT,
		// so an empty refresh leaves the old rows on screen.
		if (info != null && info.getSpaces() != null && info.getSpaces().size() != 0) {
			nextPage = info.getNextVal();
			// First-page loads (INIT or REFRESH) replace the rows, and load-more appends to them.
			if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH) {
				adapter.setItems(info.getSpaces());
			} else if ((state & STATE_MORE) == STATE_MORE) {
				adapter.addItems(info.getSpaces());
			}
			clearState();
		} else {
			if ((state & STATE_INIT) == STATE_INIT) {
				adapter.setItems(null);
				nextPage = null;
			}
			clearState();
		}
	}

	/**
	 * Ends whichever indicator matches the pending bits. It then enables load-more only while a
	 * cursor remains, and marks the list idle so that new gestures are accepted.
	 */
	private void clearState() {
		if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH) {
			refreshListView.setRefreshSuccess();
		}
		if ((state & STATE_MORE) == STATE_MORE) {
			refreshListView.setLoadMoreSuccess();
		}
		if(TextUtils.isEmpty(nextPage)){
			Logger.i("--->UN 内容已经看光.");
			refreshListView.stopLoadMore();
		}else{
			refreshListView.startLoadMore();
		}
		state = STATE_NULL;
	}

	private SingleTextGroup.OnEventListener singleListener = new SingleTextGroup.OnEventListener() {
		@Override
		public void onSelect(int position, boolean isSelect) {
			Logger.i("--->UN 当前选中第：" + position + ", 状态：" + isSelect);
			StringBuffer sb = new StringBuffer();
			switch (position) {
			case 0:
				sb.append("price");
				break;
			case 1:
				sb.append("time");
				break;
			case 2:
				sb.append("score");
				break;
			}
			if (isSelect) {
				sb.append("|desc");
			} else {
				sb.append("|asc");
			}
			order = sb.toString();
			// Any sort change reloads from page one with the progress dialog, whatever load is
			// pending.
			state = state | STATE_INIT;
			onLoad();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forward_property_and_space_info:
			Intent intent = new Intent(getContext(), PropertyInfoActivity.class);
			// The cached values may be null if no reply with data has arrived yet.
			intent.putExtra("title", cacheTitle);
			intent.putExtra("url_ppy", cachePpyUrl);
			intent.putExtra("url_build", cacheBuildUrl);
			startActivity(intent);
			break;
		case R.id.car_space_filter_btn:
			if (filterDialog == null) {
				filterDialog = new SelectFilterSpaceDialog(getContext());
				filterDialog.setOnEventListener(filterEventListener);
			}
			filterDialog.show();
			break;
		case R.id.err_none_list_data:
			// This id starts a first-page load with the progress dialog, just as on first entry.
			state |= STATE_INIT;
			onLoad();
			break;
		}
	}

	/**
	 * Holds its own list. `setItems` and `addItems` copy the elements in, so the caller's list can
	 * change later without affecting the rows.
	 */
	public class CarsAdapter extends BaseAdapter implements View.OnClickListener {
		private List<CarSpace> items = new ArrayList<CarSpace>();
		private final ZrcAbsListView.LayoutParams lp = new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XH(224));

		public void setItems(List<CarSpace> items) {
			// A null or empty list clears every row.
			if (items == null || items.size() == 0) {
				this.items.clear();
				notifyDataSetChanged();
			} else {
				this.items.clear();
				this.items.addAll(items);
				notifyDataSetChanged();
			}
		}

		public void addItems(List<CarSpace> items) {
			// A null or empty list changes nothing and sends no change notification.
			if (items == null || items.size() == 0) {
			} else {
				this.items.addAll(items);
				notifyDataSetChanged();
			}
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CarSpaceItemView itemView;
			// New rows get the shared 224-high layout params and the adapter as click listener
			// once. Recycled rows already have both and only have their data reset and rebound.
			if (convertView == null) {
				itemView = new CarSpaceItemView(getContext());
				itemView.setOnClickListener(this);
				itemView.setLayoutParams(lp);
			} else {
				itemView = (CarSpaceItemView) convertView;
				itemView.clearCacheData();
			}
			itemView.setData(items.get(position));
			return itemView;
		}

		@Override
		public void onClick(View v) {
			// Opens the detail screen with the tapped row's space id, title and photo, plus this
			// screen's property name.
			if (v instanceof CarSpaceItemView) {
				CarSpaceItemView item = (CarSpaceItemView) v;
				CarSpace carSpace = item.getCarSpace();
				Intent intent = new Intent(getContext(), CarSpaceInfoActivity.class);
				intent.putExtra("id", carSpace.getParkid());
				intent.putExtra("space_title", carSpace.getTitle());
				intent.putExtra("pro_title", propertyName);
				intent.putExtra("photo", carSpace.getPhotourl());
				startActivity(intent);
			}
		}
	}
}
