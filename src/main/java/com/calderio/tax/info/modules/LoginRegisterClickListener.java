/*
 * Opens the registration screen from the login screen. CLEAR_TOP reuses a registration screen
 * already in the task and closes those above it.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;

final class LoginRegisterClickListener implements View.OnClickListener {
    final MLogin owner;

    LoginRegisterClickListener(MLogin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        Intent intent = new Intent(this.owner, MRegist.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.owner.startActivity(intent);
    }
}
