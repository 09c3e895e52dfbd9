/*
 * Title-bar confirm action for joining a group that requires verification. It reaches AddFriendAct
 * through the JoinGroupListener and its adapter, and sends the join message held in infoText.
 */
package com.calderio.tax.info.modules;

import android.view.View;

import com.calderio.tax.AppConfig;
import com.calderio.tax.domian.Classs;

final class JoinGroupConfirmListener
        implements View.OnClickListener {
    private final Classs group;
    final JoinGroupListener parentListener;

    JoinGroupConfirmListener(JoinGroupListener joingrouplistener, Classs group) {
        super();
        parentListener = joingrouplistener;
        this.group = group;
    }

    public final void onClick(View view) {
        if (parentListener.adapter.owner.isNetworkUnavailable())
            parentListener.adapter.owner.showToast("网络异常，请检查网络是否畅通后再试！");
        else {
            // Only null is replaced by the default request text, so an infoText that was set to ""
            // is sent as an empty message.
            parentListener.adapter.owner.infoText = parentListener.adapter.owner.infoText == null ? "请求加入群" : parentListener.adapter.owner.infoText;
            // The request is skipped without any notice when the current user id or group id is
            // missing.
            if (AppConfig.currentUserId != null && group.getId() != null && parentListener.adapter.owner.infoText != null)
                parentListener.adapter.owner.joinGroup(AppConfig.currentUserId, group.getId(), parentListener.adapter.owner.infoText);
        }
    }
}
