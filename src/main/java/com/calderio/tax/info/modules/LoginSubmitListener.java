/*
 * Validates the login form. When it passes, the listener starts the web socket service with login
 * JSON built from the account and password.
 */
package com.calderio.tax.info.modules;

import android.view.View;

import com.calderio.tax.ImApp;

final class LoginSubmitListener implements View.OnClickListener {
    final MLogin owner;

    LoginSubmitListener(MLogin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // The upgrade check and the progress dialog both start before any input is validated.
        this.owner.checkUpgrade(false, true);
        this.owner.showProgress("正在登陆，请稍后...", false);

        String userAccount = this.owner.usernameInput.getText().toString();
        // An empty account, an account under 4 characters, or an empty password each show a dialog
        // instead of logging in. For example, "abc" fails the length check.
        if(userAccount.length() == 0) {
            this.owner.showConfirmDialog("温馨提示", "用户账号不能为空，请重新输入！", "确定");
        }
        else if(userAccount.length() < 4) {
            this.owner.showConfirmDialog("温馨提示", "用户账号长度不正确，长度不能小于4位，请重新输入！", "确定");
        }
        else {
            String password = this.owner.passwordInput.getText().toString();
            if(password.length() == 0) {
                this.owner.showConfirmDialog("温馨提示", "用户密码不能为空，请重新输入！", "确定");
            }
            else if(this.owner.isNetworkUnavailable()) {
                // With no network, the progress dialog is dismissed and a toast is shown.
                this.owner.dismissProgress();
                this.owner.showToast("网络异常，请检查网络是否畅通后再试！");
            }
            else {
                // The password goes into buildLoginJson as typed, without the PasswordEncoder step
                // that ChangePwdSubmitListener applies.
                String loginJson = ImApp.getInstance().buildLoginJson(userAccount, password);
                this.owner.startWebSocketService(this.owner, loginJson);
            }
        }
    }
}
