/*
 * Dialog button listener that reconnects the web socket. If a stored account and password exist,
 * it then sends a fresh login.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;
import android.util.Log;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;

final class ReconnectClickListener implements DialogInterface.OnClickListener {
    final AppBroadcastReceiver owner;

    ReconnectClickListener(AppBroadcastReceiver owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Nothing happens when the service or its connection is missing.
        if(ImApp.getInstance().getWebSocketService() != null && ImApp.getInstance().getWebSocketService().connection!=null) {

            ImApp.getInstance().getWebSocketService().connection.reconnect();

            if (AppConfig.currentUserAccount != null && AppConfig.currentUserPassword != null) {
                // isConnected is checked right after reconnect. When it returns false, no login is
                // sent. The stored password goes into buildLoginJson as held in AppConfig.
                if (ImApp.getInstance().getWebSocketService().connection.isConnected()) {
                    ImApp.getInstance().getWebSocketService().connection.sendTextMessage(ImApp.getInstance().buildLoginJson(AppConfig.currentUserAccount, AppConfig.currentUserPassword));
                    Log.d("登陆", "重新登陆。。。。。。。。。");
                }
            }
        }
    }
}
