/*
 * Shows the details of one parking space, loaded from the server. onCreate sets the layout, sizes
 * the rows in initViews, then buildIntentDatas picks a mode from the intent. A serialized CarSpace
 * in EXTRA_DATA shows the rental and time rows, adds an edit button and requests with the session
 * id and the space's park id. Anything else hides those rows and requests with a null session and
 * the EXTRA_ID string. The shared mCallBack hides the progress dialog and passes the result, or
 * null on failure, to refreshUi, which fills the views and keeps the info for the edit screen.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.CarSpace;
import com.lansanix.bean.Carousel;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.UserSpaceInfo;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetUserSpaceInfoTask;
import com.lansanix.logic.GlobalLogic;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.widget.carouse.CarouselWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户车位信息界面
 */
public class UserCarSpaceInfoActivity extends AbsBaseTitleActivity implements View.OnClickListener {
    /**
     * Key for a serialized CarSpace; when it is present the screen shows the rental and time rows
     * and an edit action.
     */
    public final static String EXTRA_DATA = "data";
    /**
     * Key for a space id string, read only when EXTRA_DATA does not hold a CarSpace.
     */
    public final static String EXTRA_ID = "id";

    private TextView txtProperty;
    private TextView txtNorm;
    private TextView txtCode;
    private TextView txtTitle;
    private TextView txtDescValue;
    private TextView txtPrice;
    private TextView txtType;
    private TextView txtTime;
    private TextView txtContact;
    private TextView txtTel;
    private CarouselWidget carouselWidget;

    private CarSpace dataSpaceItem;
    /**
     * Last value given to refreshUi, null after a failed load; onClick hands it to
     * AddCarSpaceActivity.
     */
    private UserSpaceInfo spaceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user_car_space_info, "车位详情");
        // initViews must run first, because buildIntentDatas sets text and visibility on txtType
        // and txtTime.
        initViews();
        buildIntentDatas();
    }

    private void buildIntentDatas() {
        Serializable obj = getIntent().getSerializableExtra(EXTRA_DATA);
        // instanceof is also false for null, so a missing or differently typed extra falls through
        // to the id-based branch.
        if (obj instanceof CarSpace) {
            dataSpaceItem = (CarSpace) obj;
            txtType.setVisibility(View.VISIBLE);
            txtTime.setVisibility(View.VISIBLE);
            txtType.setText(String.format("出租方式：%s", dataSpaceItem.getRental()));
            txtTime.setText(String.format("时段：%s", dataSpaceItem.getTimelimit()));
            // The edit button is only added in this branch, so onClick's edit case can only fire
            // when the screen was opened with a CarSpace.
            buildCustomTextView4Title(R.id.edit_user_car_space_info, "编辑　　", this);
            showProgressDialog();
            // The progress dialog shown just before is hidden by mCallBack on both success and
            // error.
            GlobalApiTask.i().getUserSpaceInfo(GlobalLogic.getInstance().getSessonId(), dataSpaceItem.getParkid(), mCallBack);
        } else {
            txtType.setVisibility(View.GONE);
            txtTime.setVisibility(View.GONE);
            showProgressDialog();
            // getStringExtra returns null when EXTRA_ID is absent, and that null is passed on as
            // the space id.
            GlobalApiTask.i().getUserSpaceInfo(null, getIntent().getStringExtra(EXTRA_ID), mCallBack);
        }
    }

    /**
     * Single-line rows get the same text size and a fixed height from UITools; the description key
     * and value rows get vertical padding instead of a fixed height.
     */
    private void initViews() {
        carouselWidget = (CarouselWidget) findViewById(R.id.user_space_info_carouse);

        txtProperty = (TextView) findViewById(R.id.user_space_info_property);
        // COMPLEX_UNIT_PX makes setTextSize take the value as raw pixels, so the UITools result is
        // used unchanged.
        txtProperty.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        // Writing the height straight into the layout params takes effect because it runs before
        // the first layout pass.
        txtProperty.getLayoutParams().height = UITools.XH(97);
        txtNorm = (TextView) findViewById(R.id.user_space_info_norm);
        txtNorm.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtNorm.getLayoutParams().height = UITools.XH(97);
        txtCode = (TextView) findViewById(R.id.user_space_info_code);
        txtCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtCode.getLayoutParams().height = UITools.XH(97);
        txtPrice = (TextView) findViewById(R.id.user_space_info_price);
        txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtPrice.getLayoutParams().height = UITools.XH(97);
        txtTitle = (TextView) findViewById(R.id.user_space_info_title);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtTitle.getLayoutParams().height = UITools.XH(97);
        TextView txtDescKey = (TextView) findViewById(R.id.user_space_info_desc_key);
        txtDescKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtDescKey.setPadding(0, UITools.XH(20), 0, UITools.XH(20));
        txtDescValue = (TextView) findViewById(R.id.user_space_info_desc_value);
        txtDescValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtDescValue.setPadding(0, UITools.XH(20), 0, UITools.XH(20));

        txtType = (TextView) findViewById(R.id.user_space_info_type);
        txtType.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtType.getLayoutParams().height = UITools.XH(97);
        txtTime = (TextView) findViewById(R.id.user_space_info_time);
        txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtTime.getLayoutParams().height = UITools.XH(97);
        txtContact = (TextView) findViewById(R.id.user_space_info_contact);
        txtContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtContact.getLayoutParams().height = UITools.XH(97);
        txtTel = (TextView) findViewById(R.id.user_space_info_tel);
        txtTel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
        txtTel.getLayoutParams().height = UITools.XH(97);
    }

    /**
     * spaceInfo is stored before the null check, so a failed load clears it while leaving the
     * views showing their previous text.
     */
    private void refreshUi(UserSpaceInfo info) {
        spaceInfo = info;
        if (info != null) {
            // Example: photos ["a", "b"] build two Carousel items and show the widget; a null or
            // empty list clears the widget and hides it.
            if (info != null && info.getPhotos() != null && info.getPhotos().size() > 0) {
                List<Carousel> carousels = new ArrayList<>();
                for (String s : info.getPhotos()) {
                    Carousel carousel = new Carousel(null, s, 0, null);
                    carousels.add(carousel);
                }
                carouselWidget.setVisibility(View.VISIBLE);
                carouselWidget.setData(carousels);
            } else {
                carouselWidget.setData(null);
                carouselWidget.setVisibility(View.GONE);
            }
            txtProperty.setText(String.format("楼盘：%s", info.getBuildName()));// 楼盘
            txtNorm.setText(String.format("规格：%s", info.getPecName()));// 规格
            txtCode.setText(String.format("编号：%s", info.getStaNo()));// 编号
            // Html.fromHtml renders the font tag, so for price 300 the row reads "租金：300" with
            // only 300 in red.
            txtPrice.setText(Html.fromHtml(String.format("租金：<font color='#ff0000'>%s</font>", info.getPrice())));// 租金
            txtTitle.setText(String.format("标题：%s", info.getTitle()));// 标题
            // Only the raw description goes here; its label lives in the separate key view.
            txtDescValue.setText(info.getDepict());// 描述
            txtContact.setText(String.format("联系人：%s", info.getContactUser()));// 联系人
            txtTel.setText(String.format("手机号：%s", info.getContactPhone()));// 手机号
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_user_car_space_info:
                Intent intent = new Intent(getContext(), AddCarSpaceActivity.class);
                // The extra uses the literal key "data", not this class's EXTRA_DATA constant.
                intent.putExtra("data", spaceInfo);
                startActivity(intent);
                break;
        }
    }

    private GetUserSpaceInfoTask.CallBack mCallBack = new GetUserSpaceInfoTask.CallBack() {

        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<UserSpaceInfo> info) {
            hideProgressDialog();
            // A result whose header reports an error clears spaceInfo and shows the logic error;
            // otherwise the payload's data is displayed.
            if (GeneralUtils.checkResultHeadError(info)) {
                refreshUi(null);
                GeneralUtils.buildGeneralLogicError(getContext(), info);
            } else {
                refreshUi(info.getData());
            }
        }

        @Override
        public void onError(ApiTaskInfo taskInfo, CommonError error) {
            hideProgressDialog();
            // On a transport failure spaceInfo is cleared too, so a later edit receives null.
            refreshUi(null);
            GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
        }

    };

}
