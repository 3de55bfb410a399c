// Stand-in for the Baidu map SDK's MapView: a FrameLayout that draws a plain grid background and
// the my-location dot, and shows each Marker of its BaiduMap as a clickable ImageView child (tag =
// the Marker) placed by a simple projection around the map centre. It starts with four plain
// children (surface, logo, scale, zoom buttons), because the app removes some of them by index.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap defaultIcon;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new BaiduMap(this);
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new ImageView(context), new LayoutParams(40, 16, Gravity.BOTTOM | Gravity.LEFT));
        addView(new ImageView(context), new LayoutParams(60, 8, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // This blank view sits where the real MapView shows working zoom buttons; it does nothing
        // when tapped, and this stub has no pan or pinch gestures.
        addView(new ImageView(context), new LayoutParams(32, 64, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing to resume or pause: no tiles are loaded. */
    public void onResume() {
    }

    /**
     * Empty in this stub, while the real MapView's onResume and onPause drive its map rendering
     * and are meant to follow the activity lifecycle.
     */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    void addMarkerView(final Marker marker) {
        ImageView iv = new ImageView(getContext());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        iv.setImageBitmap(icon != null ? icon : defaultIcon());
        iv.setTag(marker);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.dispatchMarkerClick(marker);
            }
        });
        // Higher zIndex draws on top: insert before the first marker with a higher one.
        int index = getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag();
            if (tag instanceof Marker && ((Marker) tag).getZIndex() > marker.getZIndex()) {
                index = i;
                break;
            }
        }
        addView(iv, index, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void removeMarkerView(Marker marker) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() == marker) removeViewAt(i);
        }
    }

    void removeMarkerViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() instanceof Marker) removeViewAt(i);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof Marker)) continue;
            float[] p = project(((Marker) child.getTag()).getPosition());
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = Math.round(p[0]) - w / 2;
            int y = Math.round(p[1]) - h;
            child.layout(x, y, x + w, y + h);
        }
    }

    /**
     * The real MapView draws map tiles; this stub draws only a flat background with a 64-pixel
     * grid, so no streets or labels ever appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEFEBE3);
        paint.setColor(0xFFD8D2C6);
        paint.setStrokeWidth(2f);
        for (int x = 0; x < getWidth(); x += 64) canvas.drawLine(x, 0, x, getHeight(), paint);
        for (int y = 0; y < getHeight(); y += 64) canvas.drawLine(0, y, getWidth(), y, paint);
        MyLocationData me = map.getMyLocationData();
        if (map.isMyLocationEnabled() && me != null) {
            float[] p = project(new LatLng(me.latitude, me.longitude));
            paint.setColor(0x334285F4);
            canvas.drawCircle(p[0], p[1], Math.max(12f, me.accuracy * pixelsPerDegree() / 111000f), paint);
            paint.setColor(0xFF4285F4);
            canvas.drawCircle(p[0], p[1], 8f, paint);
        }
    }

    /** Pixels per degree of longitude at the current zoom (a 256-pixel world at zoom 0). */
    private float pixelsPerDegree() {
        return (float) (256 * Math.pow(2, map.getMapStatus().zoom) / 360.0);
    }

    /** Screen position of a point: equirectangular around the centre, latitude stretched by 1/cos. */
    private float[] project(LatLng point) {
        LatLng c = map.getMapStatus().target;
        float ppd = pixelsPerDegree();
        float x = getWidth() / 2f + (float) (point.longitude - c.longitude) * ppd;
        float y = getHeight() / 2f - (float) ((point.latitude - c.latitude) * ppd / Math.cos(Math.toRadians(c.latitude)));
        return new float[] { x, y };
    }

    private Bitmap defaultIcon() {
        if (defaultIcon == null) {
            defaultIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.RED);
            new Canvas(defaultIcon).drawCircle(12, 12, 10, p);
        }
        return defaultIcon;
    }
}
