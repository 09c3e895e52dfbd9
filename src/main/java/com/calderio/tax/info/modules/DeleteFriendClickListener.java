/*
 * On a click, asks MyInfoChat to send a delete-friend request for its friend on behalf of the
 * current user.
 */
package com.calderio.tax.info.modules;

import android.view.View;

import com.calderio.tax.AppConfig;

final class DeleteFriendClickListener
        implements android.view.View.OnClickListener {
    final MyInfoChat owner;

    DeleteFriendClickListener(MyInfoChat owner) {
        super();
        this.owner = owner;
    }

    /**
     * Both ids must be present; otherwise the click does nothing.
     */
    public final void onClick(View view) {
        // Passes the user id first and the friend id second.
        if (AppConfig.currentUserId != null && owner.friendId != null)
            owner.sendDeleteFriend(AppConfig.currentUserId.longValue(), owner.friendId.longValue());
    }
}
