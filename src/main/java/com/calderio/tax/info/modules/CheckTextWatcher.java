/*
 * Rechecks the invoice code on the check screen after every edit to the watched field.
 */
package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;

final class CheckTextWatcher implements TextWatcher {
    final MCheck owner;

    CheckTextWatcher(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {

        // Runs on each change, including clears, so checkInvoiceCode always sees the current text.
        // The other two callbacks are left empty.
        this.owner.checkInvoiceCode();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
