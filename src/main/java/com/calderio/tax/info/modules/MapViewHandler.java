/*
 * Message handler for MmapView: a message whose what equals 1 triggers showMap, and all other
 * messages are ignored.
 */
package com.calderio.tax.info.modules;

import android.os.Handler;
import android.os.Message;

final class MapViewHandler extends Handler {
    final MmapView view;

    MapViewHandler(MmapView view) {
        this.view = view;
    }

    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            this.view.showMap();
        }
    }
}
