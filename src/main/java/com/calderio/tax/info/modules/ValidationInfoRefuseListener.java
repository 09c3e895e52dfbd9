/*
 * Refuse button for MValidationInfo: it sends a refuseaddfriend reply with an empty nick and
 * group, with no checks first.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class ValidationInfoRefuseListener implements View.OnClickListener {
    final MValidationInfo info;

    ValidationInfoRefuseListener(MValidationInfo info) {
        this.info = info;
    }

    public final void onClick(View v) {
        this.info.sendFriendReply("refuseaddfriend", "", "");
    }
}
