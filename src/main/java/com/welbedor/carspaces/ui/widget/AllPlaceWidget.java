/*
 * Shows a two-level place picker: a list of areas, a list of streets for the selected area, and
 * below them a blank strip that dismisses the picker when touched. setData stores the
 * area-to-streets map, fills the area list from its keys and selects the first area. Selecting an
 * area fills the street list; if the area has no streets, the area is reported alone and the
 * widget hides. Choosing a street reports it to the OnEventListener together with its area, then
 * hides the widget.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.domain.Place;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AllPlaceWidget extends LinearLayout {

	private ListView areaList = null;
	private ListView streetList = null;
	/**
	 * Holds the map last passed to setData that had at least one entry. A null or empty map
	 * empties both lists but leaves this map unchanged.
	 */
	Map<Place, List<Place>> mAatas = new HashMap<Place, List<Place>>();
	private AreaAdapter areaAdapter;
	private StreetAdapter streetAdapter;

	public AllPlaceWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public AllPlaceWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public AllPlaceWidget(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.widget_all_place,
				this);
		areaList = (ListView) findViewById(R.id.all_area);
		streetList = (ListView) findViewById(R.id.all_street);

		areaAdapter = new AreaAdapter();
		areaList.setAdapter(areaAdapter);
		areaList.setOnItemClickListener(mAreaItemClickListener);

		streetAdapter = new StreetAdapter();
		streetList.setAdapter(streetAdapter);
		streetList.setBackgroundColor(0xff66b1f7);
		streetList.setOnItemClickListener(mStreetItemClickListener);

		// 点击区域外部取消菜单显示
		View viewSpace = new View(getContext());
		addView(viewSpace, LayoutParams.MATCH_PARENT, UITools.XH(565));
		// ACTION_DOWN on the strip hides the whole widget and calls gone(). Returning true
		// consumes every touch on the strip.
		viewSpace.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setVisibility(View.GONE);
					if (mOnEventListener != null)
						mOnEventListener.gone();
				}
				return true;
			}
		});

		// 点击区域内部无效
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true consumes touches that reach the widget itself, so taps on its own
				// area outside the lists don't reach views behind it.
				return true;
			}
		});

	}

	public void setData(Map<Place, List<Place>> datas) {
		refreshUi(datas);
	}

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	private void refreshUi(Map<Place, List<Place>> datas) {
		if (datas != null && datas.size() != 0) {
			mAatas = datas;
			Set<Place> keys = mAatas.keySet();
			// Areas appear in the iteration order of the passed map's key set; for a HashMap that
			// order is arbitrary.
			areaAdapter.setItems(new ArrayList<Place>(keys));

			boolean flg = selectAreaItem(0); // 默认设置第一个是选中的
			Logger.i("--->UN 是否成功选中地区，并抛出事件：(true成功选中，说明该地区下不存在商圈)"
					+ flg);
			// When the first area has streets, street row 0 is selected as well. That reports the
			// area with a null street and hides the widget.
			if (flg) {
				selectStreetItem(0);
			}
		} else {
			areaAdapter.setItems(null);
			streetAdapter.setItems(null, null);
		}

	}

	private AdapterView.OnItemClickListener mAreaItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectAreaItem(position);
		}
	};

	private AdapterView.OnItemClickListener mStreetItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectStreetItem(position);
		}
	};

	/**
	 * 
	 * @param position
	 * @return true 表示成功选中，false 则说明该地区下无商圈
	 */
	private boolean selectAreaItem(int position) {
		boolean flg = false;
		// The highlight index is stored before the bounds check, so an out-of-range position
		// leaves no row highlighted and returns false.
		areaAdapter.setCurrentSelect(position);
		areaAdapter.notifyDataSetChanged();
		if (position >= 0 && position < areaAdapter.getCount()) {
			Place p = areaAdapter.getItem(position);
			Logger.i("--->UN 点击一个地区item ： " + p);
			// The lookup relies on Place's equals and hashCode. An area that is missing from the
			// map is treated like an area with no streets.
			List<Place> streets = mAatas.get(p);
			if (streets != null && streets.size() != 0) {
				streetAdapter.setItems(p, streets);
				flg = true;
			} else {
				Logger.w("--->UN 点击一个地区item ，该地区下不存在商圈！ " + p);
				// With no streets, the area is reported with a null street, the street list is
				// emptied but keeps this area as its parent, and the widget hides.
				if(mOnEventListener != null){
					mOnEventListener.onItemClick(p, null);
				}
				streetAdapter.setItems(p, null);

				setVisibility(GONE);

			}

		}
		return flg;
	}

	private void selectStreetItem(int position) {
		if (position >= 0 && position < streetAdapter.getCount()) {

			// Row 0 reports the stored parent area with a null street and ignores the Place in
			// that row. Any other row reports the area together with that row's Place.
			if (position == 0) {
				if(mOnEventListener != null){
					mOnEventListener.onItemClick(streetAdapter.getParent(),
							null);// 全区
				}
								this.setVisibility(GONE);
			} else {
				Place p = streetAdapter.getItem(position);
				Logger.i("--->UN 点击一个（街道）item ： " + p + ", 父（地区）item : "
						+ streetAdapter.getParent());
				if(mOnEventListener != null){
				mOnEventListener.onItemClick(streetAdapter.getParent(), p);
				}
								setVisibility(GONE);
			}
		}
	}

	private class AreaAdapter extends BaseAdapter {
		/**
		 * setItems copies the caller's list into this one, so later changes to the caller's list
		 * don't show until setItems runs again.
		 */
		private List<Place> items = new ArrayList<Place>();
		private final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, UITools.XH(94));

		public void setItems(List<Place> items) {
			if (items != null && items.size() != 0) {
				this.items.clear();
				this.items.addAll(items);
				notifyDataSetChanged();
			} else {
				this.items.clear();
				notifyDataSetChanged();
			}
		}

		private int currentSelect = 0;

		public void setCurrentSelect(int pos) {
			currentSelect = pos;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Place getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView itemView = null;
			// A new TextView is styled only when no view is recycled. Layout params, text and
			// background are set on every call.
			if (convertView == null) {
				itemView = new TextView(getContext());
				itemView.setGravity(Gravity.CENTER);
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UITools.XH(36));
				itemView.setTextColor(Color.BLACK);
			} else {
				itemView = (TextView) convertView;
			}
			itemView.setLayoutParams(lp);
			itemView.setText(items.get(position).name);
			// The background is set on every bind because a recycled view may still carry another
			// row's highlight.
			itemView.setBackgroundResource(currentSelect == position ? R.color.green
					: android.R.color.transparent);
			return itemView;
		}

	}

	private class StreetAdapter extends BaseAdapter {

		/**
		 * The area whose streets are shown. It is set even when the street list is empty, and
		 * selectStreetItem reports it.
		 */
		private Place parent;
		private List<Place> items = new ArrayList<Place>();
		private final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, UITools.XH(94));

		public void setItems(Place p, List<Place> items) {

			parent = p;

			if (items != null && items.size() != 0) {
				this.items.clear();
				this.items.addAll(items);
				notifyDataSetChanged();
			} else {
				this.items.clear();
				notifyDataSetChanged();
			}
		}

		public Place getParent() {
			return parent;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Place getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView itemView = null;
			if (convertView == null) {
				itemView = new TextView(getContext());
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UITools.XH(36));
				itemView.setGravity(Gravity.CENTER);
				itemView.setTextColor(Color.BLACK);
			} else {
				itemView = (TextView) convertView;
			}
			itemView.setLayoutParams(lp);
			itemView.setText(items.get(position).name);
			return itemView;
		}

	}

	public interface OnEventListener {

		public void onItemClick(Place parent, Place child);
		public void gone();
	}

	/**
	 * Every callback site checks this field for null, so the widget works without a listener.
	 */
	private OnEventListener mOnEventListener;
}
