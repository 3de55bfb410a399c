/*
 * Builds a share dialog anchored to the bottom of the screen, with a grid of eight fixed
 * platforms, and leaves the response to a chosen platform to subclasses. Each constructor calls
 * init, which inflates the root view and wires the grid and adapter, so setTitle and setAttrView
 * can edit that view before show. show then sizes the window and installs the root view as
 * content. A grid click looks up the tapped item by position and passes its share type to
 * selectPlatform, along with the context cast to Activity.
 */
package com.teltevel.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng_social_sdk_res_lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现type dialog 添加自定义布局和标题
 */
public abstract class AbsShareDialog extends AlertDialog {

    private GridView gridView;

    /**
     * Inflated once per dialog in init and installed as content only in show, so changes made
     * before show appear when the dialog opens.
     */
    protected View mRootView;
    /**
     * Null until setShareContent is called; this class never reads it, so subclasses use it in
     * selectPlatform.
     */
    protected ShareBean mShareBean;

    private PlatformAdapter platformAdapter;

    /**
     * The click handler casts this to Activity, so only an Activity context leads to a platform
     * selection.
     */
    protected Context mContext ;

    /**
     * Like AbsShareDialog(Context), this calls init(), so the root view, grid and adapter are built
     * here.
     */
    public AbsShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init();
    }

    /**
     * Like the other forms, this calls init().
     */
    public AbsShareDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }

    public AbsShareDialog(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Taps outside the dialog do not dismiss it. The root view is inflated with no parent because
     * it is attached later by setContentView in show.
     */
    private void init() {
        setCanceledOnTouchOutside(false);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.social_umeng_share_platform, null);
        gridView = (GridView) mRootView.findViewById(R.id.social_share_platform_grid);
        platformAdapter = new PlatformAdapter();
        gridView.setAdapter(platformAdapter);
        gridView.setOnItemClickListener(mItemClickListener);
    }

    private ViewStub viewStub;

    /**
     * Call at most once per dialog: inflate replaces the stub in the layout, so a second id lookup
     * finds nothing.
     */
    protected void setAttrView(int layoutId) {
        viewStub = (ViewStub) mRootView.findViewById(R.id.social_custom_content);
        viewStub.setLayoutResource(layoutId);
        viewStub.inflate();
    }

    /**
     * This String overload is separate from Dialog.setTitle(CharSequence) and writes into the
     * custom title view, which stays hidden until it is called.
     */
    protected void setTitle(String title) {
        TextView txtTitle = (TextView) mRootView.findViewById(R.id.social_share_title);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(title);
    }


    @Override
    public void show() {
        // setContentView runs after super.show(), so the root view replaces the content
        // AlertDialog sets up on first show, and the window changes apply to the window that now
        // exists.
        super.show();
        refreshTheme();
        setContentView(mRootView);
    }

    private void refreshTheme() {
        Window window = getWindow();
        // Let the dialog take focus so custom content can receive input
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The window spans the full width and wraps its content's height, and with bottom gravity
        // it rests at the screen's lower edge.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }


    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With any non-Activity context the click is only logged and nothing is selected.
            if (mContext != null && mContext instanceof Activity) {
                Activity activity = (Activity) mContext ;
                // Grid positions index the adapter's items list directly, so the position maps
                // straight to a PlatformItem.
                PlatformItem item = (PlatformItem) platformAdapter.getItem(position);
                selectPlatform(activity, item.getShareType());
            } else {
                Log.e("UN" , "---> err, 你传入的activity非法！！");
            }
        }
    };

    public void setShareContent(ShareBean shareBean){
        this.mShareBean = shareBean ;
    }

    /**
     * Runs once per grid click, with the tapped platform's SHARE_MEDIA value; subclasses do the
     * actual share here.
     */
    protected abstract void selectPlatform(Activity activity, SHARE_MEDIA platform);

    private class PlatformAdapter extends BaseAdapter {
        /**
         * A single LayoutParams instance is shared by every newly created cell, which fills its
         * column's width.
         */
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);

        /**
         * The default list holds eight SHARE_MEDIA entries in grid order, from SINA to DOUBAN.
         */
        List<PlatformItem> items = new ArrayList<PlatformItem>();

        /**
         * Labels are read from string resources through the dialog's context, which is available
         * because init runs after the superclass constructor.
         */
        public PlatformAdapter() {
            items.add(new PlatformItem(SHARE_MEDIA.SINA, R.drawable.umeng_socialize_sina_on,
                            getContext().getString(R.string.umeng_socialize_text_sina_key)));

            items.add(new PlatformItem(SHARE_MEDIA.TENCENT, R.drawable.umeng_socialize_tx_on,
                            getContext().getString(R.string.umeng_socialize_text_tencent_key)));

            items.add(new PlatformItem(SHARE_MEDIA.WEIXIN, R.drawable.umeng_socialize_wechat,
                            getContext().getString(R.string.umeng_socialize_text_weixin_key)));

            items.add(new PlatformItem(SHARE_MEDIA.WEIXIN_CIRCLE, R.drawable.umeng_socialize_wxcircle,
                            getContext().getString(R.string.umeng_socialize_text_weixin_circle_key)));

            items.add(new PlatformItem(SHARE_MEDIA.QZONE, R.drawable.umeng_socialize_qzone_on,
                            getContext().getString(R.string.umeng_socialize_text_qq_zone_key)));

            items.add(new PlatformItem(SHARE_MEDIA.QQ, R.drawable.umeng_socialize_qq_on,
                            getContext().getString(R.string.umeng_socialize_text_qq_key)));

            items.add(new PlatformItem(SHARE_MEDIA.RENREN, R.drawable.umeng_socialize_renren_on, getContext()
                    .getString(R.string.umeng_socialize_text_renren_key)));

            items.add(new PlatformItem(SHARE_MEDIA.DOUBAN, R.drawable.umeng_socialize_douban_on,
                            getContext().getString(R.string.umeng_socialize_text_douban_key)));
        }

        /**
         * A null or empty argument clears the current list. Otherwise the caller's list object
         * itself becomes the data, so later changes the caller makes to it reach the grid.
         */
        public void setItems(List<PlatformItem> platformItems) {
            if (platformItems == null || platformItems.size() == 0){
                this.items.clear();
                this.notifyDataSetChanged();
                return;
            }
            this.items = platformItems;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0, so the click handler relies on position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlatformItemView itemView;
            // A recycled cell is rebound with setData on every call, so it shows the platform for
            // its new position.
            if (convertView == null) {
                itemView = new PlatformItemView(getContext());
                itemView.setLayoutParams(lp);
            } else {
                itemView = (PlatformItemView) convertView;
            }
            itemView.setData(items.get(position));
            return itemView;
        }
    }
}
