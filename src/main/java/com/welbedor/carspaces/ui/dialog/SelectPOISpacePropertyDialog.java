/*
 * Runs a paged keyword search for points of interest in one fixed city and lets the user pick a
 * result. Typing in the input or pressing the keyboard's search action resets paging and searches
 * from page 0. The load more label requests the next page. Every request reuses one
 * PoiCitySearchOption, filled by buildPoiCitySearchOption from the shared keyword and nextPage
 * fields. Results come back in onGetPoiResult, where state decides whether the list is replaced or
 * appended to. Tapping a result records it in the search history, returns it to the caller as the
 * "data" extra and finishes.
 */
package com.welbedor.carspaces.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lansanix.bean.PoiItem;
import com.lansanix.domain.Place;
import com.lansanix.logic.SearchPoiHistroyLogic;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.AbsBaseActivity;
import com.welbedor.carspaces.ui.view.ClearableEditText;
import com.welbedor.carspaces.ui.widget.PoiItemView;
import com.welbedor.utils.UITools;

/**
 * 搜索空间属性地点
 */
public class SelectPOISpacePropertyDialog extends AbsBaseActivity implements OnGetPoiSearchResultListener, View.OnClickListener {

	/**
	 * Values for state. STATE_INIT makes the next result replace the list and STATE_MORE makes it
	 * append; these are the only two ever assigned.
	 */
	private static final int STATE_INIT = 1;
	private static final int STATE_MORE = 4;
	/**
	 * Results per page, also used by refreshUi to turn the total hit count into a page count.
	 */
	private static final int PAGE_SIZE = 10;
	
	private static final String CITY_KEY = "成都";
	
	/**
	 * Set before every search request and read when its result arrives, so refreshUi knows which
	 * kind of request the result answers.
	 */
	private int state = STATE_INIT;
	
	private EditText etInput; 
	private LinearLayout layContent1;
	/**
	 * Holds one PoiItemView per shown result.
	 */
	private LinearLayout layContent2;
	private TextView txtLoadMore;
	
	/**
	 * Zero-based index of the page last requested. It is reset to 0 whenever the text changes or
	 * the keyboard's search action is sent.
	 */
	private int nextPage;
	/**
	 * Last search text; the editor action and the text watcher both set it before searching.
	 */
	private String keyword;
	
	private OnEventListener mOnEventListener;

	
	private PoiSearch mPoiSearch = null;
	/**
	 * Created lazily on first use, then changed in place for each request.
	 */
	private PoiCitySearchOption poiCitySearchOption = null;

	
	/**
	 * Handles only the keyboard's search action: it hides the soft keyboard and restarts the
	 * search from page 0 with the field's text. It returns true to consume that action and false
	 * for any other action.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean handler = false;

			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etInput.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				keyword = v.getText().toString();
				nextPage = 0;
				state = STATE_INIT;
				mPoiSearch.searchInCity(buildPoiCitySearchOption());
				handler = true;
			}
			return handler;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_poi_space_property);
		// Translucent black window background.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x88000000));
		
		
		// The search object and its listener must exist before the text watcher below can fire a
		// search; onDestroy releases it.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		
		
		FrameLayout rootLayout = (FrameLayout) findViewById(R.id.dialog_root_content);
		// The root box is centred, with a fixed scaled height and equal scaled side margins.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, UITools.XH(595));
		lp.gravity = Gravity.CENTER;
		lp.setMargins(UITools.XW(40), 0, UITools.XW(40), 0);
		rootLayout.setLayoutParams(lp);

		findViewById(R.id.dlg_space_ppy_back).setOnClickListener(this);

		layContent1 = (LinearLayout) findViewById(R.id.poi_content);
		layContent2 = (LinearLayout) findViewById(R.id.poi_search_content);
		txtLoadMore = (TextView) findViewById(R.id.poi_load_more);
		txtLoadMore.setPadding(0, UITools.XH(20), 0, UITools.XH(20));
		txtLoadMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(35));
		txtLoadMore.setOnClickListener(this);
		
		etInput = (ClearableEditText) findViewById(R.id.dlg_space_ppy_title);
		etInput.setOnEditorActionListener(mEditorActionListener);
		etInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Emptying the field clears the list and hides load more instead of searching. Any
				// other change restarts at page 0, so each edit sends a new request.
				if (s.length() == 0) {

					clearDatas();
					txtLoadMore.setVisibility(View.GONE);

				} else {
					keyword = s.toString();
					nextPage = 0;
					state = STATE_INIT;
					mPoiSearch.searchInCity(buildPoiCitySearchOption());

				}
				
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the search object once the activity is torn down.
		mPoiSearch.destroy();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		refreshUi(result);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
		case R.id.poi_load_more:
			// Moves one page ahead and marks the request as an append, so refreshUi adds the new
			// results below the existing ones.
			nextPage  = nextPage + 1;
			state = STATE_MORE;
			mPoiSearch.searchInCity(buildPoiCitySearchOption());
			
			break;
			
		case R.id.dlg_space_ppy_back:
			finish();
			break;
		
		}
	}
	
	
	/**
	 * Returns the shared option. On first use it is created with the fixed city and PAGE_SIZE;
	 * every call then sets the keyword (an empty string when null or empty) and the page index
	 * nextPage.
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

	private void refreshUi(PoiResult result) {
		
		// A null result, or one that comes after the text was cleared, hides "load more" and
		// leaves the list as it is.
		if (result == null || etInput.length() == 0) {
			txtLoadMore.setVisibility(View.GONE);
			return;
		}
		
		// Ceiling division of total hits by PAGE_SIZE. For example, 25 hits give 25/10 = 2, plus 1
		// for the remainder, so 3 pages; 20 hits give exactly 2.
		int pageNum = result.getTotalPoiNum()/PAGE_SIZE + (result.getTotalPoiNum() % PAGE_SIZE == 0 ? 0 : 1);
		// Hides load more once the requested page is the last one. With 3 pages, nextPage 0 or 1
		// shows it and 2 hides it; with 0 hits pageNum is 0, so it stays hidden.
		if (nextPage >= pageNum - 1 ) {
			txtLoadMore.setVisibility(View.GONE);
		} else {
			txtLoadMore.setVisibility(View.VISIBLE);
		}
		
		if (state == STATE_INIT) {
			
			setItems(result);	
		} else if(state == STATE_MORE){
		
			addItems(result);
		}
		
		
	}
	
	
	/**
	 * Acts only on PoiItemView clicks. A non-null item is added to the search history. The item
	 * goes back under "data" with result code 2001, even when it is null, and then the activity
	 * finishes.
	 */
	private View.OnClickListener mPoiClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v instanceof PoiItemView) {
				PoiItemView itemView = (PoiItemView) v;
				PoiItem poi = itemView.getData();
				
				if (poi != null) {
					SearchPoiHistroyLogic.getInstance().addItem(poi);
				}
				
				Intent intent = new Intent();
				intent.putExtra("data", poi);
				setResult(2001, intent);
				
				finish();
			}
			
		}
	};
	
	/**
	 * Replaces the list by clearing the current views and adding one clickable PoiItemView per
	 * result; a null or empty result list leaves the list empty.
	 */
	private void  setItems(PoiResult result) {

		clearDatas();
		
		if (result.getAllPoi() != null && result.getAllPoi().size() != 0) {
			for (PoiInfo poi : result.getAllPoi()) {
				PoiItemView itemView = new PoiItemView(getContext());
				itemView.setData(poi);
				itemView.setOnClickListener(mPoiClickListener);
				layContent2.addView(itemView);
			}
		}
		
	}
	
	/**
	 * Appends in the same way as setItems but without clearing, so earlier pages stay above the
	 * new ones.
	 */
	private void  addItems(PoiResult result) {	
		if (result.getAllPoi() != null && result.getAllPoi().size() != 0) {
			for (PoiInfo poi : result.getAllPoi()) {
				PoiItemView itemView = new PoiItemView(getContext());
				itemView.setData(poi);
				itemView.setOnClickListener(mPoiClickListener);
				layContent2.addView(itemView);
			}
		}
	}
	
	private void clearDatas() {
		
		if (layContent2.getChildCount() > 0) {
			layContent2.removeAllViews();
		}
	}
	
	
	
	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}
	

	public static interface OnEventListener {
		void onChange(Place district, Place property, Place space);
	}

}
