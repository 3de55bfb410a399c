/*
 * A modal progress indicator with a custom style and a fixed layout set in the constructor, where
 * cancel is routed to dismiss.
 */
package com.welbedor.carspaces.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.welbedor.carspaces.R;

public class ProgressDialog extends Dialog {
    /**
     * This constructor is private, so every instance uses the CustomProgressDialog style.
     */
    private ProgressDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public ProgressDialog(Context context) {
        this(context, R.style.CustomProgressDialog);
    }

    private void init() {
        setContentView(R.layout.dialog_progress_hot_wheel);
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
