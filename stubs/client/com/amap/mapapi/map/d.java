// Stand-in for the AMap map SDK's map controller (MapController; obfuscated name
// com.amap.mapapi.map.d as the callers write it), not served by any registry. It sets the centre
// and zoom level of its MapView.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class d {
    private final MapView mapView;

    d(MapView mapView) {
        this.mapView = mapView;
    }

    /** animateTo: no animation here, the map moves at once */
    public void a(GeoPoint point) {
        b(point);
    }

    /** setZoom */
    public void a(int zoomLevel) {
        mapView.zoom = zoomLevel;
        mapView.invalidate();
    }

    /** setCenter */
    public void b(GeoPoint point) {
        mapView.center = point;
        mapView.requestLayout();
        mapView.invalidate();
    }
}
