package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;

final class ReasonTextWatcher
        implements TextWatcher {
    final AddFriendAct owner;

    ReasonTextWatcher(AddFriendAct addfriendact) {
        super();
        owner = addfriendact;
    }

    /**
     * Copies the reason into verifyText. Once set, an emptied field leaves "" rather than null, so
     * the default text is not used.
     */
    public final void afterTextChanged(Editable editable) {
        owner.verifyText = owner.verifyEdit.getText().toString();
    }

    public final void onTextChanged(CharSequence arg1, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence arg1, int start, int count, int after) {
    }
}
