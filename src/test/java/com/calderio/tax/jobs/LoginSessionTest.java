/*
 * Covers session jobs on the home screen: the upgrade check and download, logging out, the exit
 * prompt on Back, and the notice shown when the same account logs in on another client. Each test
 * logs in a freshly made user. It watches the app through dialog texts, started and stopped
 * components, preference flags and a second Peer connection. The version the server offers is set
 * through a system property that tearDown clears, so later tests see the default offer.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MLogin;
import com.calderio.tax.service.ImWebSocketService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs: check for upgrade, log out, exit, offline notice. */
public class LoginSessionTest extends HostedTest {

    private static final String UPDATE = "https://im.example:9080/IM/ads/getPhoneHome.do";

    @After
    public void tearDown() {
        System.clearProperty("standin.version");
    }

    /**
     * Clicks a button of the latest alert dialog, then lets 50 ms run so the click's effects
     * happen before the next assertion.
     */
    private static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.runFor(50);
    }

    @Test
    public void upgradeCheckOffersTheNewerVersionAndDownloadsItOrSaysTheAppIsUpToDate() throws Exception {
        // maxVersion 1, midVersion 1 and minVersion 0 make the offer read v1.1.0, and the text of
        // desc, without its tags, follows after a comma.
        System.setProperty("standin.version",
                "{\"maxVersion\":1,\"midVersion\":1,\"minVersion\":0,\"url\":\"" + UPDATE + "\",\"desc\":\"<p>修复问题</p>\"}");
        // Storage must be mounted for the download to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MHome home = AppHost.login(Peer.newUser("j8u").name, "123456");
        // the silent check at the home screen finds the newer version
        AppHost.waitFor("the update offer", () -> "已有更新版v1.1.0，修复问题".equals(LoginSteps.dialogMessage()));
        tap(DialogInterface.BUTTON_POSITIVE);
        Application app = RuntimeEnvironment.getApplication();
        AppHost.waitFor("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        // The download is saved on external storage under the last path segment of the URL.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "getPhoneHome.do"), file);
        try (InputStream in = new URL(UPDATE).openStream()) {
            // The saved bytes are compared with a fresh fetch of the same URL.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }

        // settings → 检查更新 against the version the server offers now
        System.clearProperty("standin.version");
        LoginSteps.settingsTab(home);
        home.findViewById(R.id.tax_info_shezhi_upgrade_tv).performClick();
        AppHost.waitFor("the answer", () -> "您当前为最新版本，不需要升级！".equals(LoginSteps.dialogMessage()));
    }

    @Test
    public void logoutReachesTheServerStopsTheServiceShowsLoginAndTheAccountIsRemembered() throws Exception {
        String user = Peer.newUser("j8o").name;
        MHome home = AppHost.login(user, "123456");
        // The id is read now, while logged in, so the watcher can still check it after logout.
        long id = AppConfig.currentUserId;
        ImWebSocketService service = LoginSteps.service();
        Application app = RuntimeEnvironment.getApplication();
        try (Peer watcher = new Peer()) {
            assertTrue(watcher.online(id));
            LoginSteps.settingsTab(home);
            home.findViewById(R.id.tax_info_shezhi_exit_btn).performClick();
            assertEquals("是否确定退出当前账号？", LoginSteps.dialogMessage());
            tap(DialogInterface.BUTTON_POSITIVE);
            AppHost.waitFor("the loginout", () -> !watcher.online(id)); // the link itself is still open
            // Logout must stop the IM service.
            assertEquals(ImWebSocketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            // The stop is only recorded, so the service is destroyed by hand; the heartbeat must
            // then drop to zero.
            AppHost.destroy(service);
            AppHost.waitFor("the heartbeat to stop", () -> LoginSteps.heartbeats() == 0);
            assertFalse(((ImApp) app).getPushMsgPrefs().isLoggedIn());
            assertTrue(home.isFinishing());
            MLogin login = AppHost.follow(MLogin.class);
            // The login screen is prefilled with the user who just logged out.
            assertEquals(user, ((EditText) login.findViewById(R.id.tax_edt_username)).getText().toString());
        }

        // the next start of the app offers the account again
        AppHost.begin();
        MLogin next = AppHost.launch(MLogin.class, new Intent());
        assertEquals(user, ((EditText) next.findViewById(R.id.tax_edt_username)).getText().toString());
        assertEquals("123456", ((EditText) next.findViewById(R.id.tax_edt_password)).getText().toString());
    }

    @Test
    public void backOnHomeAsksBeforeExitingAndCancelKeepsTheSession() throws Exception {
        MHome home = AppHost.login(Peer.newUser("j8e").name, "123456");
        // true means the home screen consumed Back instead of closing.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出程序？", LoginSteps.dialogMessage());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // 确定 ends the process (System.exit), which a test JVM cannot survive; 取消 keeps everything
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        // After cancelling, the IM connection is still up.
        assertTrue(LoginSteps.service().connection.isConnected());
    }

    @Test
    public void secondLoginElsewhereShowsTheOfflineNoticeReloginTakesTheAccountBackExitLogsOut() throws Exception {
        String user = Peer.newUser("j8x").name;
        MHome home = AppHost.login(user, "123456");
        long id = AppConfig.currentUserId;
        // A second login of the same account elsewhere triggers the offline notice.
        try (Peer other = Peer.login(user, "123456")) {
            AppHost.waitFor("the offline notice", () -> LoginSteps.dialogMessage() != null
                    && LoginSteps.dialogMessage().endsWith("在另一台手机登陆。如非本人操作。则密码可能泄露，建议你修改密码。"));
            // The notice marks the app as logged out before any choice is made.
            assertFalse(AppConfig.loggedIn);
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("重新登陆", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            tap(DialogInterface.BUTTON_NEGATIVE);
            // Relogging in from the notice makes the other client receive a login frame with
            // result "exist".
            assertEquals("exist", other.next("login").get("result").getAsString());
            AppHost.waitFor("the login", () -> AppConfig.loggedIn);
            // After relogin there is one heartbeat, not two.
            assertEquals(1, LoginSteps.heartbeats());

            // The other client logs in again, which brings a second, different notice.
            assertEquals("success", other.loginResult(user, "123456"));
            AppHost.waitFor("the second notice", () -> ShadowAlertDialog.getLatestAlertDialog() != notice);
            assertEquals("退出", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // Choosing 退出 opens the login screen and clears the logged-in flag, while the other
            // client stays online.
            tap(DialogInterface.BUTTON_POSITIVE);
            AppHost.follow(MLogin.class);
            assertFalse(((ImApp) RuntimeEnvironment.getApplication()).getPushMsgPrefs().isLoggedIn());
            assertTrue(other.online(id));
        }
    }
}
