/*
 * Error view made of a white, vertically stacked layout that centers a single gray text line
 * holding the message. It implements ErrorLogic, and setErrorMsg writes straight into that text
 * view, which is created once in initViews.
 */
package com.welbedor.carspaces.ui.widget.error;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedor.utils.UITools;

public class TryEgainErrorWidget extends LinearLayout implements ErrorLogic {
    private TextView txtErrorInfo;

    public TryEgainErrorWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public TryEgainErrorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TryEgainErrorWidget(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The text view is wrap-sized, so the layout's center gravity keeps it in the middle of
        // the white area.
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtErrorInfo = new TextView(getContext());
        txtErrorInfo.setGravity(Gravity.CENTER);
        // An opaque gray in ARGB form, with the alpha byte 0xff.
        txtErrorInfo.setTextColor(0xff7f7f7f);
        // COMPLEX_UNIT_PX means the value from UITools.XH(36) is used as raw pixels, with no sp
        // scaling for the user's font size.
        txtErrorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(36));
        addView(txtErrorInfo, lp);
    }

    @Override
    public void setErrorMsg(CharSequence errMsg) {
        txtErrorInfo.setText(errMsg);
    }

    @Override
    public void setErrorIcon(int resId) {

    }
}
