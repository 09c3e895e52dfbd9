/*
 * Submit handler for MRegist. It reads the form fields and checks them in a fixed order. It shows
 * a toast for the first check that fails and sends the registration request only when all checks
 * pass.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class RegistSubmitListener implements View.OnClickListener {
    final MRegist regist;

    RegistSubmitListener(MRegist regist) {
        this.regist = regist;
    }

    public final void onClick(View v) {
        // readInputs must run first so that the checks below see the current field values.
        this.regist.readInputs();
        
        if (regist.username == null || regist.username.equals("")) {//用户名
            regist.showToast("用户名不能为空!");
        } else if (regist.nick == null || regist.nick.equals("")) {//昵称
            regist.showToast("昵称不能为空!");
        } else if (regist.password == null || regist.password.equals("")) {//密码
            regist.showToast("密码不能为空!");
        } else if (regist.repassword == null || regist.repassword.equals("")) {//确认密码
            regist.showToast("确认密码不能为空!");
        }  else if (!regist.password.equals(regist.repassword)) {//密码一致
            regist.showToast("密码不一致!");
        } else if (regist.email == null || regist.email.equals("")) {//邮箱
            regist.showToast("邮箱名不能为空!");
        } else if(!regist.email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")){
        	regist.showToast("邮箱格式不正确!");
        }else {
            MRegist.sendRegistRequest(regist);
        }
        
    }
}
