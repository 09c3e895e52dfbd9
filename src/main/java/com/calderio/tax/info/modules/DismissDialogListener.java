/*
 * Dialog button handler that closes its dialog on any button press and performs no other action.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class DismissDialogListener
        implements android.content.DialogInterface.OnClickListener {
    final MmyInfo owner;

    DismissDialogListener(MmyInfo owner) {
        super();
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
