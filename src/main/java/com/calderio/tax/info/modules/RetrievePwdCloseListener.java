/*
 * Click handler that closes the MRetrievePwd screen by calling finish on it; it holds no other
 * state.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class RetrievePwdCloseListener implements View.OnClickListener {
    final MRetrievePwd retrievePwd;

    RetrievePwdCloseListener(MRetrievePwd retrievePwd) {
        this.retrievePwd = retrievePwd;
    }

    public final void onClick(View v) {
        this.retrievePwd.finish();
    }
}
