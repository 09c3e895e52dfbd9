/*
 * Click handler that closes the MValidationInfo screen by calling finish on it.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class ValidationInfoCloseListener implements View.OnClickListener {
    final MValidationInfo info;

    ValidationInfoCloseListener(MValidationInfo info) {
        this.info = info;
    }

    public final void onClick(View v) {
        this.info.finish();
    }
}
