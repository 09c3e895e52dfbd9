/*
 * Opens the password-retrieval screen from the login screen with a plain intent, without CLEAR_TOP
 * as the register button uses.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;

final class LoginRetrievePwdClickListener implements View.OnClickListener {
    final MLogin owner;

    LoginRetrievePwdClickListener(MLogin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        Intent intent = new Intent(this.owner, MRetrievePwd.class);
        this.owner.startActivity(intent);
    }
}
