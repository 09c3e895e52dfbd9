/*
 * Dialog button handler that dismisses the dialog it belongs to, whichever button was pressed, and
 * does nothing else.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class CancelDialogListener
        implements android.content.DialogInterface.OnClickListener {
    final MmyInfo owner;

    CancelDialogListener(MmyInfo mmyinfo) {
        super();
        owner = mmyinfo;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
