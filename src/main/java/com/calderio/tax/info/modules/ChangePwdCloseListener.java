/*
 * Closes the change-password screen by finishing the owning activity when the bound view is
 * clicked.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class ChangePwdCloseListener implements View.OnClickListener {
    final MChangePwd owner;

    ChangePwdCloseListener(MChangePwd owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        this.owner.finish();
    }
}
