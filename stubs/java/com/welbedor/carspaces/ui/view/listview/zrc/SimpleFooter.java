// Stand-in for the Zrc pull-to-refresh list library's SimpleFooter: the load-more footer, three
// dots in the circle colour centred in the box the list passes as left, top, right, bottom.
package com.welbedor.carspaces.ui.view.listview.zrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class SimpleFooter implements Footable {
    private final float density;
    private final int height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleFooter(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        height = (int) (44 * density);
        paint.setColor(Color.GRAY);
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean draw(Canvas canvas, int left, int top, int right, int bottom) {
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float r = 4 * density;
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(cx + i * 4 * r, cy, r, paint);
        }
        return false;
    }
}
