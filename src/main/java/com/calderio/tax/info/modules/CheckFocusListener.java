/*
 * Opens the check screen's date picker dialog when the watched field gains focus.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class CheckFocusListener implements View.OnFocusChangeListener {
    final MCheck owner;

    CheckFocusListener(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        if(hasFocus) {
            // The soft keyboard is hidden before the dialog opens. Losing focus does nothing.
            this.owner.hideSoftInput(v);
            this.owner.showDialog(MCheck.DATE_DIALOG_ID);
        }
    }
}
