/*
 * Send button handler for MmapView. It captures a screenshot of the map, decodes it as a bitmap,
 * and records the image for a friend or group chat depending on the view's flag. It then sends a
 * text message built from the bitmap over the app's WebSocket connection and closes the screen.
 */
package com.calderio.tax.info.modules;

import android.graphics.Bitmap;
import android.view.View;

import com.calderio.tax.ImApp;
import com.calderio.tax.info.image.BitmapUtils;

final class MapViewSendListener implements View.OnClickListener {
    final MmapView view;

    MapViewSendListener(MmapView view) {
        this.view = view;
    }

    /**
     * Progress shows first. If there is no screenshot path, the decode fails, or the socket is not
     * connected, the progress is dismissed and the screen stays open.
     */
    public final void onClick(View v) {
        this.view.showProgress("发送中...", false);
        String path = this.view.takeScreenshot();
        if (path != null && !path.equals("")) {
            Bitmap bmp = BitmapUtils.decodeSampledFile(path, 1048576);
            // The WebSocket service, its connection and its connected state are each checked,
            // because any of them may be missing; if any check fails, nothing is sent.
            if (ImApp.getInstance().getWebSocketService() != null && bmp != null && !path.equals("")) {
                if (ImApp.getInstance().getWebSocketService().connection != null) {
                    if (ImApp.getInstance().getWebSocketService().connection.isConnected()) {
                        // Any flag other than "friend" is treated as a group.
                        if(this.view.flag.equals("friend")){
                        	this.view.sendFriendImage(path);
                    	}else{
                    		this.view.sendGroupImage(path);
                    	}
                    	
                        ImApp.getInstance().getWebSocketService().connection.sendTextMessage(this.view.buildImageMessage(bmp, path));
                        // The screen is finished only after a send; in every other case it stays
                        // open.
                        this.view.finish();
                    }
                }
            }
        }
        this.view.dismissProgress();
    }
}
