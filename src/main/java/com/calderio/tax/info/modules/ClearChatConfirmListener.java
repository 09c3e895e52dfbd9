/*
 * Runs as a dialog click handler for MmyInfo, whatever button index which carries. owner.friendId
 * and AppConfig.currentUserId must both be non-null, or longValue throws before anything is
 * deleted.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;

final class ClearChatConfirmListener
        implements android.content.DialogInterface.OnClickListener {
    final MmyInfo owner;

    ClearChatConfirmListener(MmyInfo owner) {
        super();
        this.owner = owner;
    }

    /**
     * Removes the friend's record and then the chat history with them through the DbHelper, friend
     * id first, then shows a toast.
     */
    public final void onClick(DialogInterface dialog, int which) {
        ImApp.getInstance().getDbHelper().deleteSpeak(owner.friendId.longValue(), AppConfig.currentUserId.longValue());
        ImApp.getInstance().getDbHelper().deleteChatRecordsBetween(owner.friendId.longValue(), AppConfig.currentUserId.longValue());
        // The toast follows the deletions and is shown only if both return normally.
        owner.showToast("删除成功");
    }
}
