/*
 * Click handler that closes the MmyInfo screen by calling finish on it.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class MyInfoCloseListener implements View.OnClickListener {
    final MmyInfo info;

    MyInfoCloseListener(MmyInfo info) {
        this.info = info;
    }

    public final void onClick(View v) {
        this.info.finish();
    }
}
