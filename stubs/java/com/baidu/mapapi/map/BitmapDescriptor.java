// Stand-in for the Baidu map SDK's BitmapDescriptor: the bitmap a marker shows.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** May be null when the source could not be decoded; the map then draws a plain dot. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
