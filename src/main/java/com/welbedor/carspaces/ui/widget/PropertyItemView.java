/*
 * Renders a list row for a Property: a photo loaded asynchronously, plus its name, address,
 * parking space count and distance. After inflating the row layout, it sets image and text sizes
 * in code through UITools. clearCacheData puts back the default picture without touching the
 * texts, which the next setData overwrites.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.bean.Property;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.utils.UITools;

public class PropertyItemView extends LinearLayout {
    private AsyncLoaderIamgeView imgIcon;
    private TextView txtTitle,txtAddress,txtDistance,txtCarSpaceNum;

    public PropertyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public PropertyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PropertyItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setPadding(UITools.XW(10), UITools.XW(10), UITools.XW(8), UITools.XW(10));
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_property, this);
        imgIcon = (AsyncLoaderIamgeView) findViewById(R.id.ppy_item_pic);
        // This size matches the size passed to load in setData, so the photo is requested at the
        // size it is shown.
        imgIcon.getLayoutParams().width = UITools.XW(194);
        imgIcon.getLayoutParams().height = UITools.XH(184);
        imgIcon.setImageResource(R.drawable.ic_default_bitmap);
        txtTitle = (TextView) findViewById(R.id.ppy_item_title);
        // Text sizes are in pixels derived from UITools.XH, so they follow that helper rather than
        // the system font scale.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(32));
        txtAddress = (TextView) findViewById(R.id.ppy_item_address);
        txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(28));
        txtCarSpaceNum = (TextView) findViewById(R.id.ppy_item_car_space_num);
        txtCarSpaceNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(28));
        txtDistance = (TextView) findViewById(R.id.ppy_item_distance);
        txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(22));
    }

    public void setData(Property property) {
        imgIcon.load(property.getPhotoUrl(), UITools.XW(194), UITools.XH(184));
        txtTitle.setText(property.getName());
        txtAddress.setText(property.getAddress());
        // Html.fromHtml turns the font tag into a color span, so only the count is red; %d needs
        // getParkNum to return an integer type, otherwise String.format throws.
        txtCarSpaceNum.setText(Html.fromHtml(String.format("当前车位数：<font color='#ff0000'>%d</font>", property.getParkNum())));
        txtDistance.setText(property.getDistance());
    }

    /**
     * Resets only the picture to the placeholder.
     */
    public void clearCacheData() {
        imgIcon.setImageResource(R.drawable.ic_default_bitmap);
    }
}
