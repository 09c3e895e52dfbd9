package com.calderio.tax.info.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calderio.tax.AppConfig;

final class NetworkChangeReceiver extends BroadcastReceiver
{
  final MBaseModule module;
  final String tag;

  NetworkChangeReceiver(MBaseModule module)
  {
    this.module = module;
    this.tag = "ConnectionChangeReceiver";
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)this.module.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Type 1 is Wi-Fi and is checked first. Only Wi-Fi sets online and forces serverMode 1.
    NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    boolean connected;
    if (NetworkInfo.State.CONNECTED == wifiState) {
      MBaseModule.online = true;
      AppConfig.serverMode = 1;
      connected = true;
    }else{
    	// Type 0 is mobile. If the server choice throws, the error is ignored and the connection
    	// still counts as up, though online is cleared.
    	// A Wi-Fi-only device has no mobile network info; it counts as not connected.
    	NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo.State mobileState = (mobileInfo != null) ? mobileInfo.getState() : null;
	    if (NetworkInfo.State.CONNECTED == mobileState) {
	      connected = true;
	      try {
	    	  AppConfig.selectServerForNetwork(this.module);
	        }
	        catch (Exception e) {
	      }
	    } else {
	      connected = false;
	    }
      MBaseModule.online = false;
    }
    // The toast appears only when neither Wi-Fi nor mobile is connected.
    if (!connected) {
      this.module.showToast("网络异常，请检查网络是否畅通后再试！");
    }

    // serverMode is held to 0 or 1, and any other value becomes 1.
    if ((AppConfig.serverMode != 0) && (AppConfig.serverMode != 1))
    AppConfig.serverMode = 1;
  }
}
