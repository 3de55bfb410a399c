/*
 * Sets up a ZrcListView subclass with an orange pull-down header and a load-more footer, and sends
 * their start events to a single listener. Every constructor runs init after super, so each
 * instance gets the same header, footer, top offset and start listeners. When a refresh or a
 * load-more starts, the matching start listener logs it and forwards it to the registered
 * OnEventListener. With no listener set, the event is only logged.
 */
package com.welbedor.carspaces.ui.view.listview.zrc;

import android.content.Context;
import android.util.AttributeSet;

import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class CustomListView extends ZrcListView {

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Configure the Android style default header and footer
        SimpleHeader header = new SimpleHeader(getContext());
        header.setTextColor(getResources().getColor(R.color.orange));
        header.setCircleColor(getResources().getColor(R.color.orange));
        setHeadable(header);

        SimpleFooter footer = new SimpleFooter(getContext());
        footer.setCircleColor(getResources().getColor(R.color.orange));
        setFootable(footer);

        // Small top offset for the first item in the list
        setFirstTopOffset(UITools.XH(2));

        // Set header triggering listener
        setOnRefreshStartListener(new OnStartListener() {
            @Override
            public void onStart() {
                Logger.i("--->UN 下拉刷新");
                // The field is read when the event fires, not when init runs, so a listener set
                // after construction still receives the event.
                if(mOnEventListener != null)
                    mOnEventListener.refresh();
            }
        });
        // Set footer triggering listener
        setOnLoadMoreStartListener(new OnStartListener() {
            @Override
            public void onStart() {
                Logger.i("--->UN 加载更多");
                if(mOnEventListener != null)
                    mOnEventListener.loadMore();
            }
        });
    }

    // Refresh listeners
    public interface OnEventListener {
        /**
         * refresh runs when the header's start listener fires, and loadMore runs when the footer's
         * start listener fires.
         */
        public void refresh();
        public void loadMore();
    }
    /**
     * Only one listener is kept; each setOnEventListener call replaces it, and passing null stops
     * the callbacks.
     */
    private OnEventListener mOnEventListener;
    public void setOnEventListener(OnEventListener l) {
        mOnEventListener = l;
    }
}
