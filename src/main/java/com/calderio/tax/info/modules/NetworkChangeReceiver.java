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

  NetworkChangeReceiver(MBaseModule paramMBaseModule)
  {
    this.module = paramMBaseModule;
    this.tag = "ConnectionChangeReceiver";
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    ConnectivityManager localConnectivityManager = (ConnectivityManager)this.module.getSystemService("connectivity");
    // Type 1 is Wi-Fi and is checked first. Only Wi-Fi sets online and forces serverMode 1.
    NetworkInfo.State localState1 = localConnectivityManager.getNetworkInfo(1).getState();
    boolean bool;
    if (NetworkInfo.State.CONNECTED == localState1) {
      MBaseModule.online = true;
      AppConfig.serverMode = 1;
      bool = true;
    }else{
    	// Type 0 is mobile. If the server choice throws, the error is ignored and the connection
    	// still counts as up, though online is cleared.
    	// A Wi-Fi-only device has no mobile network info; it counts as not connected.
    	NetworkInfo localMobile = localConnectivityManager.getNetworkInfo(0);
    	NetworkInfo.State localState2 = (localMobile != null) ? localMobile.getState() : null;
	    if (NetworkInfo.State.CONNECTED == localState2) {
	      bool = true;
	      try {
	    	  AppConfig.selectServerForNetwork(this.module);
	    	  bool = true;
	        }
	        catch (Exception localException) {
	      }
	    } else {
	      bool = false;
	    }
      MBaseModule.online = false;
    }
    // The toast appears only when neither Wi-Fi nor mobile is connected.
    if (!bool) {
      this.module.showToast("网络异常，请检查网络是否畅通后再试！");
    }

    // serverMode is held to 0 or 1, and any other value becomes 1.
    if ((AppConfig.serverMode != 0) && (AppConfig.serverMode != 1))
    AppConfig.serverMode = 1;
  }
}
