/*
 * Finds the device's location, shows it on a map with an address pop-up, and sends a screenshot of
 * it as a chat image to a friend or a group. onCreate reads the "isFlag" extra and the matching
 * friend or group parcelable; with no flag it sets nothing else up. A worker thread from run()
 * registers this activity for location updates. The first fix with non-zero coordinates is stored
 * in geoPoint and sent to the handler as message 1. stopLocationUpdates and onLocationChanged both
 * lock the activity, because the fix thread and the lifecycle methods share lastLocation and
 * locationManager. Updates stop in onPause and onDestroy and restart in onResume only while no fix
 * exists.
 */
package com.calderio.tax.info.modules;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapView;
import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.domian.MsgRecord;
import com.calderio.tax.domian.Users;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.DeviceInfo;
import com.calderio.tax.info.image.BitmapUtils;
import com.calderio.tax.info.views.VTitleBar;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MmapView extends MapActivity implements LocationListener, Runnable{

    protected com.amap.mapapi.map.d mapController;
    protected MapView mapView = null;
    /**
     * Null until a fix with non-zero coordinates arrives; showMap and showPopup both place things
     * at it.
     */
    protected GeoPoint geoPoint = null;
    private VTitleBar titleBar;
    private com.amap.mapapi.b.a_2 locationManager = null;
    private Looper locationLooper;
    protected ProgressDialog progressDialog = null;
    View popupView;
    com.amap.mapapi.a.a_2 geoCoder;
    /**
     * One map shared by every buildImageMessage call; each call overwrites the same keys.
     */
    Map params = new HashMap();
	String lastAddress = "";
	TextView popupText;
	
	/**
	 * buildImageMessage treats any value other than "friend" as a group target.
	 */
	String flag;
	
	/**
	 * Message 1 carries the news of a fix from the location thread through this handler.
	 */
	private Handler handler = new MapViewHandler(this);
    
    void dismissProgress() {
        // It checks isShowing first, so onStop and showMap can each call it without regard to
        // order.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    private Location lastLocation;
    /**
     * Setting locationManager to null marks the updates as stopped; onResume and run() both test
     * it.
     */
    private synchronized void stopLocationUpdates() {
        if (locationManager != null) {
        	locationManager.a((LocationListener)this);
        	locationManager.b();
            locationManager = null;
            // The worker thread that delivered the fixes ends.
            if (locationLooper != null) {
            	locationLooper.quit();
            }
        }
    }

    /**
     * Degrees times one million, truncated, e.g. latitude 39.9042 gives 39904200.
     */
    int latitudeE6, longitudeE6;
    Users user;
    Friends friend;
    Groups group;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview);
        // Used by sendGroupImage for the sender's own nickname.
        user = getIntent().getParcelableExtra("user");
        flag = getIntent().getStringExtra("isFlag");
        if(flag!=null){
        	if(flag.equals("friend")){
        		
        		friend = getIntent().getParcelableExtra("friends");
        	}
        	if(flag.equals("group")){
        		
        		group = getIntent().getParcelableExtra("groups");
        	}
            // The dialog is cancelable, and cancelling it finishes the activity.
            showProgress("正在定位", true);
            titleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);
        	if (titleBar != null) {
    			titleBar.setTitle("我的位置");
    			titleBar.showRightButton();
    			titleBar.addLeftButton("", new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					finish();
    				}
    			});
    			titleBar.addRightButton("", R.drawable.send, new MapViewSendListener(this));
    		}
            mapView = (MapView) findViewById(R.id.mapView);
                
            // The SDK string is parsed as an int; below ECLAIR_MR1 the manager stays null, and the
            // thread started next returns at once.
            if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.ECLAIR_MR1) {
                locationManager = com.amap.mapapi.b.a_2.a((android.content.Context) this);
            }
            new Thread(this).start();
        	}
    }

    // Builds the JSON of an image message carrying the screenshot data.
    String buildImageMessage(Bitmap bitmap, String path) {
        Gson gson = new Gson();
        // filename and fileid share one hash of the file, e.g. hash h gives "h.PNG"; filedata is
        // the bitmap as a string from BitmapUtils.
        params.put("fromid", AppConfig.currentUserId);
        if (flag.equals("friend")) {
            params.put("toid", friend.getFriendid());
        } else {
            params.put("toid", group.getClassid());
        }
        params.put("type", "talkimg");
        params.put("res", "phone");
        params.put("filename", BitmapUtils.fileMd5(new File(path)) + ".PNG");
        params.put("fileid", BitmapUtils.fileMd5(new File(path)));
        params.put("filedata", BitmapUtils.bitmapToString(bitmap));
        return gson.toJson(params);
    }

    // Centers the map on the located point and adds the location overlay.
    void showMap() {
        if (mapView != null) {
            // The progress dialog closes once a fix has been mapped.
            dismissProgress();
            mapView.j();
            mapController = mapView.f();
            mapController.a(geoPoint);
            mapController.a(40);
            MapViewOverlay overlay = new MapViewOverlay(this);
            // geoCoder is set before the geocode task starts; reverseGeocode returns "" while it
            // is null.
            geoCoder = new com.amap.mapapi.a.a_2(this);
            new MapViewGeocodeTask(this).execute();
            mapView.g().add(overlay);
            mapController.b(geoPoint);
            mapView.postInvalidate();
        }
    }

    void showPopup(String address) {
        // The pop-up is added only once; later calls while it exists change nothing, so the first
        // address stays. The text gets a trailing comma, and the pop-up is hidden when the address
        // is empty.
        if (popupView == null) {
            popupView = getLayoutInflater().inflate(R.layout.overlay_popup, null);
            popupText = (TextView) popupView.findViewById(R.id.tv_popu);
            mapView.addView(popupView, new MapView.LayoutParams(geoPoint));
            popupText.setText(address + ",");
            popupText.setFocusable(true);
            if (address != null && !address.equals("")) {
                popupView.setVisibility(View.VISIBLE);
            } else {
                popupView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A friend image goes as a "talk" record with class id 0, an img tag holding the file hash and
     * local path, and the friend's nick as fromNick.
     */
    void sendFriendImage(String path) {
        MsgRecord record = new MsgRecord();
        record.setFromid(AppConfig.currentUserId);
        record.setToid(friend.getFriendid());
        record.setClassid(0L);
        record.setIconid(friend.getIconid());
        record.setMsgType(0);
        record.setRes("phone");
        record.setTalkmsg("<img code=\"" + BitmapUtils.fileMd5(new File(path)) + "\" url=\"" + path + "\"/>");
        record.setType("talk");
        record.setFromNick(friend.getNick());
        String json = new Gson().toJson(record);
        ImApp.getInstance().getWebSocketService().connection.sendTextMessage(json);
    }

    void sendGroupImage(String path) {
        MsgRecord record = new MsgRecord();
        record.setFromid(AppConfig.currentUserId);
        // For a group, both class id and to-id are the group's class id, and fromNick is group
        // nick and own nick joined by ":", e.g. "G:U".
        record.setClassid(group.getClassid());
        record.setToid(group.getClassid());
        record.setFromNick(group.getNick() + ":" + user.getSelfnick());
        record.setMsgType(0);
        record.setRes("phone");
        record.setTalkmsg("<img code=\"" + BitmapUtils.fileMd5(new File(path)) + "\" url=\"" + path + "\"/>");
        record.setType("grouptalk");
        record.setUserid(AppConfig.currentUserId);
        String json = new Gson().toJson(record);
        ImApp.getInstance().getWebSocketService().connection.sendTextMessage(json);
    }

    // Saves the current window content as a PNG under the screenshot path.
    String takeScreenshot() {
        Display display = getWindowManager().getDefaultDisplay();
        Bitmap.createBitmap(display.getWidth(), display.getHeight() - 100, Bitmap.Config.ARGB_8888);
        View decorView = getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        // The drawing cache holds the whole window, title bar included; PNG output is lossless, so
        // the quality 90 has no effect.
        Bitmap drawingCache = decorView.getDrawingCache();
        String path = getScreenshotPath();
        try {
            FileOutputStream stream = new FileOutputStream(path);
            drawingCache.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned whether or not writing succeeded; any exception is only printed.
        return path;
    }
    
    /**
     * Files go under DCIM/Camera on external storage as IMG_ followed by the yyyyMMdd_hhmmss time
     * and .PNG; the folder is created if needed, and "" is returned when no card is mounted.
     */
    static String getScreenshotPath() {
    	String fullPath = "";
    	if (DeviceInfo.isSdCardMounted()) {
			String sdPath = Environment.getExternalStorageDirectory().toString();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
	        String timestamp = dateFormat.format (new Date ()); 
	        String shotDir = sdPath + "/" + Environment.DIRECTORY_DCIM + "/Camera/"; 
	
	        File dir = new File(shotDir);
	        if (!dir.exists()) dir.mkdirs();		
	        
	        String fileName = "IMG_" + timestamp + ".PNG";
	        fullPath = shotDir + fileName;
    	}
        return fullPath;    	
    }
    
    

    final String reverseGeocode(double latitude, double longitude) {
    	String result = "";
		StringBuffer sb = new StringBuffer();
		try{
			if (geoCoder != null) {
				List<Address> addresses = geoCoder.a(latitude, longitude);
				int len = 0;
				// The loop walks every index, but only the last address (i == len - 1) builds the
				// result.
				if (addresses != null && (len = addresses.size()) > 0) {
					for (int i = 0; i < addresses.size(); i++) {
						if (i == len - 1) {
							Address address = addresses.get(i);
							String province = address.getAdminArea();
							String city = address.getLocality();
							String district = address.getSubLocality();
							String street = address.getThoroughfare();
							String streetNumber = address.getSubThoroughfare();
							String name = address.getFeatureName();
							// Parts are joined with no separators, and the city is skipped when it
							// equals the province; e.g. province A, city A, district B, no street
							// and name C gives "ABC附近".
							if (province != null)
								sb.append(province);
							if (city != null && !city.equals(province))
								sb.append(city);
							if (district != null)
								sb.append(district);
							if (street != null)
								sb.append(street);
							if (streetNumber != null)
								sb.append(streetNumber);
							if (street == null && streetNumber == null && name != null && !name.equals(district))
								sb.append(name + "附近");
							result = sb.toString();
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return result;
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also quits the location thread's looper, so that thread returns.
        stopLocationUpdates();
    }
    
    @Override
    public synchronized void onLocationChanged(Location location) {
    	// Once a fix is stored, any later call stops the updates.
    	if (lastLocation != null) {
            stopLocationUpdates();
    	}
    	else if (location != null) {
            // The first non-null location is kept even if its coordinates are zero, but geoPoint
            // and message 1 follow only for non-zero values.
            lastLocation = location;
            if (location != null) {
                Double lat = location.getLatitude();
                Double lon = location.getLongitude();
                if (lat != null && lon != null) {
                    latitudeE6 = (int) (lat * 1E6);// 纬度
                    longitudeE6 = (int) (lon * 1E6);// 经度
                    if (latitudeE6 != 0 && longitudeE6 != 0) // 经纬度不能为0
                    {
                        geoPoint = new GeoPoint(latitudeE6, longitudeE6);
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }
    	}
        if(location != null && locationManager != null && ("lbs".equals(location.getProvider()) 
        		|| "gps".equals(location.getProvider()))) {
        	locationManager.a((LocationListener)this);
        }
        
    }
    @Override
    public void onProviderDisabled(String provider) {
    }
    
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    
    /**
     * The dialog is built once, so its cancelable setting and cancel listener come from the first
     * call; later calls only change the message and show it again. A null message becomes
     * "正在定位.....".
     */
    public final void showProgress(String message, boolean cancelable) {
        if (message == null) {
            message = "正在定位.....";
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(cancelable);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        progressDialog.setMessage(message);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog.show();
    }

	@Override
    protected void onStop() {
        super.onStop();
        // The dialog is closed whenever the activity stops, as well as from showMap.
        dismissProgress();
    }
	
	@Override
    protected void onPause() {
        // Updates are stopped here; onResume starts them again until the first fix.
        stopLocationUpdates();
        super.onPause();
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        // Location restarts only when a flag was given, no manager is active, no fix is stored yet
        // and the SDK level allows it; after the first fix, coming back from a pause does not
        // locate again.
        if (flag != null && locationManager == null && lastLocation == null
                && Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.ECLAIR_MR1) {
            locationManager = com.amap.mapapi.b.a_2.a((android.content.Context) this);
            new Thread(this).start();
        }
    }
	
	@Override
	public void run() {
        boolean providerSearchDone;
        if (locationManager != null) {
            // This thread gets a Looper before it registers the listener, and loops it until the
            // updates stop, so the fixes reach the listener.
            Looper.prepare();
            locationLooper = Looper.myLooper();
            providerSearchDone = false;
        } else {
            // With no manager there is nothing to search, and the loop below returns at once.
            providerSearchDone = true;
        }
        while (true) {
            try {
                while (!providerSearchDone) {
                    Iterator iter = locationManager.a().iterator();
                    while (true) {
                        if (!iter.hasNext()) {
                            providerSearchDone = true;
                            break;
                        }
                        String provider = (String) iter.next();
                        if ("gps".equals(provider) || "lbs".equals(provider)) { 
                        	// Only the first gps or lbs provider is registered, with updates every
                        	// 5000 ms or 10 m. With neither provider nothing is registered. An
                        	// exception restarts the search until the updates are stopped.
                        	locationManager.a(provider, 5000L, 10.0F, this);
                        	providerSearchDone = true;
                        	break;
                        }
                    }
                }
                if (locationManager != null) {
                    // loop() blocks this thread until stopLocationUpdates quits the looper; run()
                    // then returns.
                    Looper.loop();
                }
                return;
            } catch (Exception e) {
                // After an exception, the provider search restarts only while the manager still
                // exists.
                providerSearchDone = locationManager == null;
            }
        }
	}

}
