package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;

final class TrimmedTextWatcher
        implements TextWatcher
{
    final MupdateMyInfo owner;

    TrimmedTextWatcher(MupdateMyInfo act) {
        super();
        this.owner = act;
    }

    /**
     * Strips every space, not only the ends: "a b " becomes "ab". Input made only of spaces counts
     * as empty.
     */
    public final void afterTextChanged(Editable s) {
        this.owner.editValue = this.owner.editText.getText().toString().replaceAll(" ", "");
        if (this.owner.editValue != null) {
            if (this.owner.editValue.length() > 0) {
                this.owner.clearButton.setVisibility(0);
            } else {
                // 4 is INVISIBLE, so the clear button keeps its layout space while hidden.
                this.owner.clearButton.setVisibility(4);
            }
        }
    }

    public final void onTextChanged(CharSequence arg1, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence arg1, int start, int count, int after) {
    }
}
