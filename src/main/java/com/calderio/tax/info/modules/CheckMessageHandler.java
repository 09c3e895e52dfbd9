/*
 * Handles main-thread messages for the check screen.
 */
package com.calderio.tax.info.modules;

import android.os.Handler;
import android.os.Message;

final class CheckMessageHandler extends Handler {
    final MCheck owner;

    CheckMessageHandler(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void dispatchMessage(Message msg) {

        switch(msg.what) {
            // Message 1 dismisses the progress dialog and shows the owner's errorText. Other codes
            // skip straight to the default dispatch.
            case 1: {
                this.owner.dismissProgress();
                this.owner.showResultText(this.owner.errorText);
            }
        }

        // Every message, including 1, is still passed to the default dispatch.
        super.dispatchMessage(msg);
    }
}
