/*
 * The constructor inflates the cell layout into this view and caches the icon and name views, so
 * setData can rebind the same cell to any PlatformItem without looking the views up again.
 */
package com.teltevel.social;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedor.carspaces.R;

/**
 * Grid cell of the share dialog: the platform icon above its name.
 */
public class PlatformItemView extends LinearLayout {

    private ImageView imgIcon;
    private TextView txtName;

    public PlatformItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Passing this as root attaches the inflated content to this view, so the findViewById
        // calls below can find platform_icon and platform_name.
        LayoutInflater.from(getContext()).inflate(R.layout.social_platform_item_vew, this);
        imgIcon = (ImageView) findViewById(R.id.platform_icon);
        txtName = (TextView) findViewById(R.id.platform_name);
    }

    public void setData(PlatformItem item) {
        imgIcon.setImageResource(item.getIconRes());
        txtName.setText(item.getName());
    }
}
