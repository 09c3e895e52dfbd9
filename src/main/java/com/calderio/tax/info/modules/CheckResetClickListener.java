/*
 * Loads a new captcha image when the bound view is clicked, leaving any typed captcha text in
 * place.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class CheckResetClickListener implements View.OnClickListener {
    final MCheck owner;

    CheckResetClickListener(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        this.owner.refreshCaptcha();
    }
}
