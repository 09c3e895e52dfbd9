/*
 * Click handler that opens MmyInfo for the user who sent the friend request.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;

import com.calderio.tax.domian.Users;

final class ValidationInfoUserClickListener implements View.OnClickListener {
    final MValidationInfo info;

    ValidationInfoUserClickListener(MValidationInfo info) {
        this.info = info;
    }

    public final void onClick(View v) {
        Intent intent = new Intent(this.info, MmyInfo.class);
        // The "users" extra is added only when both the request and its sender exist; otherwise
        // MmyInfo opens without that extra.
        if (this.info.validationFriend != null) {
            Users user = this.info.validationFriend.getFromuser();
            if (user != null) {
                intent.putExtra("users", user);
            }
        }
        this.info.startActivity(intent);
    }
}
