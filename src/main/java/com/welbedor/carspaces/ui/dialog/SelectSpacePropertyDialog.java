/*
 * Lets the user pick a property by drilling through three lists in one dialog: areas, then the
 * streets of an area, then the properties on a street. Areas and streets come from one location
 * request made on each show and trimmed by buildLocationAndGrder2Property. Properties are fetched
 * per street using the chosen area and street ids. The inner adapter holds the visible list and
 * the chosen area and street, and each of its setters also moves the shared state field, which
 * decides what an item click and the back button do. Picking a property reports all three places
 * to the listener and closes the dialog.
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
import com.lansanix.bean.LocationAndGrder2Property;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetBuildListTask;
import com.lansanix.core.task.GetLocationListTask;
import com.lansanix.domain.Place;
import com.welbedor.carspaces.R;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectSpacePropertyDialog extends AbsCustomDialog implements View.OnClickListener {
    private static final int STATE_AREA     = 0; // 区域
    private static final int STATE_STREET   = 1; // 街道
    private static final int STATE_PROPERTY = 2; // 物业
    
    private TextView txtTitle;
    private ListView listView;
    private CustomAdapter mAdapter;
    /**
     * Changed only by the adapter's three setters, so the list contents and the state move
     * together; clearItems leaves it unchanged.
     */
    private int state = STATE_AREA;
    
    /**
     * Area to street-list map after trimming; null until the location request succeeds, or when
     * the response had no usable data.
     */
    private LocationAndGrder2Property locationAndGrder2Property;
    private OnEventListener mOnEventListener;
    
    public SelectSpacePropertyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    
    public SelectSpacePropertyDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public SelectSpacePropertyDialog(Context context) {
        super(context);
    }
    
    @Override
    protected View buildCustomView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_space_property, null);
        rootView.findViewById(R.id.dlg_space_ppy_back).setOnClickListener(this);
        txtTitle = (TextView) rootView.findViewById(R.id.dlg_space_ppy_title);
        txtTitle.setText("选择楼盘");
        txtTitle.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.dlg_space_ppy_list);
        
        mAdapter = new CustomAdapter(mContext);

        listView.setAdapter(mAdapter);
        // 列表项的点击更新界面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Final so the build-list callback can still use the clicked street after the
                // request returns.
                final Place p;
                List<Place> places;
                if (state == STATE_AREA) { // 点击了区域
                    p = mAdapter.getItem(position);
                    txtTitle.setText(p.name);
                    // Streets are looked up with the clicked area as the map key; the adapter's
                    // area items are the same key objects taken from this map.
                    places = locationAndGrder2Property.getPlaces().get(p);
                    mAdapter.setItems(p, places);
                    
                }else if (state == STATE_STREET) { // 点击了街道
                    p = mAdapter.getItem(position);
                    txtTitle.setText(p.name);
                    // The list is emptied before the request so old streets can't be clicked while
                    // loading; state stays STREET, so if the request fails the list stays empty
                    // and back returns to the areas.
                    mAdapter.clearItems();
                    showProgressDialog();
                    // The area id comes from the adapter, which kept the area when the streets
                    // were shown; the third argument is passed as null.
                    GlobalApiTask.i().getBuildList(mAdapter.getAreaPlace().id, p.id, null, new GetBuildListTask.CallBack() {
                        @Override
                        public void onSuccess(ApiTaskInfo taskInfo, PageBean<List<Place>> info) {
                            hideProgressDialog();
                            if (GeneralUtils.checkResultHeadError(info)) {   
                                GeneralUtils.buildGeneralLogicError(mContext, info);
                            }
                            else {    
                                // Only when data arrives does setBuildItems store the street and
                                // switch to the property state.
                                mAdapter.setBuildItems(p, info.getData());
                            }
                        }

                        @Override
                        public void onError(ApiTaskInfo taskInfo, CommonError error) {
                            hideProgressDialog();
                            GeneralUtils.buildGeneralHttpError(mContext, taskInfo, error);
                        }
                    });
                    
                }else if (state == STATE_PROPERTY) { // 点击了物业
                    if (mOnEventListener != null) {
                        // The property is the clicked row; area and street are the ones the
                        // adapter kept on the way down.
                        mOnEventListener.onChange(mAdapter.getAreaPlace(), mAdapter.getStreetPlace(), mAdapter.getItem(position));
                    }
                    dismiss();
                }
            }
        });
        
        return rootView;
    }

    @Override
    public void show() {
        super.show();
        // Location data is fetched again on every show, with a progress dialog until the callback
        // hides it.
        showProgressDialog();
        GlobalApiTask.i().getLocationAndFilter2Propertys(mLocationCallBack);
    }
    
    private GetLocationListTask.CallBack mLocationCallBack = new GetLocationListTask.CallBack() {
        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<LocationAndGrder2Property> info) {
            hideProgressDialog();
            if (GeneralUtils.checkResultHeadError(info)) {   
                GeneralUtils.buildGeneralLogicError(mContext, info);
            }
            else {    
                // A null result from the trimming makes refreshInitUi show an empty list and
                // leaves the dialog in the area state.
                locationAndGrder2Property = buildLocationAndGrder2Property(info.getData());
                refreshInitUi();
            }
        }
        @Override
        public void onError(ApiTaskInfo taskInfo, CommonError error) {
            hideProgressDialog();
            GeneralUtils.buildGeneralHttpError(mContext, taskInfo, error);
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dlg_space_ppy_back:
            // Back from properties rebuilds the street list from the cached map for the kept area,
            // without a new request.
            if (state == STATE_PROPERTY) { // 返回街道列表
                Place p = mAdapter.getAreaPlace();
                txtTitle.setText(p.name);
                List<Place> places = locationAndGrder2Property.getPlaces().get(p);
                mAdapter.setItems(p, places);
            }
            else if (state == STATE_STREET) { // 返回区域列表
                refreshInitUi();
            }
            else if (state == STATE_AREA) { // 关闭窗口
                dismiss();
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * 整理从服务器加载下来的原始数据
     */
    private LocationAndGrder2Property buildLocationAndGrder2Property(LocationAndGrder2Property l) {
        // Changes the given object in place and returns it. Every area whose id is empty is
        // dropped. Each remaining area with a non-empty street list loses its first street, for
        // example an area mapped to [s0, s1, s2] keeps [s1, s2]. Areas with a null or empty list
        // are kept unchanged, and a null object or map gives null.
        if (l == null) {
            return null;
        }
        
        Map<Place, List<Place>> datas = l.getPlaces();
        
        if (datas == null) {
            return null;
        }
        
        Set<Place> keys = datas.keySet();
        // Empty-id keys are gathered here and removed after the loop, because removing from the
        // map while iterating its keySet would throw ConcurrentModificationException.
        List<Place> pks = new ArrayList<Place>();
        
        for (Place p : keys) {
            if (p.id.equals("")) {
                pks.add(p);
                continue;
            }
            List<Place> vs = datas.get(p);
            if (vs == null || vs.size() == 0) {
                continue;
            }
            vs.remove(0); // 移除第0个元素
        }
        
        for (Place pk : pks) {
            datas.remove(pk);
        }
        
        l.setPlaces(datas);
        
        return l;
    }
    
    /**
     * Back to the first level; setItems(LocationAndGrder2Property) also resets state to the area
     * state.
     */
    private void refreshInitUi() {
        txtTitle.setText("选择楼盘");
        mAdapter.setItems(locationAndGrder2Property);
    }
    
    public void setOnEventListener(OnEventListener l) {
        mOnEventListener = l;
    }
    
    public interface OnEventListener {
        void onChange(Place area, Place street, Place property);
    }
    
    /**
     * Holds the rows for whichever level is shown plus the area and street chosen so far; each
     * setter replaces the whole list, notifies the ListView and sets the dialog's state.
     */
    public class CustomAdapter extends BaseAdapter {
        private List<Place> mItems = new ArrayList<Place>();
        private Context mContext;
        private Place areaPlace;
        private Place streetPlace;
        
        public CustomAdapter(Context context) {
            mContext = context;
        }
        
        public void clearItems() {
            mItems.clear();
            notifyDataSetChanged();
        }
        
        /**
         * Rows become the map's keys, the areas; a null or empty map shows no rows.
         */
        public void setItems(LocationAndGrder2Property locations) {
            if (locations == null || locations.getPlaces() == null
                    || locations.getPlaces().size() == 0) {    
                mItems.clear();
                notifyDataSetChanged();
            } else {
                mItems.clear();
                for (Place p : locations.getPlaces().keySet()) {
                    mItems.add(p);
                }
                notifyDataSetChanged();
            }
            state = STATE_AREA;
        }
        
        /**
         * Stores p as the chosen area even when its street list is null or empty, and always moves
         * to the street state.
         */
        public void setItems(Place p, List<Place> plcaes) {
            areaPlace = p;
            if (plcaes == null || plcaes.size() == 0) {    
                mItems.clear();
                notifyDataSetChanged();
            } else {
                mItems.clear();
                mItems.addAll(plcaes);
                notifyDataSetChanged();
            }
            state = STATE_STREET;
        }
        
        /**
         * Stores p as the chosen street and moves to the property state, even for an empty list.
         */
        public void setBuildItems(Place p, List<Place> plcaes) {
            streetPlace = p;
            if (plcaes == null || plcaes.size() == 0) {    
                mItems.clear();
                notifyDataSetChanged();
            } else {
                mItems.clear();
                mItems.addAll(plcaes);
                notifyDataSetChanged();
            }
            state = STATE_PROPERTY;
        }
        
        public Place getAreaPlace() {
            return areaPlace;
        }
        
        public Place getStreetPlace() {
            return streetPlace;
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
            // Every row reports id 0; clicks are resolved by position through getItem instead.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView = null;
            // Rows are plain TextViews styled once when created; recycled rows keep that styling
            // and only get new text.
            if (convertView == null) {
                itemView = new TextView(mContext);
                itemView.setPadding(0, UITools.XH(20), 0, UITools.XH(20));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                itemView.setTextColor(Color.BLACK);
            }
            else {
                itemView = (TextView) convertView;
            }
            itemView.setText(mItems.get(position).name);
            
            return itemView;
        }
    }

}
