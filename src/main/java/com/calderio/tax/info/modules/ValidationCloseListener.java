/*
 * Click handler that closes the MValidation screen by calling finish on it, with no other action.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class ValidationCloseListener implements View.OnClickListener {
    final MValidation validation;

    ValidationCloseListener(MValidation validation) {
        this.validation = validation;
    }

    public final void onClick(View v) {
        this.validation.finish();
    }
}
