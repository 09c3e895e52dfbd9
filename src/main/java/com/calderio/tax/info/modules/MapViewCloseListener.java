/*
 * Click handler that closes the MmapView screen by calling finish on it.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class MapViewCloseListener implements View.OnClickListener {
    final MmapView view;

    MapViewCloseListener(MmapView view) {
        this.view = view;
    }

    public final void onClick(View v) {
        this.view.finish();
    }
}
