/*
 * Displays one of the user's car spaces: photo, title, hourly price, time limit, rating and rental
 * status text. Views come from a fixed layout and are sized with UITools scaling. setData fills
 * every view from a CarSpace in one pass and keeps no reference to it. clearCacheData restores the
 * placeholder photo before a recycled row is reused. SwipeUserCarSpaceItemView uses it as its
 * content view.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansanix.bean.CarSpace;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.utils.UITools;

/**
 * 个人中心个人车位对象
 */

public class UserCarSpaceItemView extends LinearLayout {
    private AsyncLoaderIamgeView imgIcon;
    private TextView txtTitle;
    private TextView txtPrice;
    private TextView txtTime;
    private RatingBar ratingScore;
    private TextView txtState;


    public UserCarSpaceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public UserCarSpaceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserCarSpaceItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(0xFFFDF5EB);
        setOrientation(LinearLayout.HORIZONTAL);
        // All four paddings use the width scale XW, including top and bottom.
        setPadding(UITools.XW(15), UITools.XW(20), UITools.XW(15), UITools.XW(20));

        LayoutInflater.from(getContext()).inflate(R.layout.view_item_user_car_space, this);
        imgIcon = (AsyncLoaderIamgeView) findViewById(R.id.ucs_pic);
        imgIcon.getLayoutParams().width = UITools.XW(194);
        imgIcon.getLayoutParams().height = UITools.XH(184);
        // The placeholder shows until setData starts the asynchronous load.
        imgIcon.setImageResource(R.drawable.ic_default_bitmap);

        txtTitle = (TextView) findViewById(R.id.ucs_title);
        txtPrice = (TextView) findViewById(R.id.ucs_price);
        txtTime = (TextView) findViewById(R.id.ucs_time);
        ratingScore = (RatingBar) findViewById(R.id.ucs_score);
        txtState = (TextView) findViewById(R.id.ucs_state);

        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(25));
        Drawable d = getResources().getDrawable(R.drawable.hint_timer);
        // Bounds must be set because setCompoundDrawables uses them as given; the icon is 22 by 22
        // scaled units.
        d.setBounds(0, 0, UITools.XW(22), UITools.XH(22));

        txtTime.setCompoundDrawables(d, null, null, null);
        txtState.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(30));

        // Steps of half a star, so a score such as 3.5 is shown without rounding.
        ratingScore.setStepSize(0.5f);
    }

    public void setData(CarSpace carSpace) {
        // The image is requested at the same scaled size as the view, 194 by 184.
        imgIcon.load(carSpace.getPhotourl(), UITools.XW(194), UITools.XH(184));
        txtTitle.setText(carSpace.getTitle());
        txtPrice.setText(buildPrice(String.format("%s元/小时", carSpace.getPrice())));
        txtTime.setText(carSpace.getTimelimit());
        // Unlike TenantItemView, the score is not halved, so a score of 4 shows four stars.
        ratingScore.setRating(carSpace.getScore());
        // The status text is whatever getRental returns, shown unchanged.
        txtState.setText(carSpace.getRental());
    }

    /**
     * The last four characters are drawn at 80% size. "5元/小时" has length 5, so the span covers 1
     * to 5, the unit text. Text shorter than four characters is spanned from 0.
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
        // Only the photo needs a reset, since the next setData overwrites every text field and the
        // rating.
        imgIcon.setImageResource(R.drawable.ic_default_bitmap);
    }
}
