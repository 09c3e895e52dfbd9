/*
 * Clears every input field of the check form: invoice code, invoice number, amount, password,
 * captcha, date, unit and tax number.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class CheckClearClickListener implements View.OnClickListener {
    final MCheck owner;

    CheckClearClickListener(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // Each field is null-checked on its own, so fields the owner never created are skipped
        // while the rest are still cleared. Clearing through getText().clear() keeps the same
        // Editable and notifies any attached text watchers. The captcha image itself is not
        // refreshed.
        if(this.owner.invoiceCodeInput != null) {
            this.owner.invoiceCodeInput.getText().clear();
        }

        if(this.owner.invoiceNumberInput != null) {
            this.owner.invoiceNumberInput.getText().clear();
        }

        if(this.owner.amountInput != null) {
            this.owner.amountInput.getText().clear();
        }

        if(this.owner.passwordInput != null) {
            this.owner.passwordInput.getText().clear();
        }

        if(this.owner.captchaInput != null) {
            this.owner.captchaInput.getText().clear();
        }

        if(this.owner.dateInput != null) {
            this.owner.dateInput.getText().clear();
        }

        if(this.owner.unitInput != null) {
            this.owner.unitInput.getText().clear();
        }

        if(this.owner.taxNumberInput != null) {
            this.owner.taxNumberInput.getText().clear();
        }
    }
}
