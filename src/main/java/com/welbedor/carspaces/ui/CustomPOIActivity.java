/*
 * Lets the user pick a point of interest by typing a keyword, searching one fixed city through the
 * map SDK's PoiSearch, and returning the chosen item to the caller. Every text change and the
 * keyboard search action reset paging and start a fresh query, while the load-more label advances
 * the page and asks for the new rows to be appended. Replies arrive in onGetPoiResult, which
 * passes them to refreshUi to either replace or extend the search list. An empty field or an empty
 * first page shows saved history instead. Tapping any row records it in history and finishes with
 * that item as the result data.
 */
package com.welbedor.carspaces.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lansanix.bean.PoiItem;
import com.lansanix.logic.SearchPoiHistroyLogic;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.ClearableEditText;
import com.welbedor.carspaces.ui.widget.PoiItemView;
import com.welbedor.utils.UITools;

import java.util.List;

public class CustomPOIActivity extends AbsBaseTitleActivity implements
		OnGetPoiSearchResultListener, View.OnClickListener {
	private static final String CITY_KEY = "成都";
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_LAT = "lat";
	public static final String EXTRA_LONG = "long";

	/**
	 * Passed to setResult in place of a standard RESULT_OK value, so a caller has to check for
	 * this code.
	 */
	public static final int resultCode = 2002;

	private static final int PAGE_SIZE = 10;
	private LinearLayout layContent1;
	private LinearLayout layContent2;
	private TextView txtLoadMore;
	private View footView;

	/**
	 * Current search text. It is null only while the field is empty, and onGetPoiResult relies on
	 * that to ignore late replies.
	 */
	private String keyword;
	/**
	 * Zero-based page to request next. It is reset to 0 for each new keyword and incremented by
	 * load more.
	 */
	private int nextPage;

	private static final int STATE_INIT = 1;

	private static final int STATE_MORE = 4;

	/**
	 * STATE_INIT makes refreshUi replace the list, and STATE_MORE makes it append the next page.
	 */
	private int state = STATE_INIT;

	private PoiSearch mPoiSearch = null;
	private PoiCitySearchOption poiCitySearchOption = null;

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// 隐藏软键盘
				((InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// A keyboard search always restarts from page 0 and replaces the list, even if the
				// text did not change.
				keyword = v.getText().toString();
				nextPage = 0;
				state = STATE_INIT;
				mPoiSearch.searchInCity(buildPoiCitySearchOption());
				return true;
			}
			return false;
		}
	};

	private View.OnClickListener mPoiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The extra may be null when the view holds no data. The activity still finishes in
			// that case, but nothing is added to history.
			if (v instanceof PoiItemView) {
				PoiItemView itemView = ((PoiItemView) v);
				PoiItem poi = itemView.getData();
				if (poi != null)
					SearchPoiHistroyLogic.getInstance().addItem(poi);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DATA, poi);
				setResult(resultCode, intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_poi_search, "手动定位");
		initViews();
	}

	private void initViews() {
		layContent1 = (LinearLayout) findViewById(R.id.poi_content);
		layContent2 = (LinearLayout) findViewById(R.id.poi_search_content);
		txtLoadMore = (TextView) findViewById(R.id.poi_load_more);
		txtLoadMore.setPadding(0, UITools.XH(20), 0, UITools.XH(20));
		txtLoadMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(35));
		txtLoadMore.setOnClickListener(this);

		// Pinned row built from the caller's text extra. It lives in layContent1, so clearDatas
		// never removes it.
		PoiItemView itemView = new PoiItemView(getContext());
		itemView.setData("您当前的位置", getIntent().getStringExtra(EXTRA_DATA));
		itemView.setOnClickListener(mPoiClickListener);
		layContent1.addView(itemView, 0);

		ClearableEditText etInput = (ClearableEditText) findViewById(R.id.poi_input);
		etInput.setOnEditorActionListener(mEditorActionListener);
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
				// Every keystroke fires a new query. Clearing the field sets keyword to null and
				// shows history instead.
				if (s.length() == 0) {
					keyword = null;
					nextPage = 0;
					state = STATE_INIT;
					loadHistory();
				} else {
					keyword = s.toString();
					nextPage = 0;
					state = STATE_INIT;
					mPoiSearch.searchInCity(buildPoiCitySearchOption());
				}
			}
		});
		// The listener is attached here, so every search reply goes to onGetPoiResult.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		loadHistory();
	}

	/**
	 * Reuses one option object: city and page size are set only on first use, while keyword and
	 * page number are rewritten on each call. A null keyword is sent as an empty string.
	 */
	private PoiCitySearchOption buildPoiCitySearchOption() {
		if (poiCitySearchOption == null) {
			poiCitySearchOption = new PoiCitySearchOption();
			poiCitySearchOption.city(CITY_KEY);
			poiCitySearchOption.pageCapacity(PAGE_SIZE);
		}
		poiCitySearchOption.keyword(TextUtils.isEmpty(keyword) ? "" : keyword);
		poiCitySearchOption.pageNum(nextPage);
		return poiCitySearchOption;
	}

	@Override
	protected void onDestroy() {
		mPoiSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A reply that lands after the text was cleared is dropped: the history stays.
		if (keyword == null)
			return;
		refreshUi(result);
	}

	private void refreshUi(PoiResult result) {
		// A null reply falls back to history and hides load more.
		if (result == null) {
			loadHistory();
			txtLoadMore.setVisibility(View.GONE);
		} else {
			// Ceiling division. For example, 23 hits give 23/10 = 2 plus 1 for the remainder, so 3
			// pages (0–2), and load more hides once nextPage reaches 2. With 0 hits pageNum is 0,
			// so the label stays hidden.
			int pageNum = result.getTotalPoiNum()
					/ PAGE_SIZE
					+ (result.getTotalPoiNum() % PAGE_SIZE == 0 ? 0
							: 1);
			if (nextPage >= pageNum - 1) {
				txtLoadMore.setVisibility(View.GONE);
			} else {
				txtLoadMore.setVisibility(View.VISIBLE);
			}
			if (state == STATE_INIT)
				setItems(result);
			else if (state == STATE_MORE)
				addItems(result);
		}
	}

	/**
	 * Clears only the search list and leaves the pinned row untouched.
	 */
	private void clearDatas() {
		if (layContent2.getChildCount() > 0)
			layContent2.removeAllViews();
	}

	private void loadHistory() {
		clearDatas();
		txtLoadMore.setVisibility(View.GONE);
		List<PoiItem> items = SearchPoiHistroyLogic.getInstance()
				.getHistoryItems();
		if (items == null || items.size() == 0)
			return;
		for (PoiItem poi : items) {
			PoiItemView itemView = new PoiItemView(getContext());
			itemView.setData(poi);
			itemView.setOnClickListener(mPoiClickListener);
			layContent2.addView(itemView);
		}
	}

	private void setItems(PoiResult result) {
		clearDatas();
		// An empty first page shows history rather than a blank list.
		if (result.getAllPoi() == null || result.getAllPoi().size() == 0) {
			loadHistory();
			return;
		}
		for (PoiInfo poi : result.getAllPoi()) {
			PoiItemView itemView = new PoiItemView(getContext());
			itemView.setData(poi);
			itemView.setOnClickListener(mPoiClickListener);
			layContent2.addView(itemView);
		}
	}

	private void addItems(PoiResult result) {
		// An empty appended page leaves the rows already shown as they are.
		if (result.getAllPoi() == null || result.getAllPoi().size() == 0) {
			return;
		}
		for (PoiInfo poi : result.getAllPoi()) {
			PoiItemView itemView = new PoiItemView(getContext());
			itemView.setData(poi);
			itemView.setOnClickListener(mPoiClickListener);
			layContent2.addView(itemView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.poi_load_more:
			// The page is incremented before the options are built, so the request asks for the
			// following page. STATE_MORE tells refreshUi to append the rows.
			nextPage++;
			state = STATE_MORE;
			mPoiSearch.searchInCity(buildPoiCitySearchOption());
			break;
		default:
			break;
		}
	}
}
