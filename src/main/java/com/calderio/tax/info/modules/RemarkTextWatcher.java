package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;

final class RemarkTextWatcher
        implements TextWatcher {
    final AddFriendAct owner;

    RemarkTextWatcher(AddFriendAct addfriendact) {
        super();
        owner = addfriendact;
    }

    /**
     * Copies the full remark, spaces kept, into remarkText. SubmitRequestListener uses it as nick
     * when it is not empty.
     */
    public final void afterTextChanged(Editable editable) {
        owner.remarkText = owner.remarkEdit.getText().toString();
    }

    public final void onTextChanged(CharSequence arg1, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence arg1, int start, int count, int after) {
    }
}
