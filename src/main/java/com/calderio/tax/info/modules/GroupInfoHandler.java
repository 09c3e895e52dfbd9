/*
 * Updates the group count label on the group info screen from the main thread.
 */
package com.calderio.tax.info.modules;

import android.os.Handler;
import android.os.Message;

final class GroupInfoHandler extends Handler {
    final MGroupInfo owner;

    GroupInfoHandler(MGroupInfo owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void dispatchMessage(Message msg) {

        switch(msg.what) {
            case 1: {
                // Message 1 writes groupCount as text only when both the label and the count are
                // non-null. Other message codes are ignored.
                if (this.owner.groupNumText != null && this.owner.groupCount != null) {
                    this.owner.groupNumText.setText(String.valueOf(this.owner.groupCount));
                }
            }
        }
    }
}
