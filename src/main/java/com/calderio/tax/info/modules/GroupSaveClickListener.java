package com.calderio.tax.info.modules;

import android.view.View;

final class GroupSaveClickListener implements View.OnClickListener {
    final MGroupInfo owner;

    GroupSaveClickListener(MGroupInfo owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // Saves editValue under editKey. Without an edit key the tap does nothing.
        if(this.owner.editKey != null) {
            this.owner.updateGroupField(this.owner.editKey, this.owner.editValue);
        }
    }
}
