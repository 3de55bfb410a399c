/*
 * Shows the detail page of one rentable parking space and lets the user book it for a time range.
 * onCreate reads the space id and titles from the launching Intent, initView sizes and wires the
 * views, then onLoad requests the space details. The load callback hands the result to refreshUi,
 * which fills the photos, the other-space list, the reviews and the texts, and keeps the price and
 * rental window as view tags. Time picks go through setSelectTime, which checks them against those
 * tags and updates the price estimate. The done button submits an order; on success the order page
 * opens and this screen finishes.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.CarSpace;
import com.lansanix.bean.Carousel;
import com.lansanix.bean.LessTime;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Review;
import com.lansanix.bean.SpaceInfo;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetCarSpaceInfoTask;
import com.lansanix.core.task.OrderSaveTask;
import com.lansanix.logic.HistroyLogic;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.CustomTimePickerDialog;
import com.welbedor.carspaces.ui.dialog.DialogInformation2;
import com.welbedor.carspaces.ui.dialog.SelectFilterCarIdDialog;
import com.welbedor.carspaces.ui.widget.CarSpaceItemView;
import com.welbedor.carspaces.ui.widget.HintEditWidgetType2;
import com.welbedor.carspaces.ui.widget.HintTextWidget;
import com.welbedor.carspaces.ui.widget.ReviewItemView;
import com.welbedor.carspaces.ui.widget.carouse.CarouselWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One onClick switch serves most clickable views by id; the list of other spaces uses its own
 * listener.
 */
public class CarSpaceInfoActivity extends AbsBaseTitleActivity implements View.OnClickListener {

    /**
     * Intent extra keys; the caller supplies these. EXTRA_PRO_TITLE is only handed to
     * setContentView as the page title and is not kept.
     */
    public static final String EXTRA_PRO_TITLE = "pro_title";
    public static final String EXTRA_SPACE_TITLE = "space_title";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PHOTO = "photo";

    /**
     * dataTitle, dataId and dataPhoto start from the Intent. refreshUi replaces the id and title,
     * and a tap on another space replaces all three. dataPhoto is only forwarded to the order
     * page.
     */
    private String dataTitle;
    private String dataId;
    private String dataPhoto;

    private CarouselWidget crouselWidget;
    private TextView txtTitle;
    private TextView txtPrice;
    private TextView txtTime;
    private HintTextWidget hintStartTime;
    private HintTextWidget hintEndTime;
    private HintEditWidgetType2 hintId;
    private HintTextWidget hintMeasurePrice;

    private TextView txtPropertyName;
    private TextView txtPlace;

    private TextView txtOthers;
    private LinearLayout layoutOtherSpace;

    private View hintReviews;
    private LinearLayout layoutReview;

    /**
     * Filled by refreshUi; the time text opens its dialog only when this list is non-empty.
     */
    private List<LessTime> lessTimes;

    /**
     * Stay null until a load returns data; they are passed unchanged to the map screen.
     */
    private Double latLocation;
    private Double longLocation;

    /**
     * Last loaded details, or null after a failed load. The header area opens the owner page only
     * while this is non-null.
     */
    private SpaceInfo mCSpaceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setContentView because initView shows dataTitle right away.
        dataTitle = getIntent().getStringExtra(EXTRA_SPACE_TITLE);
        dataId = getIntent().getStringExtra(EXTRA_ID);
        dataPhoto = getIntent().getStringExtra(EXTRA_PHOTO);

        setContentView(R.layout.ac_car_space_info, getIntent().getStringExtra(EXTRA_PRO_TITLE));
        initView();
    }

    private void initView() {
        crouselWidget = (CarouselWidget) findViewById(R.id.space_info_carouse);
        View div1 = findViewById(R.id.space_info_div1);
        div1.getLayoutParams().height = UITools.XH(159);
        div1.setOnClickListener(this);

        txtTitle = (TextView) findViewById(R.id.space_info_title);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));

        txtPrice = (TextView) findViewById(R.id.space_info_price);
        txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));

        txtTime = (TextView) findViewById(R.id.space_info_time);
        txtTime.setPadding(0, 0, UITools.XW(20), 0);
        // setCompoundDrawables draws the drawable at its own bounds, so bounds are set first. The
        // offset then moves the icon sideways inside the text view.
        Drawable wenhao = getResources().getDrawable(R.drawable.wenhao);
        wenhao.setBounds(0, 0, UITools.XW(28), UITools.XH(28));
        wenhao.getBounds().offset(UITools.XW(10), 0);
        txtTime.setCompoundDrawables(null, null, wenhao, null);
        txtTime.setOnClickListener(this);

        // Shows the Intent title until refreshUi replaces it with the loaded one.
        txtTitle.setText(dataTitle);

        hintStartTime = (HintTextWidget) findViewById(R.id.space_info_start_time);
        hintEndTime = (HintTextWidget) findViewById(R.id.space_info_end_time);

        hintId = (HintEditWidgetType2) findViewById(R.id.space_info_id);
        TextView idSelect = (TextView) findViewById(R.id.space_info_id_select);
        idSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(35));
        idSelect.setPadding(UITools.XW(12), UITools.XH(16), UITools.XW(12), UITools.XH(16));

        hintMeasurePrice = (HintTextWidget) findViewById(R.id.space_info_measure_price);
        hintMeasurePrice.getKeyText().setTextColor(Color.RED);
        hintMeasurePrice.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(29));
        hintMeasurePrice.getEditText().setCompoundDrawables(null, null, null, null);
        hintMeasurePrice.setData("总价：", null);

        hintStartTime.setData("选择开始时间：", "请选择开始时间");
        hintEndTime.setData("选择结束时间：", "请选择结束时间");
        hintId.setData("车牌号：", "请输入车牌号");

        txtPropertyName = (TextView) findViewById(R.id.space_info_property_name);
        txtPropertyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
        txtPlace = (TextView) findViewById(R.id.space_info_place);
        txtPlace.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));

        // div1 is reused as a scratch reference for several clickable views.
        div1 = findViewById(R.id.space_info_forward_map);
        div1.getLayoutParams().width = UITools.XW(46);
        div1.getLayoutParams().height = UITools.XH(46);
        div1.setOnClickListener(this);

        txtOthers = (TextView) findViewById(R.id.space_info_hint_others);
        layoutOtherSpace = (LinearLayout) findViewById(R.id.space_info_others);

        hintReviews = findViewById(R.id.space_info_hint_revies);
        layoutReview = (LinearLayout) findViewById(R.id.space_info_reviews);

        idSelect.setOnClickListener(this);

        // Zero total and "(0小时)" is the empty state; the other-space listener restores the same
        // texts when switching spaces.
        hintMeasurePrice.setData("总价：0元", null);
        hintMeasurePrice.setInputText("(0小时)");

        div1 = findViewById(R.id.space_info_hint_revies_more);
        div1.setOnClickListener(this);

        findViewById(R.id.lspace_info_done).setOnClickListener(this);

        // Runs last, so every field refreshUi touches is already assigned.
        onLoad();
    }

    /**
     * Both load callbacks hide this progress dialog, on success and on error.
     */
    private void onLoad() {
        showProgressDialog();
        GlobalApiTask//
                .i()//
                .getCarSpaceInfo(dataId, mSpaceInfoCallBack);
    }

    /**
     * Called with null after any load failure. That hides the photo carousel, other-space list and
     * reviews, but keeps the texts and tags from an earlier successful load.
     */
    private void refreshUi(SpaceInfo info) {
        mCSpaceInfo = info;
        if (info != null && info.getPhotos() != null && info.getPhotos().size() > 0) {
            List<Carousel> datas = new ArrayList<Carousel>();
            Carousel mCarousel;
            for (String item : info.getPhotos()) {
                // Each photo string goes in as the second constructor argument; the other
                // arguments are null or zero.
                mCarousel = new Carousel(null, item, 0, null);
                datas.add(mCarousel);
            }
            crouselWidget.setVisibility(View.VISIBLE);
            crouselWidget.setData(datas);
        } else {
            crouselWidget.setData(null);
            crouselWidget.setVisibility(View.GONE);
        }

        if (info != null && info.getSpaces() != null && info.getSpaces().size() > 0) {
            txtOthers.setVisibility(View.VISIBLE);
            layoutOtherSpace.setVisibility(View.VISIBLE);
            // Old rows are removed first so a reload after switching spaces replaces the list
            // instead of appending to it.
            layoutOtherSpace.removeAllViews();
            CarSpaceItemView cItem;
            for (CarSpace item : info.getSpaces()) {
                cItem = new CarSpaceItemView(getContext());
                cItem.setData(item);
                cItem.setOnClickListener(mCarSpaceClickListener);
                layoutOtherSpace.addView(cItem);
            }
        } else {
            txtOthers.setVisibility(View.GONE);
            layoutOtherSpace.setVisibility(View.GONE);
            layoutOtherSpace.removeAllViews();
        }
        if (info != null && info.getReviews() != null && info.getReviews().size() > 0) {
            hintReviews.setVisibility(View.VISIBLE);
            layoutReview.setVisibility(View.VISIBLE);
            layoutReview.removeAllViews();
            for (Review item : info.getReviews()) {
                ReviewItemView rItem = new ReviewItemView(getContext());
                rItem.setData(item);
                layoutReview.addView(rItem);
            }
        } else {
            hintReviews.setVisibility(View.GONE);
            layoutReview.setVisibility(View.GONE);
            layoutReview.removeAllViews();
        }
        if (info == null) {
            Logger.e("--->UN 车位详情无数据！！");
        } else {
            // Loaded values overwrite the ones from the Intent or from the tapped list item. Later
            // orders and screens use these.
            dataId = info.getId();
            dataTitle = info.getTitle();
            lessTimes = info.getLissTimes();
            latLocation = info.getGpslat();
            longLocation = info.getGpslng();
            // Keeps any page title already set and uses the space title only when none exists.
            setTitle(getTitle() == null ? info.getTitle() : getTitle());

            txtTitle.setText(dataTitle);
            txtPrice.setText(String.format("%s元/小时", info.getPrice()));
            // Tags keep the raw strings. setSelectTime parses the price tag with Float.valueOf,
            // and the order callback forwards the price and time-limit tags.
            txtPrice.setTag(info.getPrice());
            txtTime.setText(info.getTimeLimit());
            txtTime.setTag(info.getTimeLimit());

            // Window bounds are kept as "yyyy-MM-dd HH:mm" strings; setSelectTime parses them back
            // with that pattern.
            hintStartTime.setTag(info.getStartTime());
            hintEndTime.setTag(info.getEndTime());

            txtPropertyName.setText(String.format("楼盘：%s", info.getPropertyName()));
            txtPlace.setText(String.format("地址：%s\n", info.getAddress()));

            // The time fields only become clickable here, so no picker can open before the first
            // successful load.
            hintStartTime.setOnClickListener(this);
            hintEndTime.setOnClickListener(this);
        }
    }

    /**
     * A tap on another space reloads this screen for that space. The id changes, the picked times,
     * plate and total are reset, and the details are fetched again.
     */
    private View.OnClickListener mCarSpaceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v instanceof CarSpaceItemView) {
                CarSpaceItemView item = (CarSpaceItemView) v;
                final CarSpace carSpace = item.getCarSpace();
                // The photo stored here is what the order page receives, because refreshUi never
                // changes dataPhoto.
                dataId = carSpace.getParkid();
                dataTitle = carSpace.getTitle();
                dataPhoto = carSpace.getPhotourl();

                // Picks are cleared before the reload so old times are not checked against the new
                // space's window.
                hintStartTime.setInputText(null);
                hintEndTime.setInputText(null);
                hintId.setInputText(null);
                hintMeasurePrice.setData("总价：0元", null);
                hintMeasurePrice.setInputText("(0小时)");

                onLoad();
            }

        }
    };

    // Checks the picked time against the space's rental window and recomputes the estimated total price.
    private void setSelectTime(HintTextWidget hint, long time) {
        try {
            // All three tags are set only by a successful refreshUi. hint.getTag() is the window
            // start for the start field and the window end for the end field. A parse failure or
            // non-numeric price is caught below and ends the method without a message.
            if (txtPrice.getTag() != null && hintStartTime.getTag() != null && hintEndTime.getTag() != null) {
                long tagTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse((String) hint.getTag()).getTime();
                // A start time must not be earlier than now, must not be earlier than the window
                // start, and must be strictly earlier than the picked end (the window end while
                // none is picked). A rejected pick returns before the input text changes, so the
                // previous value stays.
                if (hint == hintStartTime) {
                    if (time < Calendar.getInstance().getTime().getTime()) {
                        UITools.ShowLogicErrorCustomToast(getContext(), "\n错误!出租时间小于当前时间.\n");
                        return;
                    }

                    if (time < tagTime) {
                        UITools.ShowLogicErrorCustomToast(getContext(), "\n错误!出租时间小于开始时间.\n");
                        return;
                    }

                    // The start is compared with the picked end time, or with the window end while
                    // no end is picked.
                    long edTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(TextUtils.isEmpty(hintEndTime.getInputText()) ? (String) hintEndTime.getTag() : hintEndTime.getInputText()).getTime();
                    if (time >= edTime) {
                        UITools.ShowLogicErrorCustomToast(getContext(), "\n错误!出租开始时间必须小于结束时间.\n");
                        return;
                    }

                    hint.setInputText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));

                    // The estimate needs both ends, so it only updates once an end time exists.
                    if (!TextUtils.isEmpty(hintEndTime.getInputText())) {
                        float priceNum = Float.valueOf((String) txtPrice.getTag());
                        long endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(hintEndTime.getInputText()).getTime();
                        // Both times are cut to whole minutes before subtracting. Example: start
                        // 10:00, end 12:30, price tag "8". Then dt = 150, h = 2, m = 30, and the
                        // total is 150 × 8 / 60 = 20.00.
                        long dt = endTime / (60 * 1000) - time / (60 * 1000);
                        long h = dt / 60;
                        long m = dt % 60;

                        hintMeasurePrice.setInputText(String.format("%d小时%d分钟", h, m));
                        hintMeasurePrice.setData(String.format("总价：%.2f元", (h * 60 + m) * priceNum / 60), null);
                    }
                } else if (hint == hintEndTime) {
                    // The end may equal the window end but not pass it.
                    if (time > tagTime) {
                        UITools.ShowLogicErrorCustomToast(getContext(), "\n错误!出租时间大于结束时间.\n");
                        return;
                    }

                    // The end is compared with the picked start, or with the window start while no
                    // start is picked.
                    long stTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(TextUtils.isEmpty(hintStartTime.getInputText()) ? (String) hintStartTime.getTag() : hintStartTime.getInputText()).getTime();
                    if (time <= stTime) {
                        UITools.ShowLogicErrorCustomToast(getContext(), "\n错误!出租结束时间必须大于开始时间.\n");
                        return;
                    }

                    hint.setInputText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));

                    if (!TextUtils.isEmpty(hintStartTime.getInputText())) {
                        float priceNum = Float.valueOf((String) txtPrice.getTag());
                        long startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(hintStartTime.getInputText()).getTime();
                        // Same minute arithmetic as the start branch, with the picked time as the
                        // end.
                        long dt = time / (60 * 1000) - startTime / (60 * 1000);
                        long h = dt / 60;
                        long m = dt % 60;

                        hintMeasurePrice.setInputText(String.format("%d小时%d分钟", h, m));
                        hintMeasurePrice.setData(String.format("总价：%.2f元", (h * 60 + m) * priceNum / 60), null);
                    }
                }
            } else {
                // Reached when no load has filled the tags yet.
                UITools.ShowLogicErrorCustomToast(getContext(), "\n错误!页面数据异常200100.\n");
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the ids match the listeners set in initView and refreshUi.
        switch (v.getId()) {
            case R.id.lspace_info_done:
                // The checks run in order, and only the first missing field's toast is shown.
                if (TextUtils.isEmpty(hintStartTime.getInputText())) {
                    UITools.ShowLogicErrorCustomToast(getContext(), "请选择开始时间");
                    return;
                }
                if (TextUtils.isEmpty(hintEndTime.getInputText())) {
                    UITools.ShowLogicErrorCustomToast(getContext(), "请选择结束时间");
                    return;
                }
                if (TextUtils.isEmpty(hintId.getInputText())) {
                    UITools.ShowLogicErrorCustomToast(getContext(), "请输入车牌号");
                    return;
                }
                // The plate is saved to history before the request, so it is kept even if the
                // order fails.
                HistroyLogic.getInstance().addItem(hintId.getInputText());
                showProgressDialog();
                // Sends the current space id, the two picked time strings and the plate;
                // mSaveCallBack handles the reply.
                GlobalApiTask.i().saveOrder(dataId, hintStartTime.getInputText(), hintEndTime.getInputText(), hintId.getInputText(), null, null, mSaveCallBack);
                break;
            case R.id.space_info_hint_revies_more:
                // The id and title reflect the latest load or list tap, not necessarily the Intent
                // values.
                Intent intent = new Intent(getContext(), ReviewListActivity.class);
                intent.putExtra("id", dataId);
                intent.putExtra("title", dataTitle);
                startActivity(intent);
                break;
            case R.id.space_info_time:
                // Spaces with no lessTimes show nothing on tap.
                if (lessTimes == null || lessTimes.size() == 0) { return; }
                DialogInformation2 dlg2 = new DialogInformation2(getContext());
                dlg2.setData(lessTimes);
                dlg2.show();
                break;
            case R.id.space_info_forward_map:
                Intent intentMap = new Intent(getContext(), CustomBaiduMapActivity.class);
                intentMap.putExtra("lat", latLocation);
                intentMap.putExtra("long", longLocation);
                startActivity(intentMap);
                break;
            case R.id.space_info_start_time:
                // The picker starts one minute ahead, so its default value passes the "not earlier
                // than now" check.
                Calendar startCal = Calendar.getInstance();
                startCal.add(Calendar.MINUTE, 1);
                CustomTimePickerDialog startDlg = new CustomTimePickerDialog(getContext(), startCal);
                startDlg.setOnEventListener(new CustomTimePickerDialog.OnEventListener() {

                    @Override
                    public void save(long time) {
                        setSelectTime(hintStartTime, time);
                    }
                });
                startDlg.show();
                break;
            case R.id.space_info_end_time:
                // The end picker starts one hour and one minute ahead of now.
                Calendar endCal = Calendar.getInstance();
                endCal.add(Calendar.HOUR_OF_DAY, 1);
                endCal.add(Calendar.MINUTE, 1);
                CustomTimePickerDialog endDlg = new CustomTimePickerDialog(getContext(), endCal);
                endDlg.setOnEventListener(new CustomTimePickerDialog.OnEventListener() {

                    @Override
                    public void save(long time) {
                        setSelectTime(hintEndTime, time);
                    }
                });
                endDlg.show();
                break;
            case R.id.space_info_div1:
                // Does nothing until a load has succeeded.
                if (mCSpaceInfo != null) {
                    Intent spaceIntent = new Intent(getContext(), UserCarSpaceInfoActivity.class);
                    spaceIntent.putExtra("id", dataId);
                    startActivity(spaceIntent);
                }
                break;
            case R.id.space_info_id_select:
                // A chosen plate overwrites whatever is typed in the plate field.
                SelectFilterCarIdDialog dlg = new SelectFilterCarIdDialog(getContext());
                dlg.setOnEventListener(new SelectFilterCarIdDialog.OnEventListener() {

                    @Override
                    public void onRefresh(String carId) {
                        hintId.setInputText(carId);
                    }
                });
                dlg.show();
                break;
            default:
                break;
        }
    }

    /**
     * Both paths hide the progress dialog. A result-header error or a network error calls
     * refreshUi(null) and then shows the matching error message.
     */
    private GetCarSpaceInfoTask.CallBack mSpaceInfoCallBack = new GetCarSpaceInfoTask.CallBack() {

        @Override
        public void onSuccess(ApiTaskInfo task, PageBean<SpaceInfo> result) {
            hideProgressDialog();
            // A true result marks an error in the response header; only otherwise is the data
            // shown.
            if (GeneralUtils.checkResultHeadError(result)) {
                refreshUi(null);
                GeneralUtils//
                        .buildGeneralLogicError(getContext(), result);
            } else {
                refreshUi(result.getData());
            }
        }

        @Override
        public void onError(ApiTaskInfo task, CommonError apiError) {
            hideProgressDialog();
            refreshUi(null);
            GeneralUtils//
                    .buildGeneralHttpError(getContext(), task, apiError);
        }
    };

    /**
     * On success the response data is the new order id. The order page also gets the photo, the
     * title, and the raw time-limit and price tags.
     */
    private OrderSaveTask.CallBack mSaveCallBack = new OrderSaveTask.CallBack() {

        @Override
        public void onSuccess(ApiTaskInfo task, PageBean<String> result) {
            hideProgressDialog();
            if (GeneralUtils.checkResultHeadError(result)) {
                GeneralUtils.buildGeneralLogicError(getContext(), result);
            } else {
                Intent orderInfo = new Intent(getContext(), OrderInfoActivity.class);
                orderInfo.putExtra("id", result.getData());
                orderInfo.putExtra("photo", dataPhoto);
                orderInfo.putExtra("title", dataTitle);
                orderInfo.putExtra("time", (String) txtTime.getTag());
                orderInfo.putExtra("price", (String) txtPrice.getTag());

                startActivity(orderInfo);
                // Finishing removes the booking form, so going back from the order page does not
                // return to it.
                CarSpaceInfoActivity.this.finish();
            }
        }

        @Override
        public void onError(ApiTaskInfo task, CommonError apiError) {
            hideProgressDialog();
            // On failure the form stays as filled in, so the user can retry.
            GeneralUtils//
                    .buildGeneralHttpError(getContext(), task, apiError);
        }
    };
}
