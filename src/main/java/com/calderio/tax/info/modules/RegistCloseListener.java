/*
 * Click handler that closes the MRegist registration screen by calling finish on it.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class RegistCloseListener implements View.OnClickListener {
    final MRegist regist;

    RegistCloseListener(MRegist regist) {
        this.regist = regist;
    }

    public final void onClick(View v) {
        this.regist.finish();
    }
}
