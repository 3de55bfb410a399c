// Stand-in for the Zrc pull-to-refresh list library's SimpleHeader: the refresh header, a ring
// (open while pulling, closing as the pull nears the release point, full when loading, filled on
// the outcome) and a line of text for the state. The list passes the box to draw in as left, top,
// right, bottom.
package com.welbedor.carspaces.ui.view.listview.zrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.Toast;

public class SimpleHeader implements Headable {
    private final float density;
    private final int height;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_REST;
    private String message;

    public SimpleHeader(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        height = (int) (50 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(14 * density);
        circlePaint.setColor(Color.GRAY);
        circlePaint.setStrokeWidth(2 * density);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean draw(Canvas canvas, int left, int top, int right, int bottom) {
        if (state == STATE_REST) return false;
        String text = label(state);
        float cy = bottom - height / 2f;
        float textWidth = textPaint.measureText(text);
        float r = 8 * density;
        float cx = (left + right) / 2f - textWidth / 2f - 2 * r;
        float sweep = state == STATE_PULL ? 360f * Math.min(1f, (bottom - top) / (float) height) : 360f;
        circlePaint.setStyle(state == STATE_SUCCESS || state == STATE_FAIL ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -90f, sweep, false, circlePaint);
        canvas.drawText(text, (left + right) / 2f - textWidth / 2f, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        return false;
    }

    @Override
    public void stateChange(int state, String message) {
        this.state = state;
        this.message = message;
    }

    @Override
    public int getState() {
        return state;
    }

    /** Shows the outcome of a refresh as a toast, for when the header cannot be seen. */
    @Override
    public void toastResultInOtherWay(Context context, int state) {
        if (state == STATE_SUCCESS || state == STATE_FAIL) {
            Toast.makeText(context, label(state), Toast.LENGTH_SHORT).show();
        }
    }

    private String label(int state) {
        switch (state) {
            case STATE_PULL: return "下拉刷新";
            case STATE_RELEASE: return "松开刷新";
            case STATE_LOADING: return "正在刷新...";
            case STATE_SUCCESS: return "刷新成功";
            case STATE_FAIL: return message != null ? message : "刷新失败";
            default: return "";
        }
    }
}
