/*
 * Helpers that drive the MCheck invoice-check screen in Robolectric tests. Each step does one UI
 * action and then lets AppHost.runFor advance the main looper, so posted work runs before the next
 * step reads views. open must come first, because every other helper takes the activity it
 * returns. captchaAfter and result block in AppHost.waitFor until the screen reaches a state.
 * proxy and closedPort work on JVM-wide HTTP proxy settings, which stay in force until proxy(null)
 * is called.
 */
package com.calderio.tax.jobs;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MCheck;

import java.net.ServerSocket;

import org.robolectric.RuntimeEnvironment;

/** Steps the invoice check tests share: open the form, pick a province, type, read rows, captcha and result. */
final class CheckSteps {
    /**
     * Only static members; the class is never instantiated.
     */
    private CheckSteps() {
    }

    /** Opens the form with the intent the app grid sends. */
    static MCheck open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MCheck.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("urltag", "");
        MCheck check = AppHost.launch(MCheck.class, intent);
        // Lets start-up work posted by the activity run before the caller reads any view.
        AppHost.runFor(60);
        return check;
    }

    static void province(MCheck c, String name) {
        pick((Spinner) c.findViewById(R.id.info_address_sp), name);
    }

    /**
     * Matches the item with equals against each adapter entry and selects the first hit. A name
     * that matches no entry fails the test with an AssertionError instead of leaving the old
     * selection in place.
     */
    static void pick(Spinner sp, String item) {
        for (int i = 0; i < sp.getCount(); i++) {
            if (item.equals(sp.getItemAtPosition(i))) {
                sp.setSelection(i);
                // Lets the selection listener's follow-up work run before returning.
                AppHost.runFor(60);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    static EditText field(MCheck c, int id) {
        return (EditText) c.findViewById(id);
    }

    static void type(MCheck c, int id, String text) {
        field(c, id).setText(text);
        AppHost.runFor(20);
    }

    static String error(MCheck c, int id) {
        CharSequence e = field(c, id).getError();
        // Null means the field shows no error; otherwise the error is turned into a String so
        // tests can compare it with assertEquals.
        return e == null ? null : e.toString();
    }

    static boolean shown(MCheck c, int id) {
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // field inside a hidden panel reads false.
        return c.findViewById(id).isShown();
    }

    static Object captchaPicture(MCheck c) {
        ImageView img = (ImageView) c.findViewById(R.id.imgv_yzm);
        // Gives the Bitmap only when the drawable is a BitmapDrawable, and null for no drawable or
        // any other kind. Bitmap identity is what captchaAfter uses to tell a reloaded picture
        // from the previous one.
        return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap() : null;
    }

    /** Waits for a captcha picture other than the given one and returns the code the stand-in gave out last. */
    static String captchaAfter(MCheck c, Object old) {
        // Compares by reference, so any newly decoded Bitmap counts as new even if its pixels
        // match. The progress view must also be GONE, which rules out reading the picture
        // mid-load.
        AppHost.waitFor("a captcha picture", () -> c.findViewById(R.id.yzm_progress).getVisibility() == View.GONE
                && captchaPicture(c) != null && captchaPicture(c) != old);
        // Read only after the wait, so the code matches the picture now on screen.
        return standin.InvoiceServer.lastCaptcha();
    }

    static void submit(MCheck c) {
        c.findViewById(R.id.info_address_submit_btn).performClick();
        AppHost.runFor(20);
    }

    /** Waits for the result panel and gives its text. */
    static String result(MCheck c) {
        AppHost.waitFor("the result panel", () -> shown(c, R.id.queryerror));
        return ((TextView) c.findViewById(R.id.queryerror)).getText().toString();
    }

    static void titleButton(MCheck c) {
        HostedTest.leftButton(c).performClick();
        AppHost.runFor(20);
    }

    static boolean formShown(MCheck c) {
        // True when the code field is on screen and down_infoll is GONE.
        return shown(c, R.id.tax_edtcode) && c.findViewById(R.id.down_infoll).getVisibility() == View.GONE;
    }

    /** Sends the app's plain HTTP requests through a proxy at this port (null: directly again). */
    static void proxy(Integer port) {
        if (port == null) {
            // Clearing both properties lets later tests connect directly again.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        } else {
            // Only the http.* properties are set, so HTTPS traffic does not go through this proxy.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    /** A port nothing listens on. */
    static int closedPort() throws Exception {
        // Port 0 lets the OS choose a free port. The socket is closed when the try block exits, so
        // nothing listens on the returned port afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
