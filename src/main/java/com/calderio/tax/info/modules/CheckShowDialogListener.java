/*
 * Opens the check screen's date picker on click, using the same DATE_DIALOG_ID that
 * CheckFocusListener uses.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class CheckShowDialogListener implements View.OnClickListener {
    final MCheck owner;

    CheckShowDialogListener(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        this.owner.showDialog(MCheck.DATE_DIALOG_ID);
    }
}
