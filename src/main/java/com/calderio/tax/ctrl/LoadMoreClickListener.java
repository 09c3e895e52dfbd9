/*
 * Click handler that starts a load-more on its owning MsgListView when the footer is tapped.
 */
package com.calderio.tax.ctrl;

import android.view.View;

final class LoadMoreClickListener implements View.OnClickListener {
    final MsgListView owner;

    LoadMoreClickListener(MsgListView listView) {
        owner = listView;
    }
    @Override
    public final void onClick(View view) {
        owner.startLoadMore();
    }

}
