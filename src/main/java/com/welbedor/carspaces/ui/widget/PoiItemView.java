/*
 * Displays a place's name and address as a list row, filled from a map-search PoiInfo, an app
 * PoiItem, or two plain strings. getData returns the place as a PoiItem, using a stored PoiItem
 * first and otherwise building one from a stored PoiInfo.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lansanix.bean.PoiItem;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class PoiItemView extends LinearLayout {
    private TextView txtName,txtAddress;
    private ImageView ivIcon;
    /**
     * Each holds the last object passed to the matching setData overload; neither is cleared when
     * another overload is used.
     */
    PoiItem item;
    PoiInfo info;
    public PoiItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public PoiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PoiItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setBackgroundResource(R.drawable.def_div_bkg);
        setOrientation(HORIZONTAL);
        setPadding(UITools.XW(15),UITools.XW(20),UITools.XW(15),UITools.XW(20));
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_poi, this);
        ivIcon = (ImageView) findViewById(R.id.poi_item_icon);

        txtName = (TextView) findViewById(R.id.poi_item_name);
        txtAddress = (TextView) findViewById(R.id.poi_item_address);

    }
    public void setData(PoiInfo info){
        this.info = info;
        txtName.setText(info.name);
        txtAddress.setText(info.address);
    }

    public void setData(PoiItem item){
        this.item = item;
        txtName.setText(item.getTitle());
        txtAddress.setText(item.getAddress());
    }

    public void setData(String name, String address){
        // Only this overload changes the icon; the other overloads keep whatever icon the row
        // already shows.
        ivIcon.setImageResource(R.drawable.btn_filter_select);
        txtName.setText(name);
        txtAddress.setText(address);
    }

    public PoiItem getData(){
        if(item!=null){
            return item;
        }
        if(info!=null){
            // Builds a new PoiItem on every call from the stored PoiInfo's uid, name, address and
            // coordinates.
            return new PoiItem(info.uid,info.name,info.address,info.location.latitude,info.location.longitude);
        }
        // Reached when the row was filled only through the string overload, or not filled at all.
        return null;
    }
}
