package com.calderio.tax.info.modules;

import android.view.View;

final class SaveClickListener
        implements android.view.View.OnClickListener {
    final MupdateMyInfo owner;

    SaveClickListener(MupdateMyInfo act) {
        super();
        owner = act;
    }

    public final void onClick(View view) {
        // Sends the space-stripped editValue under editField; with no editField set, the click does
        // nothing.
        if (owner.isNetworkUnavailable())
            owner.showToast("网络异常，请检查网络是否畅通后再试！");
        else if (owner.editField != null)
            owner.updateField(owner.editField, owner.editValue);
    }
}
