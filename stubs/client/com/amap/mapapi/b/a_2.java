// Stand-in for the AMap location SDK's location manager (LocationManagerProxy; obfuscated name
// com.amap.mapapi.b.a_2 as the callers write it), not served by any registry. It hands on to the
// platform android.location.LocationManager: the AMap network provider "lbs" is the platform's
// "network" provider (its fixes reach the caller named "lbs"), "gps" is "gps". Fixes are delivered
// on the main Looper, whatever thread registers the listener.
package com.amap.mapapi.b;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private final LocationManager manager;
    private final Map<LocationListener, LocationListener> lbsListeners = new HashMap<LocationListener, LocationListener>();

    private a_2(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** getInstance */
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** getAllProviders: the platform's providers, with "network" named "lbs" */
    public List<String> a() {
        List<String> providers = new ArrayList<String>();
        for (String provider : manager.getAllProviders()) {
            providers.add(LocationManager.NETWORK_PROVIDER.equals(provider) ? "lbs" : provider);
        }
        return providers;
    }

    /** requestLocationUpdates */
    public void a(String provider, long minTime, float minDistance, final LocationListener listener) {
        if (!"lbs".equals(provider)) {
            manager.requestLocationUpdates(provider, minTime, minDistance, listener, Looper.getMainLooper());
            return;
        }
        LocationListener renamed = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                location.setProvider("lbs");
                listener.onLocationChanged(location);
            }
        };
        lbsListeners.put(listener, renamed);
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, renamed,
                Looper.getMainLooper());
    }

    /** removeUpdates */
    public void a(LocationListener listener) {
        manager.removeUpdates(listener);
        LocationListener renamed = lbsListeners.remove(listener);
        if (renamed != null) {
            manager.removeUpdates(renamed);
        }
    }

    /** destroy: nothing is held beyond the listeners, which callers remove first */
    public void b() {
    }
}
