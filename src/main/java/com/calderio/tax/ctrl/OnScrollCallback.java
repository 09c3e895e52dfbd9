/*
 * Marker subtype of AbsListView.OnScrollListener that adds no methods; MsgListView checks for it.
 */
package com.calderio.tax.ctrl;

import android.widget.AbsListView;

public interface OnScrollCallback extends AbsListView.OnScrollListener {

}
