/*
 * Sends the typed text through the owning BluetoothChat when the editor reports an Enter key
 * release. It calls sendMessage with the field's current text and leaves the field unchanged. It
 * returns true for every action, so the editor never applies its own default handling.
 */
package com.calderio.tax.info.modules;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ChatEditorActionListener
        implements android.widget.TextView.OnEditorActionListener {
    final BluetoothChat owner;

    ChatEditorActionListener(BluetoothChat bluetoothchat) {
        super();
        owner = bluetoothchat;
    }

    public final boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        // IME_NULL arrives with a key event for Enter; checking ACTION_UP sends once per press
        // rather than on both down and up.
        if (actionId == EditorInfo.IME_NULL && keyevent.getAction() == KeyEvent.ACTION_UP) {
            String text = textview.getText().toString();
            owner.sendMessage(text);
        }
        return true;
    }
}
