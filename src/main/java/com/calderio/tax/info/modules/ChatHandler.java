/*
 * Updates the BluetoothChat screen from messages posted to this handler, choosing the update by
 * message.what. Value 1 changes the title to match the connection state in arg1. Values 3 and 2
 * append sent and received bytes as text to messageList. Value 4 stores the connected device name,
 * and value 5 shows a toast taken from the message data. Any other value is ignored.
 */
package com.calderio.tax.info.modules;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.calderio.tax.info.R;

final class ChatHandler
        extends Handler {
    final BluetoothChat owner;

    ChatHandler(BluetoothChat bluetoothchat) {
        super();
        owner = bluetoothchat;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;

            case 1:
                Log.i("BluetoothChat", (new StringBuilder("MESSAGE_STATE_CHANGE: ")).append(message.arg1).toString());
                // arg1 carries the connection state
                switch (message.arg1) {
                    case 3:
                        // The name appended here is whatever the last what-4 message stored, and
                        // clearing messageList starts an empty transcript for the new connection.
                        owner.titleView.setText(R.string.title_connected_to);
                        owner.titleView.append(owner.connectedDeviceName);
                        owner.messageList.clear();
                        break;

                    case 2:
                        owner.titleView.setText(R.string.title_connecting);
                        break;

                    case 0:
                    case 1:
                        owner.titleView.setText(R.string.title_not_connected);
                        break;

                    default:
                        break;
                }
                break;

            case 3:
                byte sentBytes[] = (byte[]) message.obj;
                // The whole sent array is decoded with the platform default charset and prefixed
                // with "Me:  ".
                String sentText = new String(sentBytes);
                owner.messageList.add((new StringBuilder("Me:  ")).append(sentText).toString());
                break;

            case 2:
                byte receivedBytes[] = (byte[]) message.obj;
                // Only the first arg1 bytes are decoded, so a 1024-byte buffer with arg1 of 5
                // yields a 5-byte string.
                String receivedText = new String(receivedBytes, 0, message.arg1);
                owner.messageList.add((new StringBuilder(String.valueOf(owner.connectedDeviceName))).append(":  ").append(receivedText).toString());
                break;

            case 4:
                // Kept on the owner so later state and received-text messages can show and prefix
                // it.
                owner.connectedDeviceName = message.getData().getString("device_name");
                Toast.makeText(owner.getApplicationContext(), "连接到 " + owner.connectedDeviceName, Toast.LENGTH_SHORT).show();
                break;

            case 5:
                Toast.makeText(owner.getApplicationContext(), message.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
