/*
 * Map overlay for MmapView that draws a red marker bitmap at the screen position found for the
 * view's geoPoint, with a faint blue circle around it. The other two overrides only delegate to
 * the superclass.
 */
package com.calderio.tax.info.modules;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.calderio.tax.info.R;

public final class MapViewOverlay extends com.amap.mapapi.map.p {
    final MmapView view;

    public MapViewOverlay(MmapView view) {
        this.view = view;
    }

    public final void a(Canvas canvas, MapView mapView, boolean shadow) {
        super.a(canvas, mapView, shadow);
        // The point starts at (0,0), so without a geoPoint the marker and circle are drawn at the
        // top-left corner.
        Point point = new Point();
        if (this.view.geoPoint != null) {
            mapView.h().a(this.view.geoPoint, point);
        }
        // The bitmap is decoded from resources again on every draw call.
        canvas.drawBitmap(BitmapFactory.decodeResource(this.view.getResources(), R.drawable.da_marker_red), (float) point.x, (float) point.y, null);
        Paint paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(Color.BLUE);
        paintCircle.setAlpha(50);
        paintCircle.setStyle(Paint.Style.FILL);
        // The circle's centre is 25 px right of and 30 px below the marker's top-left corner, with
        // a 50 px radius; alpha 50 out of 255 keeps it faint.
        canvas.drawCircle((float) (point.x + 25), (float) (point.y + 30), 50.0f, paintCircle);
    }

    public final boolean a(GeoPoint point, MapView mapView) {
        return super.a(point, mapView);
    }

    public final boolean b(MotionEvent motionEvent, MapView mapView) {
        return super.b(motionEvent, mapView);
    }
}
