/*
 * Static helpers that the login and account tests call on the app hosted under Robolectric. They
 * read the message of the latest alert dialog, swap the active network of the shadow connectivity
 * manager, fill text fields, open the settings tab of the home screen and count the IM service's
 * running heartbeat threads. None of them keeps state of its own. Each one reads or changes the
 * shared Robolectric application or the ImApp singleton, so what it returns depends on what the
 * test ran before.
 */
package com.calderio.tax.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.calderio.tax.AppHost;
import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.service.ImWebSocketService;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Steps the login and account tests share: dialogs, the network, the settings tab, the service. */
final class LoginSteps {
    private LoginSteps() {
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet. String.valueOf resolves to its Object
        // overload here, so a dialog without a message reads as the text "null" rather than
        // throwing.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Turns the network on or off. */
    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both branches build a Wi-Fi NetworkInfo. Only the connected flag and the state differ,
        // so code that checks isConnected or getState sees the change.
        shadowOf(cm).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the settings tab of the home screen. */
    static void settingsTab(MHome home) {
        home.findViewById(R.id.btn_set).performClick();
        // Advances three frames after the click, so the work the click queued on the main loop
        // runs before the caller reads the tab.
        AppHost.frames(home.findViewById(R.id.btn_set), 3);
    }

    /** The number of the IM service's heartbeat threads running. */
    static long heartbeats() {
        // Counts live threads whose stack holds a run frame of ImWebSocketService itself. Nested
        // or anonymous classes have other class names and are not counted. For example, two
        // heartbeat threads still alive give 2.
        return Thread.getAllStackTraces().values().stream().filter(frames -> Arrays.stream(frames).anyMatch(f ->
                f.getClassName().equals(ImWebSocketService.class.getName()) && f.getMethodName().equals("run"))).count();
    }

    /** The app's running IM service (set when its link opened). */
    static ImWebSocketService service() {
        return ImApp.getInstance().getWebSocketService();
    }
}
