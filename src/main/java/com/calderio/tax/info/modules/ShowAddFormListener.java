/*
 * Click handler that switches AddFriendAct from its search and info views to the add-friend form.
 * It shows the message box as the verify flag asks and refills the group spinner from the
 * activity's freshly loaded group names.
 */
package com.calderio.tax.info.modules;

import android.view.View;
import android.widget.ArrayAdapter;

final class ShowAddFormListener
        implements android.view.View.OnClickListener {
    final AddFriendAct owner;

    ShowAddFormListener(AddFriendAct owner) {
        super();
        this.owner = owner;
    }

    /**
     * Acts only when addFlag is 1. It shows the add form and hides the info and search layouts.
     */
    public final void onClick(View view) {
        // Any addFlag other than 1 makes the click do nothing, leaving every layout as it was.
        if (owner.addFlag == 1) {
            // A verify value of 0 hides the message box and 1 shows it; other values
            // leave it as it is.
            if (owner.verify.equals(Integer.valueOf(0)))
                owner.addMsgLayout.setVisibility(View.GONE);
            if (owner.verify.equals(Integer.valueOf(1)))
                owner.addMsgLayout.setVisibility(View.VISIBLE);
            owner.friendInfoLayout.setVisibility(View.GONE);
            owner.addLayout.setVisibility(View.VISIBLE);
            owner.searchLayout.setVisibility(View.GONE);
            ArrayAdapter categoryAdapter;
            // Names are reloaded first; if there are none, the spinner keeps its old adapter.
            owner.loadGroupNames();
            if (owner.groupNames != null) {
                // The activity itself is the adapter's Context, and the spinner shows each group
                // name with the platform's plain item and dropdown layouts.
                categoryAdapter = new ArrayAdapter(owner,
                        android.R.layout.simple_spinner_item, owner.groupNames);
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                owner.spinner.setAdapter(categoryAdapter);
            }
        }
    }
}
