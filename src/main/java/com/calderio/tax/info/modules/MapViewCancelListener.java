/*
 * Cancel listener for a dialog shown by MmapView; cancelling takes no action beyond the dialog
 * closing.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class MapViewCancelListener implements DialogInterface.OnCancelListener {
    final MmapView view;

    MapViewCancelListener(MmapView view) {
        this.view = view;
    }

    public final void onCancel(DialogInterface dialog) {
    }
}
