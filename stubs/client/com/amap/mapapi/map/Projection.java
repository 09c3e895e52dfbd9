// Stand-in for the AMap map SDK's Projection (returned by MapView.h(), i.e. getProjection()), not
// served by any registry. A flat projection: the map centre lies at the view centre and other
// points are offset by their distance from it at 256 * 2^zoom pixels per 360 degrees (zoom capped
// at 20).
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /** toPixels */
    public Point a(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        GeoPoint center = mapView.center != null ? mapView.center : in;
        double pixelsPerMicrodegree = 256.0 * Math.pow(2, Math.max(0, Math.min(mapView.zoom, 20))) / 360E6;
        out.x = mapView.getWidth() / 2
                + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerMicrodegree);
        out.y = mapView.getHeight() / 2
                - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerMicrodegree);
        return out;
    }
}
