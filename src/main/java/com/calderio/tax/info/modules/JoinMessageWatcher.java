/*
 * Text watcher that copies the AddFriendAct message box into the activity's infoText after every
 * edit, so infoText always holds the latest text without spaces.
 */
package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;

final class JoinMessageWatcher implements TextWatcher {
    final AddFriendAct act;

    JoinMessageWatcher(AddFriendAct act) {
        this.act = act;
    }

    /**
     * Both early callbacks are empty because the whole text is reread after each change.
     */
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Keeps infoText equal to the search text with plain spaces removed, so "a b c" becomes
     * "abc". Tabs are kept.
     */
    public final void afterTextChanged(Editable s) {
        this.act.infoText = this.act.infoEdit.getText().toString().replaceAll(" ", "");
    }
}
