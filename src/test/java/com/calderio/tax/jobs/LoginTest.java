/*
 * End-to-end tests of starting the app and logging in, run against the local IM server through
 * AppHost, which hosts activities and services and drives the main loop. The first test launches
 * the splash screen twice. It checks that the shortcut broadcast goes out once and that the advert
 * image is stored in the database and reused, and LauncherWithShortcut answers the launcher query
 * on the second start. The other tests type into the login screen and use Peer as a second device
 * to leave offline messages or to watch presence. They drive the IM service through dropped links
 * and a restart that has no login extra.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MBaseModule;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MLogin;
import com.calderio.tax.main.CStockHome;
import com.calderio.tax.service.ImWebSocketService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs: start (splash, advert, shortcut), log in, reconnect. */
public class LoginTest extends HostedTest {

    /** A launcher that already holds the app's shortcut. */
    public static final class LauncherWithShortcut extends ContentProvider {
        /**
         * Only query matters here. The other members report success or that nothing changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        /**
         * Answers every query with one row: the first selection argument and the icon resource, in
         * the caller's projection order. The projection must therefore have two columns and args
         * at least one element, or addRow or args[0] throws.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{args[0], R.drawable.icon});
            return c;
        }
    }

    /**
     * Starts the splash activity the way the home-screen launcher does, with MAIN and LAUNCHER.
     */
    private static CStockHome launch() {
        return AppHost.launch(CStockHome.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Collects every broadcast so far that has the launcher's install-shortcut action. The list
     * grows across both starts of a test, which is why the second start still expects exactly one.
     */
    private static List<Intent> shortcutRequests(Application app) {
        List<Intent> list = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    @Test
    public void startShowsSplashKeepsAdvertAsBlobInstallsShortcutOnceThenOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.firstUse = false; // an earlier start showed the help pages and stored the settings
        MBaseModule.saveSettings(app);
        // Starts a fresh AppHost run for this launch; the test calls it again before the second
        // start.
        AppHost.begin();

        CStockHome splash = launch();
        assertTrue(splash.findViewById(R.id.tax_img).isShown());
        // No activity has started while the splash is up; the login screen follows only after
        // main-loop time has run.
        assertNull(shadowOf(app).peekNextStartedActivity());
        List<Intent> shortcuts = shortcutRequests(app);
        assertEquals(1, shortcuts.size());
        assertEquals(app.getString(R.string.app_name), shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(CStockHome.class.getName(), target.getComponent().getClassName());
        // Waits until the advert image is stored in the app database under the key adimgdata,
        // where the second start reads it.
        AppHost.waitFor("the advert kept as a blob", () -> ((ImApp) app).getDbHelper().loadImage("adimgdata") != null);
        // Runs 2500 ms of main-loop time; follow then requires the next started activity to be
        // MLogin.
        AppHost.runFor(2500);
        AppHost.follow(MLogin.class);

        // next start: the launcher holds the shortcut now, the advert comes from the blob, sized to the screen
        Robolectric.buildContentProvider(LauncherWithShortcut.class).create("com.android.launcher2.settings");
        AppHost.begin();
        CStockHome again = launch();
        assertEquals(1, shortcutRequests(app).size());
        // The advert decoded from the stored blob must match the screen size; for example, a 480
        // by 800 screen gives a 480 by 800 bitmap.
        assertEquals(again.getScreenWidth(), again.cachedBitmap.getWidth());
        assertEquals(again.getScreenHeight(), again.cachedBitmap.getHeight());
        AppHost.runFor(2500);
        AppHost.follow(MLogin.class);
    }

    /**
     * Fills both fields, taps login and runs 100 ms, then returns the latest dialog's message or
     * null. Dialogs are not cleared between calls, so each check expects a message different from
     * the one before.
     */
    private static String tapLogin(MLogin login, String account, String password) {
        LoginSteps.type(login, R.id.tax_edt_username, account);
        LoginSteps.type(login, R.id.tax_edt_password, password);
        login.findViewById(R.id.tax_btn_login).performClick();
        AppHost.runFor(100);
        return LoginSteps.dialogMessage();
    }

    @Test
    public void loginChecksEachInputBeforeAnythingIsSent() {
        MLogin login = AppHost.launch(MLogin.class, new Intent());
        // The checks run in order: empty account, account shorter than four characters (abc has
        // three), then empty password. Each call stops at the first failure, and abcd, with four
        // characters, passes the length check.
        assertEquals("用户账号不能为空，请重新输入！", tapLogin(login, "", "123456"));
        assertEquals("用户账号长度不正确，长度不能小于4位，请重新输入！", tapLogin(login, "abc", "123456"));
        assertEquals("用户密码不能为空，请重新输入！", tapLogin(login, "abcd", ""));
        // With valid input but no network, the refusal comes as a toast, no IM service is started
        // and the login screen stays open.
        LoginSteps.network(false);
        tapLogin(login, "abcd", "123456");
        assertEquals("网络异常，请检查网络是否畅通后再试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginStoresWhatTheServerSyncsAndOpensHomeWrongPasswordIsRefused() throws Exception {
        // a message for zhangsan waits on the server while no device of zhangsan is online
        Peer.login("zhangsan", "123456").closeBlocking();
        String sender = Peer.newUser("j8s").name;
        try (Peer peer = Peer.login(sender, "123456")) {
            // toid 1 is zhangsan's id, as the currentUserId check at the end confirms.
            peer.send("type", "talk", "fromid", 0, "toid", 1, "talkmsg", "离线时的留言", "res", "phone",
                    "msgType", 0);
            // online(1) sends a heartbeat and waits for its answer on the same link, so the talk
            // frame sent before it has reached the server before the link closes.
            peer.online(1);
        }

        MLogin login = AppHost.launch(MLogin.class, new Intent());
        LoginSteps.type(login, R.id.tax_edt_username, "zhangsan");
        LoginSteps.type(login, R.id.tax_edt_password, "654321");
        login.findViewById(R.id.tax_btn_login).performClick();
        // Creates and runs the service the click asked for, since Robolectric does not run started
        // services by itself.
        ImWebSocketService service = AppHost.startService(ImWebSocketService.class);
        // A wrong password ends in a toast, not a finished screen, and the same service stays for
        // the second try.
        AppHost.waitFor("the refusal", () -> "账号或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        LoginSteps.type(login, R.id.tax_edt_password, "123456");
        login.findViewById(R.id.tax_btn_login).performClick();
        // Android hands the new start to the running service
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
        // The login screen finishing is the sign that the login succeeded.
        AppHost.waitFor("the login", () -> login.isFinishing());
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        // follow takes the next started activity, which must be MHome.
        MHome home = AppHost.follow(MHome.class);
        assertTrue(home.findViewById(R.id.fragment_container).isShown());

        ImApp app = ImApp.getInstance();
        List<String> names = new ArrayList<>();
        for (Friends f : app.getFriends()) {
            names.add(f.getNick());
        }
        // containsAll leaves room for other friends, while the categories below must match exactly
        // and in order.
        assertTrue(names.containsAll(List.of("李四", "王五")));
        List<String> categories = new ArrayList<>();
        for (Object o : app.getFriendGroups()) {
            categories.add(((Friends) o).getNick());
        }
        assertEquals(List.of("我的好友", "同事"), categories);
        assertEquals("税务交流群", ((Groups) app.getChatGroups().get(0)).getNick()); // class 101
        boolean kept = false;
        // Scans what the database returns from loadSpeaks(1L); one entry must carry the offline
        // message synced at login.
        for (Object o : app.getDbHelper().loadSpeaks(1L)) {
            kept |= "离线时的留言".equals(((Speaking) o).getMessage());
        }
        assertTrue(kept);
        assertEquals(Long.valueOf(1), AppConfig.currentUserId);
    }

    @Test
    public void droppedLinkReconnectsAndLogsInAgainAlsoAfterARestartWithoutTheExtra() throws Exception {
        // A fresh user, so no device from another test is logged in as it.
        String user = Peer.newUser("j8r").name;
        AppHost.login(user, "123456");
        ImWebSocketService service = LoginSteps.service();
        long id = AppConfig.currentUserId;
        // watcher is a second link that never logs in and only asks the server whether id is
        // online.
        try (Peer watcher = new Peer()) {
            assertTrue(watcher.online(id));
            // the network goes away and takes the link with it
            LoginSteps.network(false);
            // The link drops while the network is off, so the service cannot reconnect at once.
            service.connection.disconnect();
            AppHost.waitFor("the link to drop", () -> !service.connection.isConnected() && !watcher.online(id));
            // 7000 ms of app time pass with no network; the service must log in again only after
            // the network returns.
            AppHost.runFor(7000);
            LoginSteps.network(true);
            AppHost.waitFor("the service to log in again", () -> service.connection.isConnected() && watcher.online(id));

            // a short drop, the network up: the next heartbeat reopens the link without a login, the heart after resumes
            long beat = Peer.user(id).get("lastActionTime").getAsLong();
            AppHost.waitFor("a heartbeat", () -> Peer.user(id).get("lastActionTime").getAsLong() != beat);
            AppHost.runFor(7000);
            service.connection.disconnect();
            AppHost.waitFor("the link to drop", () -> !service.connection.isConnected() && !watcher.online(id));
            // The reopened link and the resumed session are awaited separately, because the
            // watcher sees the user online only after the heart that follows.
            AppHost.waitFor("the link to reopen", () -> service.connection.isConnected());
            AppHost.waitFor("the session to resume", () -> watcher.online(id));

            // the process ends; the service is started again without the login extra, as its receiver does
            AppHost.end();
            AppHost.waitFor("the link to close", () -> !watcher.online(id));
            AppHost.begin();
            // This start carries an intent with no extras. AppHost.startService then runs the
            // service, which must log in from what it stored earlier.
            RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), ImWebSocketService.class));
            AppHost.startService(ImWebSocketService.class);
            AppHost.waitFor("the login from the stored message", () -> watcher.online(id));
            // currentUserId stays null until the login answer arrives, and then it must equal the
            // earlier id.
            AppHost.waitFor("the login answer", () -> AppConfig.currentUserId != null);
            assertEquals(id, (long) AppConfig.currentUserId);
            long login = Peer.user(id).get("lastActionTime").getAsLong();
            // A heartbeat after the login shows the heartbeat runs again in the restarted service.
            AppHost.waitFor("a heartbeat", () -> Peer.user(id).get("lastActionTime").getAsLong() != login);
        }
    }
}
