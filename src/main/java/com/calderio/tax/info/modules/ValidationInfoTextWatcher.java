/*
 * Watches the remark-name field of MValidationInfo and keeps remarkNick in step with it after
 * every edit.
 */
package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;

final class ValidationInfoTextWatcher implements TextWatcher {
    final MValidationInfo info;

    ValidationInfoTextWatcher(MValidationInfo info) {
        this.info = info;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void afterTextChanged(Editable s) {
        // Every space is removed, so "a b c " becomes "abc"; only the plain space character is
        // stripped, not tabs.
        this.info.remarkNick = this.info.nickEdit.getText().toString().replaceAll(" ", "");
    }
}
