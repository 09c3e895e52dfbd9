package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;

/**
 * Opens MupdateMyInfo with FLAG_ACTIVITY_CLEAR_TOP, so an existing MupdateMyInfo higher
 * in the task is reused rather than stacked.
 */
final class OpenUpdateListener
        implements View.OnClickListener {
    final MmyInfo owner;

    OpenUpdateListener(MmyInfo mmyinfo) {
        super();
        owner = mmyinfo;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(owner, MupdateMyInfo.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        owner.startActivity(intent);
    }
}
