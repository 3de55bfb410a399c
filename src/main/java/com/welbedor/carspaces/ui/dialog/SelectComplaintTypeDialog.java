/*
 * Bottom dialog offering three complaint categories plus a cancel row. Each constructor records
 * the context and inflates the row layout, but the layout becomes the dialog content only in
 * show(), after the base show has run. Picking a category closes the dialog and then reports its
 * number and label to the listener, while cancel only closes it.
 */
package com.welbedor.carspaces.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.welbedor.carspaces.R;

public class SelectComplaintTypeDialog extends AbsBottomDialog {

    private Context mContext;
    private View rootView;
    private OnEventListener mOnEventListener;

    public SelectComplaintTypeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init();
    }

    public SelectComplaintTypeDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }

    public SelectComplaintTypeDialog(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(true);
        // The view is inflated without a parent, so it gets layout params only when show() sets it
        // as content.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dlg_complaint_type, null);
        rootView.findViewById(R.id.dlg_cplt_type1).setOnClickListener(mClickListener);
        rootView.findViewById(R.id.dlg_cplt_type2).setOnClickListener(mClickListener);
        rootView.findViewById(R.id.dlg_cplt_type3).setOnClickListener(mClickListener);
        rootView.findViewById(R.id.dlg_cplt_cancel).setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dlg_cplt_type1:
                    dismiss();
                    // Each category sends a fixed number and label, here 1, and the other two rows
                    // follow the same pattern with 2 and 3.
                    if (mOnEventListener != null) mOnEventListener.onSelect(1, "产品建议");
                    break;
                case R.id.dlg_cplt_type2:
                    dismiss();
                    if (mOnEventListener != null) mOnEventListener.onSelect(2, "楼盘投诉");
                    break;
                case R.id.dlg_cplt_type3:
                    dismiss();
                    if (mOnEventListener != null) mOnEventListener.onSelect(3, "业务投诉");
                    break;
                case R.id.dlg_cplt_cancel:
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public void show() {
        super.show();
        // Content is set again on every show and replaces whatever the base dialog installed,
        // reusing the same rootView each time.
        setContentView(rootView);
    }

    public void setOnEventListener(OnEventListener l) {
        mOnEventListener = l;
    }

    public interface OnEventListener {

        void onSelect(int index, String key);

    }
}
