/*
 * Shows one review as a vertical block with the reviewer's name, date, star rating and review
 * text, inflated from a layout with text sizes set through UITools. Each call to setData copies
 * the review's fields into these views.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansanix.bean.Review;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

/**
 * 评论item
 */
public class ReviewItemView extends LinearLayout {
    private RatingBar ratingScore;
    private TextView txtName, txtTime, txtContent;

    public ReviewItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public ReviewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReviewItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setBackgroundResource(R.drawable.def_div_bkg);
        setOrientation(VERTICAL);
        setPadding(UITools.XW(15), UITools.XW(20), UITools.XW(15), UITools.XW(20));
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_review, this);
        txtName = (TextView) findViewById(R.id.review_contact);
        ratingScore = (RatingBar) findViewById(R.id.review_score);
        txtTime = (TextView) findViewById(R.id.review_time);
        txtContent = (TextView) findViewById(R.id.review_content);
        // All three texts share one pixel size from UITools.XH, so they follow that helper rather
        // than the system font scale.
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
        txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
    }

    public void setData(Review review) {
        txtName.setText(review.getUsername());
        txtTime.setText(review.getDate());
        // Halves the review score for the rating bar; for example, a score of 9 becomes a rating
        // of 4.5.
        ratingScore.setRating(review.getScore()/2.0f);
        txtContent.setText(review.getContent());
    }
}
