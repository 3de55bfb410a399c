/*
 * Base activity for a pull-to-refresh list. Subclasses build item views and fetch pages in
 * onRefreshLoad, then hand each result to refreshListUi. A bit-flag state records which load is
 * pending and starts as the initial load. The list view's refresh and loadMore events start a load
 * only while no load is pending, and refreshListUi fills the adapter, reports success to the list
 * view and resets the state to idle.
 */
package com.welbedor.carspaces;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansanix.utils.Logger;
import com.welbedor.carspaces.ui.AbsBaseTitleActivity;
import com.welbedor.carspaces.ui.view.listview.zrc.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有刷新列表类的基类.
 */
public abstract class AbsRefreshListActivity<TYPE> extends AbsBaseTitleActivity {
	/**
	 * Bit flags. In the code shown, state holds at most one of them at a time, and STATE_NULL
	 * means no load is pending.
	 */
	private static final int STATE_NULL = 0X00;
	private static final int STATE_INIT = 0X01;
	private static final int STATE_REFRESH = 0X02;
	private static final int STATE_MORE = 0X04;
	private int state = STATE_INIT;

	private CustomListView refreshListView;
	private AbsRefreshListActivity<TYPE>.CarsAdapter mAdapter;

	protected static final int LOAD_STATE_INIT = 0;
	protected static final int LOAD_STATE_REFRESH = 1;
	protected static final int LOAD_STATE_MORE = 2;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must run before refreshListUi, which uses the adapter and list view created here.
	 */
	protected void setRefreshListView(CustomListView otherListView){
		this.refreshListView = otherListView;
		this.mAdapter =  new CarsAdapter();
		this.refreshListView.setAdapter(mAdapter);
		this.refreshListView.setOnEventListener(refreshEventListener);
	}

	/* 
	 * 若继承该类不希望处理item的自定义事件回调,则无需覆写该方法.
	 */
	protected void onClickItem(View v){}

	/*
	 * 首次数据加载未加载出数据时调用.
	 * 若需显示一些初始化UI,如：coverview,请于此方法调用刷新.
	 */
	protected void refreshNoneDatasByFirstLoadWidget(){}

	/*
	 * 数据加载出来列表有数据时调用.
	 * 若需显示隐藏一些UI,如:coverview,请于此方法调用刷新.
	 * 
	 */
	protected void refreshHasDatasWidget(){}

	/*
	 * 返回true时停止加载更多,否则开启加载更多.
	 * 
	 * 该方法将影响到刷新机制.
	 */
	protected boolean hasNextPage(){return true;}

	protected abstract View buildItemView(final TYPE itemData, int position, View convertView,ViewGroup parent);
	protected abstract void onRefreshLoad(int loadAstate);

	/*
	 * 列表数据刷新通用方法.
	 */
	protected void refreshListUi(List<TYPE> items){
		// An empty result clears the list only on the initial load; after a refresh or a
		// load-more, the items already shown are kept.
		if (items == null || items.size() == 0){
			if((state & STATE_INIT) == STATE_INIT){
				refreshNoneDatasByFirstLoadWidget();
				mAdapter.setItems(null);
			}clearState();return;
		}else{
			refreshHasDatasWidget();
		}if((state & STATE_INIT) == STATE_INIT || ((state & STATE_REFRESH) == STATE_REFRESH)){
			mAdapter.setItems(items);
		}if((state & STATE_MORE) == STATE_MORE){
			mAdapter.addItems(items);
		}clearState();
	}
	
	private void clearState(){
		if((state & STATE_INIT) == STATE_INIT || (((state & STATE_REFRESH) == STATE_REFRESH))){
			refreshListView.setRefreshSuccess();
		}if((state & STATE_MORE) == STATE_MORE){
			refreshListView.setLoadMoreSuccess();
		}if(hasNextPage()){
			Logger.i("--->UN 内容已经看光.");
			refreshListView.stopLoadMore();
		}else{
			refreshListView.startLoadMore();
		}state = STATE_NULL;
	}

	private CustomListView.OnEventListener refreshEventListener = new CustomListView.OnEventListener() {
		@Override
		public void refresh() {
			// Until refreshListUi resets the state, further refresh and loadMore events are
			// ignored, including before the initial load has been delivered.
			if(state == STATE_NULL) {
				state |= STATE_REFRESH;
				onRefreshLoad(LOAD_STATE_REFRESH);
			}
		}

		@Override
		public void loadMore() {
			if(state == STATE_NULL) {
				state |= STATE_MORE;
				onRefreshLoad(LOAD_STATE_MORE);
			}
		}
	};

	private class CarsAdapter extends BaseAdapter implements View.OnClickListener {

		private List<TYPE> items = new ArrayList<TYPE>();

		protected void setItems(List<TYPE> temp){
			if (temp == null || temp.size() == 0){
				items.clear();
				notifyDataSetChanged();
			}else{
				items.clear();
				items.addAll(temp);
				notifyDataSetChanged();
			}
		}

		protected void addItems(List<TYPE> temp){
			if (temp == null || temp.size() == 0) return;
			items.addAll(temp);
			notifyDataSetChanged();
		}

		@Override
		public int getCount(){
			return items.size();
		}

		@Override
		public TYPE getItem(int position){
			return items.get(position);
		}

		@Override
		public long getItemId(int position){
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View response = buildItemView(items.get(position), position, convertView,parent);
			// Every built view forwards its clicks to onClickItem through the adapter.
			response.setOnClickListener(this);
			return response;
		}

		@Override
		public void onClick(View v){
			onClickItem(v);
		}
	};
}
