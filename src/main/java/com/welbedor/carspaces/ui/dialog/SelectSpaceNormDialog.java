/*
 * Dialog that fetches a list of space specifications from the server each time it is shown and
 * reports the one the user taps. show displays the dialog with a progress indicator and calls
 * getSpaceNormList. The callback hides the progress, then either shows an error or fills
 * CustomAdapter. Tapping a row passes its Place to the OnEventListener, if one is set, and
 * dismisses the dialog.
 */
package com.welbedor.carspaces.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetNormListTask;
import com.lansanix.domain.Place;
import com.welbedor.carspaces.R;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择规格界面
 */
public class SelectSpaceNormDialog extends AbsCustomDialog implements View.OnClickListener{
	
	private TextView txtTitle;
	private ListView listView;
	
	
	private CustomAdapter mAdapter;
	private OnEventListener mOnEventListener;
	

	public SelectSpaceNormDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SelectSpaceNormDialog(Context context, int theme) {
		super(context, theme);
	}

	public SelectSpaceNormDialog(Context context) {
		super(context);
	}

	@Override
	protected View buildCustomView() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_space_property, null);
		rootView.findViewById(R.id.dlg_space_ppy_back).setOnClickListener(this);
		
		txtTitle = (TextView) rootView.findViewById(R.id.dlg_space_ppy_title);
		txtTitle.setText("选择规格");
		txtTitle.setOnClickListener(this);
		
		listView = (ListView) rootView.findViewById(R.id.dlg_space_ppy_list);	
		mAdapter = new CustomAdapter(mContext);
		listView.setAdapter(mAdapter);
		// position indexes mAdapter's list directly, since no header views are added here. The
		// listener is optional, and the dialog closes whether or not one is set.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Place p = mAdapter.getItem(position);
				if (mOnEventListener != null)
					mOnEventListener.onChange(p);
				dismiss();
				
			}
			
		});
		
		return rootView;
	}
	
	
	@Override
	public void show() {
		super.show();
		
		// Shown before the request and hidden again in both onSuccess and onError.
		showProgressDialog();
		
		
		// A new request goes out on every show, so reopening reloads the list.
		GlobalApiTask.i().getSpaceNormList(mSpaceNormCallBack);
	}
	
	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.dlg_space_ppy_back:
			dismiss();
			break;
			
		}
	}
	
	
	private GetNormListTask.CallBack mSpaceNormCallBack = new GetNormListTask.CallBack() {
		

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<List<Place>> info) {
			hideProgressDialog();
			// A successful response can still carry an error header. In that case a logic error is
			// shown and the list keeps its previous items.
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(mContext, info);
			} else {
				mAdapter.setItems(info.getData());
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			// Network or HTTP failures leave the list unchanged.
			GeneralUtils.buildGeneralHttpError(mContext, taskInfo, error);
		}
	};
	
	
	
	/**
	 * Adapter holding its own list of places, each drawn as a plain black TextView showing the
	 * place's name.
	 */
	public class CustomAdapter extends BaseAdapter {
		private Context mContext ;
		private List<Place> mItems = new ArrayList<Place>();

		public CustomAdapter(Context context) {
			mContext = context;
		}

		public void clearItems() {
			mItems.clear();
			notifyDataSetChanged();
			
		}
		
		/**
		 * Copies a non-empty list in, or clears the list when given null or an empty list, and
		 * notifies in both cases.
		 */
		public void setItems(List<Place> plcaes) {
			if (plcaes != null && plcaes.size() != 0) {
				mItems.clear();
				mItems.addAll(plcaes);
				notifyDataSetChanged();
			} else {
				mItems.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Place getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView itemView = null;


			// Padding, size and colour are set once on new views; recycled views only get new
			// text.
			if (convertView == null) {
				itemView = new TextView(mContext);
				itemView.setPadding(0, UITools.XH(20), 0, UITools.XH(20));
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				itemView.setTextColor(Color.BLACK);
			} else {
				itemView = (TextView) convertView;
			}
			
			
			itemView.setText(mItems.get(position).name);

			return itemView;
		}
	}
	
	
	public static interface OnEventListener {
		/**
		 * Receives the tapped Place.
		 */
		void onChange(Place p);
	}
}
