/*
 * Submits a password change for the signed-in user once the form passes the owner's validation.
 */
package com.calderio.tax.info.modules;

import android.view.View;

import com.calderio.tax.AppConfig;
import com.calderio.tax.data.PasswordEncoder;

final class ChangePwdSubmitListener implements View.OnClickListener {
    final MChangePwd owner;

    ChangePwdSubmitListener(MChangePwd owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // validateInput runs first. A null current user id or account then makes the click do
        // nothing. Both passwords go through PasswordEncoder before requestChangePwd receives
        // them.
        if(this.owner.validateInput() && AppConfig.currentUserId != null && AppConfig.currentUserAccount != null) {
            String oldPassWord = this.owner.oldPwdEdit.getText().toString();
            String newPassWord = this.owner.newPwdEdit.getText().toString();
            this.owner.requestChangePwd(AppConfig.currentUserId.longValue(), AppConfig.currentUserAccount, PasswordEncoder.encode(oldPassWord), PasswordEncoder.encode(newPassWord));
        }
    }
}
