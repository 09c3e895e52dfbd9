// Stand-in for the AMap map SDK's geocoder (Geocoder; obfuscated name com.amap.mapapi.a.a_2 as
// the callers write it), not served by any registry. It hands on to the platform
// android.location.Geocoder, kept in the public field geocoder so that a test can reach the
// platform instance (Robolectric's ShadowGeocoder holds its address per instance).
package com.amap.mapapi.a;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class a_2 {
    public final Geocoder geocoder;

    public a_2(Context context) {
        geocoder = new Geocoder(context);
    }

    /** getFromLocation, up to 10 addresses */
    public List<Address> a(double latitude, double longitude) throws IOException {
        return geocoder.getFromLocation(latitude, longitude, 10);
    }
}
