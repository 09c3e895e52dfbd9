/*
 * Looks up the address for MmapView's current coordinates off the UI thread and stores it in
 * lastAddress. It then shows that address in a popup on the UI thread.
 */
package com.calderio.tax.info.modules;

import android.os.AsyncTask;

public final class MapViewGeocodeTask extends AsyncTask<Object, Object, Object> {
    final MmapView view;

    public MapViewGeocodeTask(MmapView view) {
        this.view = view;
    }

    protected final Object doInBackground(Object... params) {
        // Coordinates are kept in millionths of a degree; for example, latitudeE6 39904200 becomes
        // 39.9042.
        this.view.lastAddress = this.view.reverseGeocode(((double) this.view.latitudeE6) / 1000000.0d, ((double) this.view.longitudeE6) / 1000000.0d);
        return this.view.lastAddress;
    }

    protected final void onPostExecute(Object result) {
        this.view.showPopup((String) result);
    }
}
