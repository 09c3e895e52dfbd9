/*
 * After a layout pass, copies the header content's height into MsgListView.headerHeight, then
 * unregisters itself so the measurement is taken once.
 */
package com.calderio.tax.ctrl;

import android.view.ViewTreeObserver;

final class HeaderHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
final MsgListView owner;
HeaderHeightListener(MsgListView listView) {
    owner = listView;
}
@Override
public final void onGlobalLayout() {
    owner.headerHeight = owner.headerContent.getHeight();
    owner.getViewTreeObserver()
            .removeGlobalOnLayoutListener(this);
}
}
