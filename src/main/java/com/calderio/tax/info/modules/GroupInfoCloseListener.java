/*
 * Finishes the group info activity when its bound view is clicked, closing that screen.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class GroupInfoCloseListener implements View.OnClickListener {
    final MGroupInfo owner;

    GroupInfoCloseListener(MGroupInfo owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        this.owner.finish();
    }
}
