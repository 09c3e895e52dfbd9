/*
 * Drives the Bluetooth invoice screen through Robolectric's shadow Bluetooth adapter and sockets.
 * The bonded set decides what the device list shows, and a shadow socket's streams play the remote
 * device. open launches the chat, and openDeviceList taps connect and follows the list started for
 * request code 1. pick taps a row and hands the list's result code and intent back with
 * receiveResult, which is the only way the chat learns a picked address here. Each test builds its
 * own bonded set, and setUp names the device afresh before each test.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.BluetoothChat;
import com.calderio.tax.info.modules.DeviceListActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth invoice screen (BluetoothChat) and its device list (DeviceListActivity). */
public class BluetoothChatTest extends HostedTest {
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    /**
     * The test creates its socket for this UUID so that it holds the shadow that blocks the
     * connect, feeds input and collects output.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothDevice printer;

    @Before
    public void setUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        printer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(printer).setName("发票打印机");
    }

    @Test
    public void deviceListShowsPairedDevicesAndReturnsThePickedAddress() {
        pair(printer);
        BluetoothChat chat = open();
        DeviceListActivity list = openDeviceList(chat);
        ListView paired = (ListView) list.findViewById(R.id.paired_devices);
        assertEquals(View.VISIBLE, list.findViewById(R.id.title_paired_devices).getVisibility());
        assertEquals(1, paired.getAdapter().getCount());
        assertEquals("发票打印机\n" + ADDRESS, paired.getAdapter().getItem(0));

        tapRow(paired, 0);
        assertTrue(list.isFinishing());
        ShadowActivity shadow = shadowOf(list);
        // The picked row finishes the list with RESULT_OK and the address in DEVICE_ADDRESS_EXTRA,
        // the same result that pick later hands to the chat.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(ADDRESS, shadow.getResultIntent().getStringExtra(DeviceListActivity.DEVICE_ADDRESS_EXTRA));
    }

    @Test
    public void invoiceLinesConnectTalkAndFinish() throws Exception {
        pair(printer);
        BluetoothChat chat = open();
        // A typed invoice line "project price count", ended by a space, adds a row and clears the input.
        ListView invoices = (ListView) chat.findViewById(R.id.bt_invoice_list);
        int rows = invoices.getAdapter().getCount();
        EditText line = (EditText) chat.findViewById(R.id.bt_invoice_input);
        // Keys are appended one at a time, as a keyboard would. The row appears only once the
        // closing space completes the three fields, and the amount is price times count: 2.5 × 12
        // = 30.0.
        for (char key : "水费 2.5 12 ".toCharArray()) {
            line.append(String.valueOf(key));
        }
        assertEquals(rows + 1, invoices.getAdapter().getCount());
        assertEquals(List.of("水费", "2.5", "12", "30.0"), row(invoices, rows));
        assertEquals("", line.getText().toString());

        // The picked device is connected over RFCOMM; the title follows the link.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(SERIAL_PORT);
        ShadowBluetoothSocket link = shadowOf(socket);
        // Blocking the connect holds the link in the connecting state long enough to see that
        // title; unblocking lets the connect finish.
        link.blockConnect();
        TextView title = (TextView) chat.findViewById(R.id.bt_title);
        assertEquals("未连接", title.getText().toString());
        pick(chat, 0);
        AppHost.waitFor("connecting", () -> "正在连接…".equals(title.getText().toString()));
        link.unblockConnect();
        AppHost.waitFor("connected", () -> title.getText().toString().equals("已连接：发票打印机"));
        assertEquals("连接到 发票打印机", ShadowToast.getTextOfLatestToast());

        // Text sent with the Enter key goes to the device and is listed as mine.
        EditText out = (EditText) chat.findViewById(R.id.bt_edit_out);
        out.setText("打印 发票");
        // Both halves of the Enter key are sent, as a real key press gives the view.
        out.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        out.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        byte[] expected = "打印 发票".getBytes(StandardCharsets.UTF_8);
        // The sink holds the raw bytes written to the device: 13 here, three for each Chinese
        // character and one for the space, and read waits for all of them.
        assertEquals("打印 发票", new String(read(link.getOutputStreamSink(), expected.length), StandardCharsets.UTF_8));
        AppHost.waitFor("my line listed", () -> messages(chat).contains("Me:  打印 发票"));

        // What the device writes back is listed under its name.
        OutputStream device = link.getInputStreamFeeder();
        device.write("OK".getBytes(StandardCharsets.UTF_8));
        device.flush();
        AppHost.waitFor("the device's answer", () -> messages(chat).contains("发票打印机:  OK"));
        assertEquals(List.of("Me:  打印 发票", "发票打印机:  OK"), messages(chat));

        chat.findViewById(R.id.bt_finish).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void noPairedDevicesCancelsAndLinkFailures() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        BluetoothChat chat = open();
        TextView title = (TextView) chat.findViewById(R.id.bt_title);
        // Without a link nothing is sent or listed.
        EditText out = (EditText) chat.findViewById(R.id.bt_edit_out);
        out.setText("hello");
        out.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        out.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Lets posted work run so that the toast from the refused send has been shown.
        AppHost.runFor(50);
        assertEquals("未连接设备", ShadowToast.getTextOfLatestToast());
        assertTrue(messages(chat).isEmpty());

        // A line whose count is no whole number adds nothing and stays; a bad price counts as 0.
        ListView invoices = (ListView) chat.findViewById(R.id.bt_invoice_list);
        int rows = invoices.getAdapter().getCount();
        EditText line = (EditText) chat.findViewById(R.id.bt_invoice_input);
        // setText fires the input's change handling just as typing does, only with the whole line
        // at once.
        line.setText("电费 3 x ");
        assertEquals(rows, invoices.getAdapter().getCount());
        assertEquals("电费 3 x ", line.getText().toString());
        line.setText("电费 abc 2 ");
        assertEquals(List.of("电费", "0.0", "2", "0.0"), row(invoices, rows));
        // A count beyond int range is still taken as typed. The amount is 3.0 × 3000000000 =
        // 9.0E9, which is Java's exponent form for doubles of 10^7 and above.
        line.setText("电费 3 3000000000 ");
        assertEquals(List.of("电费", "3.0", "3000000000", "9.0E9"), row(invoices, rows + 1));

        // No paired device: the none_paired row, which picks nothing; leaving returns no device.
        DeviceListActivity list = openDeviceList(chat);
        ListView paired = (ListView) list.findViewById(R.id.paired_devices);
        assertEquals(View.GONE, list.findViewById(R.id.title_paired_devices).getVisibility());
        // With no bonded device the list shows only the none_paired row, and tapping that row
        // leaves the list open.
        assertEquals(list.getString(R.string.none_paired), paired.getAdapter().getItem(0));
        tapRow(paired, 0);
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        // The canceled result is handed back like a real one, and the chat stays unconnected.
        returnResult(chat, list);
        AppHost.runFor(100);
        assertEquals("未连接", title.getText().toString());

        // A link the device closes: a toast and "not connected".
        ShadowBluetoothSocket link = shadowOf(printer.createRfcommSocketToServiceRecord(SERIAL_PORT));
        pair(printer);
        pick(chat, 0);
        AppHost.waitFor("connected", () -> title.getText().toString().equals("已连接：发票打印机"));
        // Closing the feeder ends the stream the chat reads, which is how the device hanging up
        // shows here.
        link.getInputStreamFeeder().close();
        AppHost.waitFor("the broken link", () -> "设备连接已断开".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.waitFor("not connected", () -> "未连接".equals(title.getText().toString()));

        // A device that refuses the link (its socket is closed now): a toast and "not connected".
        pick(chat, 0);
        AppHost.waitFor("the refusal", () -> "无法连接设备".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.waitFor("not connected", () -> "未连接".equals(title.getText().toString()));
        assertTrue(messages(chat).isEmpty());
    }

    // ---- steps ----

    private static void pair(BluetoothDevice... devices) {
        // Replaces the whole bonded set, so a call with no devices gives an empty one.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(List.of(devices)));
    }

    private static BluetoothChat open() {
        return AppHost.launch(BluetoothChat.class, new Intent(RuntimeEnvironment.getApplication(), BluetoothChat.class));
    }

    private static DeviceListActivity openDeviceList(BluetoothChat chat) {
        chat.findViewById(R.id.bt_connect).performClick();
        // Peeking rather than taking keeps the started list intent in place for follow.
        ShadowActivity.IntentForResult started = shadowOf(chat).peekNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        return AppHost.follow(DeviceListActivity.class);
    }

    /** Opens the device list from the chat, picks a row and hands the list's result back to the chat. */
    private static void pick(BluetoothChat chat, int row) {
        DeviceListActivity list = openDeviceList(chat);
        tapRow((ListView) list.findViewById(R.id.paired_devices), row);
        returnResult(chat, list);
    }

    private static void returnResult(BluetoothChat chat, DeviceListActivity list) {
        ShadowActivity shadow = shadowOf(list);
        // Passes the list's own result code and intent, which are RESULT_CANCELED and no intent
        // when the list was left with back.
        shadowOf(chat).receiveResult(new Intent(chat, DeviceListActivity.class), shadow.getResultCode(),
                shadow.getResultIntent());
    }

    private static void tapRow(ListView list, int position) {
        // Builds the row from the adapter and passes the position as both position and id to the
        // item-click listener.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    private static List<String> row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        List<String> texts = new ArrayList<>();
        // Reads project, price, count and amount in that order, the same order the assertions list
        // them in.
        for (int id : new int[] {R.id.invoice_list_item_project, R.id.invoice_list_item_unit, R.id.invoice_num,
                R.id.invoice_list_item_amount}) {
            texts.add(((TextView) v.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> messages(BluetoothChat chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.bt_messages)).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(String.valueOf(adapter.getItem(i)));
        }
        return texts;
    }

    private static byte[] read(InputStream in, int count) throws Exception {
        byte[] buf = new byte[count];
        for (int n = 0; n < count; ) {
            // One read may return fewer bytes than asked for, so reading repeats until count bytes
            // have arrived.
            n += in.read(buf, n, count - n);
        }
        return buf;
    }
}
