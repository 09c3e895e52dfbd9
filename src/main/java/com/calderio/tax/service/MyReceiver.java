/*
 * Keeps the web-socket service alive from broadcasts. On each time tick it scans the running
 * services for ImWebSocketService by class name. If the service is missing while logged in, it
 * starts it. Login and user-present broadcasts skip the scan. Every branch then tries to connect
 * and register the service with ImApp.
 */
package com.calderio.tax.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.network.NetworkUtil;
import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Does nothing unless the context passed in is the ImWebSocketService itself and it has a
	 * connection. A dropped link is reconnected only while logged in with network. The service is
	 * registered with ImApp only if it is connected afterwards.
	 */
	private static void ensureServiceRunning(Context context) {
		if (context instanceof ImWebSocketService) {
			ImWebSocketService service = (ImWebSocketService) context;
			
			if (service.connection != null) {
				if (service.connection.isConnected() == false) {
					if (AppConfig.loggedIn == true && NetworkUtil.isNetworkConnected(context)) {
						service.connect();

						if (service.connection.isConnected() == true) {
							ImApp.getInstance().setWebSocketService(service);
						}
					}
				} else {
					ImApp.getInstance().setWebSocketService(service);
				}
			}
		}
	}

	
	@SuppressWarnings("rawtypes")
	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();
		if (actionName.equals(Intent.ACTION_TIME_TICK)) {
			ActivityManager am = (ActivityManager) ImApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			
			// Integer.MAX_VALUE lifts the result cap, so the scan sees every running service.
			List runningServices = am.getRunningServices(Integer.MAX_VALUE);
			
			boolean running = false;
			for (Iterator iterator = runningServices.iterator(); iterator.hasNext();) {
				ActivityManager.RunningServiceInfo serviceInfo = (ActivityManager.RunningServiceInfo) iterator.next();
				
				if ("com.calderio.tax.service.ImWebSocketService".equals(serviceInfo.service.getClassName())) {
					running = true;
					break;
				}
			}
			
			// A missing service is started only while the loggedIn flag is set.
			if (running == false && AppConfig.loggedIn == true) {
				context.startService(new Intent(context, ImWebSocketService.class));
			}			
			
			// Runs even after startService, which covers a context that is already the service.
			ensureServiceRunning(context);
		} else if (actionName.equals("com.calderio.Login")) {
			ensureServiceRunning(context);
			
		} else if (actionName.equals(Intent.ACTION_USER_PRESENT)){
			ensureServiceRunning(context);
		}
	}

}
