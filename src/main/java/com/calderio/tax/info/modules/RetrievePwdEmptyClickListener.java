/*
 * Click listener for MRetrievePwd whose onClick does nothing, so a click on its view has no
 * effect.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class RetrievePwdEmptyClickListener implements View.OnClickListener {
    final MRetrievePwd retrievePwd;

    RetrievePwdEmptyClickListener(MRetrievePwd retrievePwd) {
        this.retrievePwd = retrievePwd;
    }

    public final void onClick(View v) {
    }
}
