/*
 * Keeps the add-friend screen's pendingKey in step with its search field after each edit, with
 * spaces removed.
 */
package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;

final class AddFriendTextWatcher implements TextWatcher {
    final AddFriendAct owner;

    AddFriendTextWatcher(AddFriendAct owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable editable) {

        // Reads searchEdit instead of the Editable argument. For example, typing "ab c" stores
        // "abc". Only the space character is removed, not tabs or other whitespace.
        this.owner.pendingKey = this.owner.searchEdit.getText().toString().replaceAll(" ", "");
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }
}
