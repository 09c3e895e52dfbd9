/*
 * Finishes the group member list activity when its bound view is clicked.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class GroupMemberListCloseListener implements View.OnClickListener {
    final MGroupMemberList owner;

    GroupMemberListCloseListener(MGroupMemberList owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        this.owner.finish();
    }
}
