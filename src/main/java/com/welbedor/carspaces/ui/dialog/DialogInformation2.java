/*
 * Full-screen information dialog that shows either plain text or a list of time ranges in one text
 * view, with a single done button. Every constructor inflates the same layout and wires the
 * button, so setData can be called any time after construction. Pressing done closes the dialog
 * and then notifies the optional listener.
 */
package com.welbedor.carspaces.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.bean.LessTime;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

import java.util.List;

public class DialogInformation2 extends Dialog {


    private OnEventListener mOnEventListener;
    private TextView txtTitle;

    public DialogInformation2(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
    }

    public DialogInformation2(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    public DialogInformation2(Context context) {
        this(context, R.style.DialogFullScreen);
    }

    private void initViews() {
        View rootView;
        setContentView(R.layout.dialog_info_type2);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x44000000));
        // The panel spans the width and wraps its height, and its position comes from margins
        // built with UITools.XW and XH values.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(UITools.XW(40), UITools.XH(320), UITools.XW(40), 0);
        rootView = findViewById(R.id.dialog_root_type2);
        rootView.setLayoutParams(lp);
        txtTitle = (TextView) findViewById(R.id.dialog_desc_type2);
        findViewById(R.id.dialog_done_type2).setOnClickListener(mClickListener);
    }

    public void setData(String desc) {
        txtTitle.setText(desc);
    }

    /**
     * The text is a heading line followed by one "begin~end" line per entry, so an empty list
     * leaves only the heading.
     */
    public void setData(List<LessTime> lessTimes) {
        StringBuffer sb = new StringBuffer();
        sb.append("可租时间段\n");
        for (LessTime lessTime : lessTimes) {
            sb.append("\n").append(lessTime.getBegTime()).append("~").append(lessTime.getEndTime());
        }
        SpannableString msp = new SpannableString(sb);
        // The range 0 to 5 covers exactly the five heading characters before the first line break,
        // so only the heading is drawn at 1.5 times size.
        msp.setSpan(new RelativeSizeSpan(1.5f), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtTitle.setText(msp);
    }

    public void setCanDismiss(boolean can) {
        // Passing true changes nothing, so a lock set by an earlier false call stays in place.
        if (!can) {
            setCanceledOnTouchOutside(false);
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true for any back-key event, down or up, consumes it, so back
                    // never cancels the dialog and done becomes the only way out.
                    return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_done_type2:
                    // Dismiss runs before the callback, so the listener sees the dialog already
                    // closed.
                    dismiss();
                    if (mOnEventListener != null) mOnEventListener.result();
                    break;
            }
        }
    };


    public void setOnEventListener(OnEventListener l) {
        mOnEventListener = l;
    }

    public interface OnEventListener {
        void result();
    }

    @Override
    public void show() {
        super.show();
    }


    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
