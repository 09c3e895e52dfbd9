/*
 * Text watcher for the group-name edit box of MGroupInfo: after each change it copies the text,
 * without spaces, into the owner's editValue and toggles the clear icon.
 */
package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class GroupEditWatcher implements TextWatcher {
    final MGroupInfo owner;

    GroupEditWatcher(MGroupInfo owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable editable) {

        // Stores the text with every space removed, so "a b" becomes "ab". The clear icon is
        // visible only when something remains.
        this.owner.editValue = this.owner.updateEdit.getText().toString().replaceAll(" ", "");
        // The value here comes from toString, so this check passes for every edit.
        if(this.owner.editValue != null) {
            if(this.owner.editValue.length() > 0) {
                this.owner.clearImage.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout, so the edit box
                // does not resize as the text empties.
                this.owner.clearImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only the final text matters, so the before and during callbacks are left empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
