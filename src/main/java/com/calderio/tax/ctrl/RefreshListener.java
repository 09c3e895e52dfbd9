/*
 * Callback that MsgListView invokes when a pull past the header height is released.
 */
package com.calderio.tax.ctrl;

public interface RefreshListener {
    void onRefresh();
}
