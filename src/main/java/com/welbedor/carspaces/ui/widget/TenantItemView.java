/*
 * Shows one lessee's order row: photo, title, hourly price, time range, rating, and a state label
 * that can act as a button. setData stores the Lessee, fills the views, then calls updataState.
 * updataState styles the label for the state and, for unpaid or reviewable orders, attaches a
 * ClickItem listener. ClickItem opens OrderInfoActivity to pay or ReviewActivity to review,
 * passing order details as intent extras. clearCacheData only restores the placeholder photo for a
 * recycled row.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansanix.bean.Lessee;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.OrderInfoActivity;
import com.welbedor.carspaces.ui.ReviewActivity;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.utils.UITools;

/**
 * 租户 item 包含车位信息 预约时间 评分等级
 */

public class TenantItemView extends LinearLayout {
    private AsyncLoaderIamgeView imgIcon;
    private TextView txtTitle;
    private TextView txtPrice;
    private TextView txtTime;
    private RatingBar ratingScore;
    private TextView txtState;
    private Lessee lessee;

    public TenantItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TenantItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TenantItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setBackgroundColor(0xFFFDF5EB);
        setOrientation(LinearLayout.HORIZONTAL);
        // All four paddings use the width scale XW, including top and bottom.
        setPadding(UITools.XW(15), UITools.XW(20), UITools.XW(15), UITools.XW(20));

        LayoutInflater.from(getContext()).inflate(R.layout.view_item_lessee, this);
        imgIcon = (AsyncLoaderIamgeView) findViewById(R.id.lessee_item_pic);
        imgIcon.getLayoutParams().width = UITools.XW(194);
        imgIcon.getLayoutParams().height = UITools.XH(184);
        // The placeholder shows until setData starts the asynchronous load.
        imgIcon.setImageResource(R.drawable.ic_default_bitmap);

        txtTitle = (TextView) findViewById(R.id.lessee_item_title);
        txtPrice = (TextView) findViewById(R.id.lessee_item_price);
        txtTime = (TextView) findViewById(R.id.lessee_item_time);
        ratingScore = (RatingBar) findViewById(R.id.lessee_item_score);
        txtState = (TextView) findViewById(R.id.lessee_item_state);

        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(25));
        // setBounds is required because setCompoundDrawables draws with the bounds given, not the
        // drawable's intrinsic size.
        Drawable d = getResources().getDrawable(R.drawable.hint_timer);
        d.setBounds(0, 0, UITools.XW(22), UITools.XH(22));

        txtTime.setCompoundDrawables(d, null, null, null);
        txtState.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(30));

        // Half-star steps let the halved scores from setData, such as 3.5, display exactly.
        ratingScore.setStepSize(0.5f);
    }

    /**
     * 设置 租户 item 数据
     *
     * @param lessee 租户信息
     */
    public void setData(Lessee lessee) {
        // Must be stored before updataState, because the ClickItem listeners built there capture
        // this field.
        this.lessee = lessee;
        // The image is requested at the same scaled size as the view, 194 by 184.
        imgIcon.load(lessee.getPhotoUrl(), UITools.XW(194), UITools.XH(184));
        txtTitle.setText(lessee.getTitle());
        // A price of 12 gives "12元/小时"; buildPrice then shrinks the trailing unit text.
        txtPrice.setText(buildPrice(String.format("%s元/小时", lessee.getPrice())));
        txtTime.setText(lessee.getTimeLimit());
        // The score is halved, so a score of 7 shows 3.5 stars.
        ratingScore.setRating(lessee.getScore() / 2f);

        updataState(lessee.getState());
    }

    /**
     * The last four characters, 元/小时 for the format used in setData, are drawn at 80% size. For
     * "12元/小时", length 6, the span runs from 2 to 6. Text shorter than four characters is spanned
     * from 0.
     */
    private SpannableString buildPrice(String text) {
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new RelativeSizeSpan(0.8f), text.length() - 4 < 0 ? 0 : (text.length() - 4),
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * 对回收的view 进行初始化 使其再次利用
     */
    public void clearCacheData() {
        imgIcon.setImageResource(R.drawable.ic_default_bitmap);
    }

    /**
     * 获取租户item 的信息
     *
     * @return 租户信息
     */
    public Lessee getLessee() {
        return lessee;
    }

    /**
     * 根据状态设置 状态文本 颜色 跳转事件
     *
     * @param state 0 未付款  3 待评价  4 已完成  1、2 进行中
     */
    public void updataState(int state) {
        // Each branch resets color, padding, background and listener, so a reused row moving from
        // a button state to a plain one loses the button look and its click. A state outside 0 to
        // 4 changes nothing and keeps the previous label.
        if (state == 4) {
            txtState.setTextColor(0xFF76797E);
            txtState.setText("已完成");
            txtState.setPadding(0, 0, 0, 0);
            txtState.setBackgroundResource(0);
            txtState.setOnClickListener(null);
        } else if (state == 0) {
            txtState.setTextColor(0xFFFFFFFF);
            txtState.setText("未付款");
            txtState.setPadding(UITools.XW(20), UITools.XH(10), UITools.XW(20), UITools.XH(10));
            txtState.setBackgroundResource(R.drawable.shap_blue_bkg_type);
            // A new listener is made on each call and captures the lessee held at that moment.
            txtState.setOnClickListener(new ClickItem(ClickItem.TYPE_PAY, lessee));
        } else if (state == 3) {
            txtState.setTextColor(0xFFFFFFFF);
            txtState.setText("评价");
            txtState.setPadding(UITools.XW(20), UITools.XH(10), UITools.XW(20), UITools.XH(10));
            txtState.setBackgroundResource(R.drawable.shap_green_bkg_type);
            txtState.setOnClickListener(new ClickItem(ClickItem.TYPE_REVIEW, lessee));
        } else if (state == 1 || state == 2) {
            txtState.setTextColor(0xFF76797E);
            txtState.setText("进行中");
            txtState.setPadding(0, 0, 0, 0);
            txtState.setBackgroundResource(0);
            txtState.setOnClickListener(null);
        }
    }

    /**
     * Click handler bound to one lessee and one action type. It is created by updataState only for
     * the unpaid and to-review states.
     */
    private class ClickItem implements OnClickListener {
        public static final int TYPE_PAY = 1;
        public static final int TYPE_REVIEW = 2;
        private int type;
        private Lessee lessee;

        public ClickItem(int type, Lessee lessee) {
            this.type = type;
            this.lessee = lessee;
        }

        @Override
        public void onClick(View v) {
            switch (type) {
                case TYPE_PAY: {
                    Logger.i("--->UN 点击pay！！");
                    Intent intent = new Intent(getContext(), OrderInfoActivity.class);
                    // The payment screen gets order id, photo, title, time and price under the
                    // keys shown.
                    intent.putExtra("id", lessee.getOrderId());
                    intent.putExtra("photo", lessee.getPhotoUrl());
                    intent.putExtra("title", lessee.getTitle());
                    intent.putExtra("time", lessee.getTimeLimit());
                    intent.putExtra("price", lessee.getPrice());
                    getContext().startActivity(intent);
                }
                break;

                case TYPE_REVIEW: {
                    Logger.i("--->UN 点击review！！");
                    Intent intent = new Intent(getContext(), ReviewActivity.class);
                    // The review screen gets the same data except time, plus a fixed "type" extra
                    // of "park".
                    intent.putExtra("id", lessee.getOrderId());
                    intent.putExtra("photo", lessee.getPhotoUrl());
                    intent.putExtra("title", lessee.getTitle());
                    intent.putExtra("price", lessee.getPrice());
                    intent.putExtra("type", "park");
                    getContext().startActivity(intent);
                }
                break;
            }
        }
    }
}
