/*
 * Inflates a title bar with a name label, a user button and a menu button. Clicks on the two
 * buttons become USER or SETTING events for one registered OnEventListener. setName changes only
 * the label. The bar's height is overwritten each time the view is attached to a window.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class MainTitleWidget extends LinearLayout {
    public enum TITLE_TYPE{
        USER,
        SETTING
    }
    public interface OnEventListener{
        void change(TITLE_TYPE type);
    }
    private OnEventListener mOnEventListener;
    private TextView txtName;

    public MainTitleWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public MainTitleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainTitleWidget(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Changes the existing layout params in place, so any height from XML is replaced by
        // UITools.XH(88) when the view is next laid out.
        getLayoutParams().height = UITools.XH(88);
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Passing this as the root adds the inflated views as children of this LinearLayout, which
        // the findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_title_main, this);
        txtName = (TextView) findViewById(R.id.title_txt_name);

        ImageView btnUser = (ImageView) findViewById(R.id.title_btn_user);
        btnUser.setPadding(UITools.XW(30), UITools.XH(15), UITools.XW(30), UITools.XH(15));
        btnUser.setOnClickListener(mClickListener);

        View btnMenu = findViewById(R.id.title_btn_menu);
        btnMenu.setPadding(UITools.XW(30), UITools.XH(20), UITools.XW(30), UITools.XH(20));
        btnMenu.setOnClickListener(mClickListener);
    }

    public void setName(CharSequence name) {
        txtName.setText(name);
    }

    public void setOnEventListener(OnEventListener l){
        mOnEventListener = l;
    }
    /**
     * One listener serves both buttons and tells them apart by view id; ids other than the two
     * buttons do nothing, and events are dropped while no OnEventListener is registered.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_btn_user:
                    if(mOnEventListener!=null){
                        mOnEventListener.change(TITLE_TYPE.USER);
                    }
                    break;
                case R.id.title_btn_menu:
                    if(mOnEventListener!=null){
                        mOnEventListener.change(TITLE_TYPE.SETTING);
                    }
                    break;
            }
        }
    };
}
