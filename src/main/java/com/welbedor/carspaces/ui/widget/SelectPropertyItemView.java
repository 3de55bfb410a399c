/*
 * Renders a compact white row for a Property with its photo, name and parking space count. It
 * keeps the Property so a caller holding the row can read back which property it shows through
 * getProperty.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.bean.Property;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.utils.UITools;

public class SelectPropertyItemView extends LinearLayout {
    private AsyncLoaderIamgeView imgIcon;
    private TextView txtNum, txtTitle;
    private Property property;

    public SelectPropertyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public SelectPropertyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectPropertyItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(0xffffffff);
        setOrientation(HORIZONTAL);
        setPadding(UITools.XW(20), UITools.XH(15), UITools.XW(20), UITools.XH(15));
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_select_property, this);
        imgIcon = (AsyncLoaderIamgeView) findViewById(R.id.ppy_icon);
        imgIcon.getLayoutParams().width = UITools.XW(128);
        // Both the width and the height use XW, so the icon's proportions do not depend on XH.
        imgIcon.getLayoutParams().height = UITools.XW(120);
        // The placeholder is set as the background rather than the image, so it stays behind the
        // loaded picture.
        imgIcon.setBackgroundResource(R.drawable.ic_default_bitmap);
        txtTitle = (TextView) findViewById(R.id.ppy_title);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(35));
        txtNum = (TextView) findViewById(R.id.ppy_num);
        txtNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
    }

    public void setData(Property property) {
        this.property = property;
        imgIcon.load(property.getPhotoUrl(), UITools.XW(148), UITools.XW(148));
        txtTitle.setText(property.getName());
        // %d requires getParkNum to return an integer type; the count appears between "车位:" and
        // "个".
        txtNum.setText(String.format("车位:%d个", property.getParkNum()));
    }

    public Property getProperty() {
        return property;
    }
}
