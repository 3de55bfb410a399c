// Stand-in for the Zrc pull-to-refresh list library's ZrcAbsListView: here only the base of
// ZrcListView (a plain android ListView) and the row LayoutParams the app gives its rows.
package com.welbedor.carspaces.ui.view.listview.zrc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public abstract class ZrcAbsListView extends ListView {

    public ZrcAbsListView(Context context) {
        super(context);
    }

    public ZrcAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZrcAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static class LayoutParams extends AbsListView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
