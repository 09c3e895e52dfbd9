/*
 * Dialog button handler that asks the owning MmyInfo screen to delete its shown friend for the
 * logged-in user, whichever button it is attached to, because the which argument is ignored.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

import com.calderio.tax.AppConfig;

final class DeleteFriendConfirmListener
        implements android.content.DialogInterface.OnClickListener {
    final MmyInfo owner;

    DeleteFriendConfirmListener(MmyInfo owner) {
        super();
        // The owner supplies both the delete action and the friendId read at click time, so the id
        // used is the one shown when the button is pressed.
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // deleteFriend takes the current user id first, the reverse order of the DbHelper delete
        // calls.
        owner.deleteFriend(AppConfig.currentUserId.longValue(), owner.friendId.longValue());
    }
}
