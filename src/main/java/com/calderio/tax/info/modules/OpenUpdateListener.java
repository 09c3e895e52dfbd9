package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;

/**
 * Opens MupdateMyInfo. 0x4000000 is FLAG_ACTIVITY_CLEAR_TOP, so an existing MupdateMyInfo higher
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
        intent.setFlags(0x4000000);
        owner.startActivity(intent);
    }
}
