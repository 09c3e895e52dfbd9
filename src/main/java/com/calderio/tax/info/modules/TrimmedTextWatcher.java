/*
 * Mirrors MupdateMyInfo's edit field into editValue with all spaces removed after each change. It
 * shows the clear button only while that stripped value is non-empty.
 */
package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class TrimmedTextWatcher
        implements TextWatcher
{
    final MupdateMyInfo owner;

    TrimmedTextWatcher(MupdateMyInfo act) {
        super();
        this.owner = act;
    }

    public final void afterTextChanged(Editable s) {
        // replaceAll with a single space removes only ordinary spaces, so "a b c" becomes "abc",
        // while tabs and other whitespace stay.
        this.owner.editValue = this.owner.editText.getText().toString().replaceAll(" ", "");
        if (this.owner.editValue != null) {
            // An input of only spaces strips to "" and hides the clear button.
            if (this.owner.editValue.length() > 0) {
                this.owner.clearButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the clear button's layout space while it is hidden.
                this.owner.clearButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void onTextChanged(CharSequence arg1, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence arg1, int start, int count, int after) {
    }
}
