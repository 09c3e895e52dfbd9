// Stand-in for the AMap map SDK's overlay base class (Overlay; obfuscated name com.amap.mapapi.map.p
// as the callers write it), not served by any registry. MapView calls a(Canvas, MapView, boolean)
// (draw) for each overlay it holds; the default bodies do nothing.
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.amap.mapapi.core.GeoPoint;

public class p {

    /** draw */
    public void a(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** onTap */
    public boolean a(GeoPoint point, MapView mapView) {
        return false;
    }

    /** onTouchEvent */
    public boolean b(MotionEvent event, MapView mapView) {
        return false;
    }
}
