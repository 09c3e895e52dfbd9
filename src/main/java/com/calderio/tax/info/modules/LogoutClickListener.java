/*
 * Dialog button listener that logs out through the module held by the owning AppBroadcastReceiver,
 * whatever button index it receives.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class LogoutClickListener implements DialogInterface.OnClickListener {
    final AppBroadcastReceiver owner;

    LogoutClickListener(AppBroadcastReceiver owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        this.owner.module.logout();
    }
}
