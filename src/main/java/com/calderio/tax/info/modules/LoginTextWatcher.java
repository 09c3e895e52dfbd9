/*
 * TextWatcher for the login screen whose three callbacks all have empty bodies, so input is left
 * unchanged.
 */
package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginTextWatcher implements TextWatcher {
    final MLogin owner;

    LoginTextWatcher(MLogin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
