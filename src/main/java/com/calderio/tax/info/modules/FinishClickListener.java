/*
 * Closes the owning MupdateMyInfo activity by calling finish when the bound view is clicked.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class FinishClickListener
        implements View.OnClickListener
{
    final MupdateMyInfo owner;

    FinishClickListener(MupdateMyInfo act) {
        super();
        this.owner = act;
    }

    public final void onClick(View view) {
        this.owner.finish();
    }
}
