/*
 * Shows a property's bookable parking spaces as a paged, refreshable list with three header views:
 * a photo carousel with a link bar over it, a summary line with the free-space count, and a
 * three-option sort bar. Each resume, sort tap or filter-dialog refresh calls onRefreshLoad. That
 * call builds an optional spec id and HH:mm times from the filter dialog, adds the current order
 * string, and requests the list. spaceCallBack hands the response to refreshUi, which fills the
 * headers, caches the intro title and URLs, and passes the spaces to the list base class. nextPage
 * keeps the cursor for the next "more" load, and onClick uses the cached values to open the intro
 * screen.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.welbedor.carspaces.AbsRefreshListActivity;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.SelectFilterSpaceDialog;
import com.welbedor.carspaces.ui.view.listview.zrc.CustomListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcAbsListView;
import com.welbedor.carspaces.ui.widget.CarSpaceItemView;
import com.welbedor.carspaces.ui.widget.SingleTextGroup;
import com.welbedor.carspaces.ui.widget.carouse.CarouselWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 
 * Description:可预约车位列表
 * 
 */
public class CarSpaceListActivity extends
		AbsRefreshListActivity<CarSpace> implements View.OnClickListener {
	/**
	 * Intent extra keys the caller sets: the property id goes with every list request, and the
	 * name is used as the screen title and in the summary header.
	 */
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TITLE = "title";

	private String propertyId;
	private String propertyName;
	private SelectFilterSpaceDialog filterDialog;	// 筛选参数
	private SingleTextGroup laycoutFilter;
	/**
	 * Paging cursor from the last successful response; only LOAD_STATE_MORE sends it, and page-one
	 * loads pass null in its place.
	 */
	private String nextPage;
	private CustomListView refreshListView;
	private FrameLayout layContent;
	private CarouselWidget carouselWidget;
	private TextView txtForward;
	private TextView txtNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		propertyId = getIntent().getStringExtra(EXTRA_ID);
		propertyName = getIntent().getStringExtra(EXTRA_TITLE);
		setContentView(R.layout.ac_car_space_list, propertyName);
		initViews();
	}

	private void initViews() {
		buildCustomTextView4Title(R.id.car_space_filter_btn, "筛选　 ", this);
		layContent = (FrameLayout) findViewById(R.id.space_list_lay_content);

		refreshListView = (CustomListView) findViewById(R.id.space_list);
		setRefreshListView(refreshListView);
		carouselWidget = new CarouselWidget(getContext());
		// The bar is anchored to the carousel's bottom edge and added inside the carousel, so it
		// scrolls with that header.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, UITools.XH(86));
		lp.gravity = Gravity.BOTTOM;
		txtForward = new TextView(getContext());
		txtForward.setId(R.id.forward_property_and_space_info);
		txtForward.setText("楼盘及物业介绍");
		txtForward.setGravity(Gravity.CENTER);
		txtForward.setTextColor(Color.WHITE);
		txtForward.setBackgroundColor(0x44000000);
		txtForward.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
		Drawable d = getResources().getDrawable(R.drawable.property_right_arrow);
		d.setBounds(0, 0, UITools.XW(31), UITools.XH(31));
		// A negative x offset moves the arrow's drawn bounds left of the right-hand drawable slot.
		d.getBounds().offset(-UITools.XW(100), 0);
		txtForward.setCompoundDrawables(null, null, d, null);
		carouselWidget.addView(txtForward, lp);
		txtForward.setOnClickListener(this);
		refreshListView.addHeaderView(carouselWidget, null, false);
		ZrcAbsListView.LayoutParams lpHeader = new ZrcAbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, UITools.XH(400));
		carouselWidget.setLayoutParams(lpHeader);

		txtNumber = new TextView(getContext());
		txtNumber.setId(R.id.forward_property_and_space_info);
		txtNumber.setPadding(UITools.XW(20), UITools.XH(20), UITools.XW(20),
				UITools.XH(20));
		// Only the property name shows until the first response replaces it with the free-space
		// count.
		txtNumber.setText(propertyName);
		txtNumber.setTextColor(Color.BLACK);
		txtNumber.setBackgroundColor(Color.WHITE);
		txtNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
		refreshListView.addHeaderView(txtNumber);
		laycoutFilter = new SingleTextGroup(getContext());
		// This option order fixes positions 0, 1 and 2, which singleListener maps to price, time
		// and score.
		laycoutFilter.setData("价格", "时间", "评论");
		refreshListView.addHeaderView(laycoutFilter);
		laycoutFilter.setOnEventListener(singleListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads page one with the progress dialog, including on return from a detail
		// screen, so the list restarts while the filter and sort state carry over.
		onRefreshLoad(LOAD_STATE_INIT);
	}

	/**
	 * The type selects the load: LOAD_STATE_INIT is page one with a progress dialog,
	 * LOAD_STATE_REFRESH is page one without it, and LOAD_STATE_MORE is the next page from
	 * nextPage. Any other value does nothing.
	 */
	@Override
	protected void onRefreshLoad(int type) {
		String pectId = null;
		// Filter values are read again on every load; before the dialog exists, the spec id and
		// both times stay null.
		if (filterDialog != null && filterDialog.getDataNorm() != null) {
			pectId = filterDialog.getDataNorm().id;
		}
		String startTime = null;
		// A time of 0 counts as unset; any other millisecond value is formatted to hour and minute
		// in the default time zone, so only the time of day is sent.
		if ((filterDialog != null && filterDialog.getDataStartTime() != 0)) {
			startTime = new SimpleDateFormat("HH:mm")
					.format(new Date(filterDialog.getDataStartTime()));
		}

		String endTime = null;
		if ((filterDialog != null && filterDialog.getDataEndTime() != 0)) {
			endTime = new SimpleDateFormat("HH:mm")
					.format(new Date(filterDialog.getDataEndTime()));
		}

		// 添加正常加载
		if (type == LOAD_STATE_REFRESH || type == LOAD_STATE_INIT) {
			// 第一次加载显示进度条
			if (type == LOAD_STATE_INIT) {
				showProgressDialog();
			}
			// Sends null in the page slot where LOAD_STATE_MORE sends nextPage.
			GlobalApiTask.i().getCarSpaceList(propertyId, null, pectId,
					startTime, endTime, order, spaceCallBack);
		}
		if (type == LOAD_STATE_MORE) {
			GlobalApiTask.i().getCarSpaceList(propertyId, nextPage, pectId,
					startTime, endTime, order, spaceCallBack);

		}
	}

	private SelectFilterSpaceDialog.OnEventListener filterEventListener = new SelectFilterSpaceDialog.OnEventListener() {
		@Override
		public void onRefresh() {
			// A filter refresh resets sorting: order is cleared and the sort bar's selection
			// dropped before page one reloads.
			order = null;
			laycoutFilter.clearState();
			onRefreshLoad(LOAD_STATE_INIT);
		}
	};

	private GetCarSpaceListTask.CallBack spaceCallBack = new GetCarSpaceListTask.CallBack() {
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<SpaceList> info) {
			hideProgressDialog();
			// On a header error the view is cleared through refreshUi(null), and nextPage keeps
			// its old value.
			if (GeneralUtils.checkResultHeadError(info)) {
				refreshUi(null);
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			} else {
				refreshUi(info.getData());
				// The cursor moves forward only after a response without a header error.
				updataNextPage(info.getData());
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			refreshUi(null);
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};

	private String cacheBuildUrl;
	private String cachePpyUrl;
	private String cacheTitle;

	/**
	 * Updates the headers from a page response, or clears them when info is null. With photos, the
	 * carousel gets one Carousel per photo and a pager height of UITools.XH(354); without photos
	 * it gets no data and height 0, which collapses the pager. A null info also clears the cached
	 * intro fields, and the early return leaves the summary text and the list rows as they were.
	 */
	private void refreshUi(SpaceList info) {
		// 顶部的轮播图
		if (info != null && info.getPhotoList() != null
				&& info.getPhotoList().size() > 0) {
			List<Carousel> carousels = new ArrayList<Carousel>();
			Carousel carousel;
			for (String s : info.getPhotoList()) {
				// Each photo string goes in as the second constructor argument; the other
				// arguments are null or 0.
				carousel = new Carousel(null, s, 0, null);
				carousels.add(carousel);
			}
			carouselWidget.setData(carousels);
			carouselWidget.setViewPagerSize(ViewGroup.LayoutParams.MATCH_PARENT,
					UITools.XH(354));
		} else {
			carouselWidget.setData(null);
			carouselWidget.setViewPagerSize(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		if (info == null) {
			cacheBuildUrl = null;
			cachePpyUrl = null;
			cacheTitle = null;
			return;
		}
		// Example: name A with parkNum 5 renders A空车位(5)个 with the 5 in red; %d needs an integral
		// value from getParkNum.
		txtNumber.setText(Html.fromHtml(String.format(
				"%s空车位(<font color='#ff0000'>%d</font>)个", propertyName,
				info.getParkNum())));
		cacheTitle = info.getName();
		cachePpyUrl = info.getPropertyUrl();
		cacheBuildUrl = info.getInfoUrl();
		refreshListUi(info.getSpaces());
	}

	private void updataNextPage(SpaceList data) {
		nextPage = data.getNextVal();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.err_none_list_data:
			onRefreshLoad(LOAD_STATE_INIT);
			break;
		case R.id.car_space_filter_btn:
			// The dialog is created once and reused, so its filter selections persist between
			// openings and feed every later load.
			if (filterDialog == null) {
				filterDialog = new SelectFilterSpaceDialog(getContext());
				filterDialog.setOnEventListener(filterEventListener);
			}
			filterDialog.show();
			break;
		case R.id.forward_property_and_space_info:
			Intent intent = new Intent(getContext(), PropertyInfoActivity.class);
			// These extras come from the last successful response and are null before one arrives.
			intent.putExtra("title", cacheTitle);
			intent.putExtra("url_ppy", cachePpyUrl);
			intent.putExtra("url_build", cacheBuildUrl);
			startActivity(intent);
			break;
		}
	}

	Handler mHandler = new Handler();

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
			onRefreshLoad(LOAD_STATE_INIT);
		}
	};

	// "price|desc"
	private String order;

	/**
	 * Shared by every row that buildItemView creates; recycled rows keep the params they already
	 * have.
	 */
	private final ZrcAbsListView.LayoutParams lp = new ZrcAbsListView.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, UITools.XH(224));

	@Override
	public void onClickItem(View v) {
		// Only taps on CarSpaceItemView rows open the detail screen; header views fail the
		// instanceof check.
		if (v instanceof CarSpaceItemView) {
			CarSpaceItemView item = (CarSpaceItemView) v;
			CarSpace carSpace = item.getCarSpace();
			Intent intent = new Intent(getContext(), CarSpaceInfoActivity.class);
			intent.putExtra("id", carSpace.getParkid());
			intent.putExtra("space_title",
					carSpace.getTitle());
			intent.putExtra("pro_title",
					propertyName);
			intent.putExtra("photo", carSpace.getPhotourl());
			startActivity(intent);
		}
	}

	@Override
	protected View buildItemView(CarSpace item, int position, View convertView,
			ViewGroup parent) {
		// A recycled convertView is cast back and cleared with clearCacheData before setData, so
		// it starts from a cleared state before binding the new item.
		CarSpaceItemView itemView = null;
		if (convertView == null) {
			itemView = new CarSpaceItemView(getContext());
			itemView.setLayoutParams(lp);
		} else {
			itemView = (CarSpaceItemView) convertView;
			itemView.clearCacheData();
		}
		itemView.setData(item);
		return itemView;
	}
}
