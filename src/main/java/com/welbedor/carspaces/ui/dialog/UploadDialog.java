/*
 * Shows a small square dialog with a circular progress view and status text while an upload runs.
 * show() checks the target and data given earlier to setData, starts the upload through
 * HttpUpdataManager and hands it mHandler. The messages on mHandler drive the progress view, the
 * text, the listener result and closing. Any dismissal of the dialog stops the upload. setData
 * must be called before show, since show does nothing without a non-blank URI and at least one
 * non-null map.
 */
package com.welbedor.carspaces.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.http.HttpUpdataManager;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

import java.util.Map;

@SuppressLint("HandlerLeak")
public class UploadDialog extends AlertDialog {

    private ProgressView progressView;
    private TextView txtProgress;
    private Map<String,String> params;
    private Map<String, String> filePaths;
    private String serverUri;
    private Context mContext;
    private OnEventListener mOnEventListener;
    private LinearLayout rootView;
    /**
     * Computed once when the class loads; it sizes both the progress view and its drawing oval.
     */
    private static final int PROGRESS_SIZE = UITools.XW(60);
    
    public UploadDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init();
    }
    
    public UploadDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }
    
    public UploadDialog(Context context) {
        super(context);
        mContext = context;
        init();
    }
    
    private void init() {
        rootView = new LinearLayout(mContext);
        rootView.setBackgroundResource(R.drawable.loading_dialog_bg);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER);
        
        progressView = new ProgressView(mContext);
        rootView.addView(progressView, PROGRESS_SIZE, PROGRESS_SIZE);
        
        txtProgress = new TextView(mContext);
        txtProgress.setTextColor(Color.WHITE);
        txtProgress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        txtProgress.setGravity(Gravity.CENTER);
        txtProgress.setSingleLine(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UITools.XH(4);
        rootView.addView(txtProgress, lp);
        // Outside touches don't dismiss the dialog, so they can't stop the upload through the
        // dismiss listener.
        setCanceledOnTouchOutside(false);
    }
    
    public void setData(String serverUri, Map<String,String> params, Map<String, String> filePaths) {
        Logger.i("--->UN 上传. url :" + serverUri + ", parasm : " + params + ", filePaths : " + filePaths);
        this.serverUri = serverUri;
        this.params = params;
        this.filePaths = filePaths;
    }
    
    public void setOnEventListener(OnEventListener l) {
        this.mOnEventListener = l;
    }
    
    @Override
    public void show() {
        // Invalid data makes show return silently: nothing is displayed, no upload starts and the
        // listener is not called.
        if (serverUri == null || serverUri.trim().length() == 0
                || (params == null && filePaths == null)) {
            return;
        }
        super.show();
        // The content view is set after super.show(), once the dialog has been created.
        setContentView(rootView);
        loadTheme();
        updata();
        // Set on each show; the dismiss() calls in mHandler reach it too, so closing on finish or
        // timeout also calls stopUpdata.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.i("--->UN 关闭对话框！");
                HttpUpdataManager.getInstance().stopUpdata();
            }
        });
    }

    
    private void updata() {
        HttpUpdataManager.getInstance().startUpdata(serverUri, params, filePaths, mHandler);
    }
    
    /**
     * Bound to the Looper of the thread that creates the dialog; views are updated here directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case HttpUpdataManager.HANDLER_UPLOAD_PROGRESS_WHAT: // 进度变化
                // msg.obj is cast to an Integer percentage, which refresh caps before drawing.
                refresh((Integer)msg.obj);
                break;
                
            case HttpUpdataManager.HANDLER_UPLOAD_SUCCESS_WHAT: // 上传中
                if (txtProgress != null) {
                    txtProgress.setText("已上传,请稍后.");
                }
                break;
            // Completion closes the dialog and reports 200 with msg.obj as the message.
            case HttpUpdataManager.HANDLER_UPLOAD_FINISH_WHAT: // 成功
                if (txtProgress != null) {
                    txtProgress.setText("内容上传完成.");
                    dismiss();
                }
                if (mOnEventListener != null) {
                    mOnEventListener.result(200, (String)msg.obj);
                }
                break;
            // Failure leaves the dialog open with the retry text and reports -1 with msg.obj.
            case HttpUpdataManager.HANDLER_UPLOAD_FIALURE_WHAT: // 失败
                if (txtProgress != null) {
                    txtProgress.setText("上传失败,请重试.");
                }
                if (mOnEventListener != null) {
                    mOnEventListener.result(-1, (String)msg.obj);
                }
                break;
            // A timeout stops the upload here, reports 408 with no message, then closes the
            // dialog.
            case HttpUpdataManager.HANDLER_NOT_WIFI_TIME_OUT_WHAT: // 超时
                HttpUpdataManager.getInstance().stopUpdata();
                if (mOnEventListener != null) {
                    mOnEventListener.result(408, null);
                }
                if (txtProgress != null) {
                    txtProgress.setText("上传超时,请重试.");
                }
                dismiss();
                break;
            }
        };
    };
    
    /**
     * 刷新
     * 
     * @param progress  当前进度（百分比）
     */
    private void refresh(int progress) {
        // Values above 98 count as complete: 99 becomes 100 and the text reads "100%已上传".
        if (progress>98) {
            progress = 100;
        }
        Logger.i("--->UN 刷新进度：" + progress);
        progressView.setProgress(progress);
        txtProgress.setText(new StringBuilder().append(progress).append("%已上传").toString());
    }
    
    /**
     * 载入外观
     */
    private void loadTheme() {
        Window window = getWindow();
        // Fixed square window of 150 scaled width units, centred on screen.
        window.setLayout(UITools.XW(150), UITools.XW(150));
        window.setGravity(Gravity.CENTER );
    }
    public interface OnEventListener {
        /**
         * 上传结果
         */
        void result(int result, String message);
    }
    
    /**
     * 进度条view
     *
     */
    public class ProgressView extends View {
        private Paint pPgs = new Paint();
        private Paint pBkg = new Paint();
        private int progress;
        /**
         * Inset by 3 on every side so the 3-wide outline stroke stays inside the PROGRESS_SIZE
         * square.
         */
        RectF oval = new RectF(3, 3, PROGRESS_SIZE-3, PROGRESS_SIZE-3);
        
        public ProgressView(Context context) {
            super(context);
            pBkg.setColor(Color.WHITE);
            pBkg.setStyle(Paint.Style.STROKE);
            pBkg.setAntiAlias(true);
            pBkg.setStrokeWidth(3);
            pPgs.setColor(0x99ffffff);
            pPgs.setAntiAlias(true);
        }
        
        public void setProgress(int progress) {
            this.progress = progress;
            invalidate();
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            // Full circle outline in opaque white stroke, drawn first so the wedge lies over it.
            canvas.drawArc(oval, 0, 360, false, pBkg);
            // The sweep uses integer math and is never positive for 0 to 100: progress 25 gives 90
            // - 360 = -270, 100 gives 0 and 0 gives -360. useCenter true with the default fill
            // style draws a translucent wedge.
            canvas.drawArc(oval, 0, (360*progress/100)-360, true, pPgs);
        }
    }
}
