/*
 * Sends the verify setting to MupdateMyInfo.updateField as "1" when checked and "0" when
 * unchecked. When the network is unavailable it shows a toast and sends nothing.
 */
package com.calderio.tax.info.modules;

import com.calderio.tax.info.views.OnCheckedChangeListener;

final class VerifyToggleListener
        implements OnCheckedChangeListener {
    final MupdateMyInfo owner;

    VerifyToggleListener(MupdateMyInfo act) {
        super();
        owner = act;
    }

    @Override
    public final void onCheckedChanged(boolean ischecked) {
        if (owner.isNetworkUnavailable())
            owner.showToast("网络异常，请检查网络是否畅通后再试！");
        else if (ischecked)
            owner.updateField("verify", "1");
        else
            owner.updateField("verify", "0");
    }
}
