// Stand-in for com.amap.mapapi.core.GeoPoint (AMap map SDK, Maps-v1 style), not served by any
// registry: a point in integer microdegrees (latitude and longitude times 1E6).
package com.amap.mapapi.core;

public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
