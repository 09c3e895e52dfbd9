/*
 * Clears the conversation with the owner's friend. A click deletes the speak entry and then the
 * chat records between that friend and the current user, through the app's DbHelper.
 */
package com.calderio.tax.info.modules;

import android.view.View;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;

final class ClearChatClickListener
        implements android.view.View.OnClickListener {
    final MyInfoChat owner;

    ClearChatClickListener(MyInfoChat owner) {
        super();
        this.owner = owner;
    }

    /**
     * Both ids must be non-null, since longValue is called without a check. Records are removed
     * with no toast.
     */
    public final void onClick(View view) {
        // Both calls pass the friend id first and the current user id second.
        ImApp.getInstance().getDbHelper().deleteSpeak(owner.friendId.longValue(), AppConfig.currentUserId.longValue());
        ImApp.getInstance().getDbHelper().deleteChatRecordsBetween(owner.friendId.longValue(), AppConfig.currentUserId.longValue());
    }
}
