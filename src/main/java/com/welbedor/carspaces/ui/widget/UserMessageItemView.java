/*
 * Shows one message row with its time and content text, inflated from a fixed layout into a
 * horizontal LinearLayout. Text sizes are set in raw pixels from UITools.XH so they scale with
 * screen height. setData copies the message's time and content strings into the two views.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.bean.Message;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

/**
 * 个人消息
 */

public class UserMessageItemView extends LinearLayout {
    private TextView txtTime, txtContent;

    public UserMessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public UserMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserMessageItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_user_message, this);
        txtTime = (TextView) findViewById(R.id.usr_msg_time);
        txtContent = (TextView) findViewById(R.id.usr_msg_content);

        // COMPLEX_UNIT_PX makes the XH results count as plain pixels rather than scaled sp.
        txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(22));
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(30));
    }

    /**
     * Both fields are overwritten on every call, so a recycled row needs no separate reset.
     */
    public void setData(Message msg) {
        txtTime.setText(msg.getMsgTime());
        txtContent.setText(msg.getContent());
    }
}
