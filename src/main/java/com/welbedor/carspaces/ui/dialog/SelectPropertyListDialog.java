/*
 * Dialog that lists Property items and opens a car space list screen for the one tapped. The
 * overridden buildCustomView supplies the content and creates the adapter, and
 * buildRootContentLayoutParams supplies the size. Callers fill the list through setData, which
 * does nothing until mAdapter exists.
 */
package com.welbedor.carspaces.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lansanix.bean.Property;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.CopyOfCarSpaceListActivity;
import com.welbedor.carspaces.ui.widget.SelectPropertyItemView;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing properties. Tapping one opens CopyOfCarSpaceListActivity for it.
 */
public class SelectPropertyListDialog extends AbsCustomDialog{

	private PropertPointyAdapter mAdapter ;
	public SelectPropertyListDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SelectPropertyListDialog(Context context, int theme) {
		super(context, theme);
	}

	public SelectPropertyListDialog(Context context) {
		super(context);
	}

	@Override
	protected View buildCustomView() {
		
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_property_list, null);
		rootView.findViewById(R.id.dlg_sel_ppy_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		ListView listView = (ListView) rootView.findViewById(R.id.dlg_sel_ppy_list);
		// The adapter is created here, so setData has an effect only after this method has run.
		mAdapter = new PropertPointyAdapter();
		listView.setAdapter(mAdapter);
		
		return rootView;
	}

	@Override
	protected FrameLayout.LayoutParams buildRootContentLayoutParams() {
		// Centred box with a fixed scaled height and equal scaled side margins.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, UITools.XH(560));
		lp.gravity = Gravity.CENTER;
		lp.setMargins(UITools.XW(40), 0, UITools.XW(40), 0);
		return lp;
	}

	
	/**
	 * Adapter over its own list of properties. Each row is a SelectPropertyItemView whose clicks
	 * go to this adapter.
	 */
	public class PropertPointyAdapter extends BaseAdapter implements View.OnClickListener {

		private List<Property> items = new ArrayList<Property>();
		private final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

		/**
		 * Replaces the contents with the given list, or clears them when the list is null or
		 * empty. Either way the list view is notified.
		 */
		public void setItems(List<Property> list) {
			if (list != null && list.size() != 0) {
				items.clear();
				items.addAll(list);
				notifyDataSetChanged();
				
			} else {
				items.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * Appends the given items; null or empty input changes nothing and sends no notification.
		 */
		public void addItems(List<Property> list) {
			if (list != null && list.size() != 0) {
				items.addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Property getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SelectPropertyItemView itemView = null;
			// New rows get their layout params and click listener once; recycled rows keep both
			// and only receive new data.
			if (convertView == null) {
				itemView = new SelectPropertyItemView(getContext());
				itemView.setLayoutParams(lp);
				itemView.setOnClickListener(this);
			} else {
				itemView = (SelectPropertyItemView) convertView;
			}

			itemView.setData(items.get(position));

			return itemView;
		}

		@Override
		public void onClick(View v) {

			if (v instanceof SelectPropertyItemView) {
				SelectPropertyItemView itemView = (SelectPropertyItemView) v;
				Property p = itemView.getProperty();
				// Passes the tapped property's id and name as the "id" and "title" extras, then
				// closes the dialog.
				Intent intent = new Intent(getContext(),CopyOfCarSpaceListActivity.class);
				intent.putExtra("id", p.getId());
				intent.putExtra("title", p.getName());
				mContext.startActivity(intent);
				dismiss();
			}
		}
	}
	
	public void setData(List<Property> propertys) {
		if (mAdapter != null)
			mAdapter.setItems(propertys);
	}
}
