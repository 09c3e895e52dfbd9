/*
 * Item-click listener tied to the group member list screen through its owner reference.
 */
package com.calderio.tax.info.modules;

import android.view.View;
import android.widget.AdapterView;

final class GroupMemberItemClickListener implements AdapterView.OnItemClickListener {
    final MGroupMemberList owner;

    GroupMemberItemClickListener(MGroupMemberList owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
    }
}
