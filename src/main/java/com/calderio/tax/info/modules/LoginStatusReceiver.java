/*
 * Reacts to login-result broadcasts on the login screen.
 */
package com.calderio.tax.info.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calderio.tax.AppConfig;

final class LoginStatusReceiver extends BroadcastReceiver {
    final MLogin owner;

    LoginStatusReceiver(MLogin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // The Login action shows success and hands over to MLogin.loginSucceeded. Any other action
        // first dismisses progress. The file action then shows a wrong account or password
        // message, and the timeout action shows AppConfig.timeoutMessage.
        if(action.equals("com.calderio.Login")) {
            this.owner.showToast("登录成功！");
            MLogin.loginSucceeded(this.owner);
        }
        else {
            this.owner.dismissProgress();
            if (action.equals("com.calderio.file")) {
                this.owner.showToast("账号或密码错误！");
            }

            if (action.equals("com.calderio.timeout")) {
                this.owner.showToast(AppConfig.timeoutMessage);
            }
        }
    }
}
