/*
 * Saves the group's verify setting whenever the toggle changes. Checked writes "1" and unchecked
 * writes "0", both through the owner's updateGroupField.
 */
package com.calderio.tax.info.modules;

import com.calderio.tax.info.views.OnCheckedChangeListener;

final class GroupVerifyToggleListener implements OnCheckedChangeListener {
    final MGroupInfo owner;

    GroupVerifyToggleListener(MGroupInfo owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(boolean checked) {

        if(checked) {
            this.owner.updateGroupField("verify", "1");
        }
        else {
            this.owner.updateGroupField("verify", "0");
        }
    }
}
