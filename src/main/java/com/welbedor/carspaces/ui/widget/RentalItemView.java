/*
 * Renders a list row for a Rental: photo, title, hourly price, time limit, star rating and a
 * status label. setData fills each view from the Rental and keeps it for getRental. The price
 * string passes through buildPrice, so its unit suffix is drawn smaller than the number.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansanix.bean.Rental;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.utils.UITools;

public class RentalItemView extends LinearLayout {
    private AsyncLoaderIamgeView imgIcon;
    private RatingBar ratingScore;
    private TextView txtTitle,txtPrice, txtTime;
    private Rental rental;
    private TextView txtState;
    public RentalItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public RentalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RentalItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setBackgroundColor(0xfffdf5eb);
        setOrientation(HORIZONTAL);
        setPadding(UITools.XW(15), UITools.XW( 20), UITools.XW(15), UITools.XW(20));
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_rental, this);
        imgIcon = (AsyncLoaderIamgeView) findViewById(R.id.rental_item_pic);
        imgIcon.getLayoutParams().width = UITools.XW(194);
        imgIcon.getLayoutParams().height = UITools.XH(184);
        imgIcon.setImageResource(R.drawable.ic_default_bitmap);
        txtTitle = (TextView) findViewById(R.id.rental_item_title);

        txtPrice = (TextView) findViewById(R.id.rental_item_price);
        txtTime = (TextView) findViewById(R.id.rental_item_time);
        ratingScore = (RatingBar) findViewById(R.id.rental_item_score);
        txtState = (TextView) findViewById(R.id.rental_item_state);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(25));

        Drawable d =getResources().getDrawable(R.drawable.hint_timer);
        // setCompoundDrawables uses these bounds, so the timer icon gets its size here before it
        // is placed to the left of the time text.
        d.setBounds(0,0,UITools.XW(22),UITools.XH(22));
        txtTime.setCompoundDrawables(d,null,null,null);
        txtState.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(30));
        // Half-star steps let the halved score from setData show values such as 3.5.
        ratingScore.setStepSize(0.5f);
    }

    public void setData(Rental rental) {
        this.rental = rental;
        imgIcon.load(rental.getPhotoUrl(), UITools.XW(194), UITools.XH(184));
        txtTitle.setText(rental.getTitle());
        txtPrice.setText(buildPrice(String.format("%s元/小时", rental.getPrice())));
        txtTime.setText(rental.getTimeLimit());
        // Halves the score for display; for example, a score of 7 becomes a rating of 3.5.
        ratingScore.setRating(rental.getScore()/2.0f);
        // States 1 and 2 show "in progress", 3 and 4 "completed", and 0 "awaiting payment"; any
        // other value sets no text, so the label keeps what it showed before.
        if(rental.getState() == 1||rental.getState() ==2){
            txtState.setText("进行中");
        }else if(rental.getState() == 3 || rental.getState() == 4){
            txtState.setText("已完成");
        }else if(rental.getState() == 0){
            txtState.setText("待付款");
        }

    }


    /**
     * Shrinks the last four characters to 80% size, which covers the unit suffix appended in
     * setData. For example, "12元/小时" has length 6, so characters 2 to 6 ("元/小时") shrink and "12"
     * stays full size. A string shorter than four characters shrinks as a whole.
     */
    private SpannableString buildPrice(String str) {
        SpannableString msp = new SpannableString(str);
        if (str.length() - 4 < 0) {
            msp.setSpan(new RelativeSizeSpan(0.8f), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            msp.setSpan(new RelativeSizeSpan(0.8f), str.length() - 4, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return msp;
    }

    /**
     * Restores only the placeholder picture; the stored rental and the texts stay until the next
     * setData.
     */
    public void clearCacheData(){
        imgIcon.setImageResource(R.drawable.ic_default_bitmap);
    }



    public  Rental getRental(){
        return  rental;
    }
}
