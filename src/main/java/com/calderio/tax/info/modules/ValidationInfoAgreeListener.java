/*
 * Agree button for MValidationInfo: it sends an agreeaddfriend reply with the remark nick and the
 * chosen group.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class ValidationInfoAgreeListener implements View.OnClickListener {
    final MValidationInfo info;

    ValidationInfoAgreeListener(MValidationInfo info) {
        this.info = info;
    }

    public final void onClick(View v) {
        this.info.remarkNick = this.info.remarkNick == null ? "" : this.info.remarkNick;
        // No reply is sent until a group has been chosen; a null remark is sent as an empty
        // string.
        if (this.info.groupId != null && !this.info.groupId.equals("")) {
            this.info.sendFriendReply("agreeaddfriend", this.info.remarkNick, this.info.groupId);
        }
    }
}
