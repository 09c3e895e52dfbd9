// Stand-in for com.amap.mapapi.map.MapActivity (AMap map SDK), not served by any registry: the
// base Activity of screens that hold a MapView. It adds nothing to android.app.Activity.
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
