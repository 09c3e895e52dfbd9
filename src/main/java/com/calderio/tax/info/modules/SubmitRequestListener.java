/*
 * Sends a friend request from AddFriendAct when its submit button is clicked. It settles the nick,
 * then chooses an empty or a verification message from the target's verify value. Afterwards it
 * hides every input keyboard, but none of this happens when the network is unavailable.
 */
package com.calderio.tax.info.modules;

import android.view.View;

import com.calderio.tax.AppConfig;

final class SubmitRequestListener
        implements android.view.View.OnClickListener {
    final AddFriendAct owner;

    SubmitRequestListener(AddFriendAct addfriendact) {
        super();
        owner = addfriendact;
    }

    public final void onClick(View view) {
        if (owner.isNetworkUnavailable())
            owner.showToast("网络异常，请检查网络是否畅通后再试！");
        else {
            // A non-empty remark replaces nick. A null or "" remark keeps the nick already set.
            owner.nick = owner.remarkText != null && !owner.remarkText.equals("") ? owner.remarkText : owner.nick;
            // verify 0, or null when no search reply carried it, sends an empty message and 1 sends
            // verifyText. Any other value sends nothing, but the keyboards are still hidden.
            switch (owner.verify == null ? 0 : owner.verify.intValue()) {
                case 0:
                    // The request needs all five values. If any one is null, nothing is sent and
                    // no message is shown.
                    if (AppConfig.currentUserId != null && owner.userId != null && owner.userName != null && owner.nick != null && owner.parentGroupId != null)
                        owner.addFriend(AppConfig.currentUserId.longValue(), owner.userId.longValue(), owner.userName, owner.nick, owner.parentGroupId, "");
                    break;
                case 1:
                    // The default text is used only while verifyText is still null.
                    if (owner.verifyText == null)
                        owner.verifyText = "请求加为好友";
                    if (AppConfig.currentUserId != null && owner.userId != null && owner.userName != null && owner.nick != null && owner.parentGroupId != null && owner.verifyText != null)
                        owner.addFriend(AppConfig.currentUserId.longValue(), owner.userId.longValue(), owner.userName, owner.nick, owner.parentGroupId, owner.verifyText);
                    break;
            }
            // The keyboards are hidden for every verify value, whether or not a request was sent.
            owner.hideKeyboard(owner.remarkEdit);
            owner.hideKeyboard(owner.verifyEdit);
            owner.hideKeyboard(owner.infoEdit);
        }
    }
}
