package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MChangePwd;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MLogin;
import com.calderio.tax.info.modules.MRegist;
import com.calderio.tax.info.modules.MRetrievePwd;
import com.calderio.tax.service.ImWebSocketService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs: register, retrieve-password screen, change password. */
public class AccountTest extends HostedTest {

    private static String submit(MRegist regist, String name, String nick, String pwd, String repwd, String mail) {
        LoginSteps.type(regist, R.id.edt_username, name);
        LoginSteps.type(regist, R.id.edt_usernick, nick);
        LoginSteps.type(regist, R.id.edt_pwd, pwd);
        LoginSteps.type(regist, R.id.edt_rpwd, repwd);
        LoginSteps.type(regist, R.id.edt_email, mail);
        // Clearing old toasts first makes the wait below stop only on this click's answer; a toast
        // left from the previous call would satisfy it at once.
        ShadowToast.reset();
        regist.findViewById(R.id.tax_btn_regist).performClick();
        AppHost.waitFor("an answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerChecksFieldsInOrderThenTheServerAnswersAndTheNewAccountLogsIn() {
        MLogin login = AppHost.launch(MLogin.class, new Intent());
        login.findViewById(R.id.tax_btn_regist).performClick();
        MRegist regist = AppHost.follow(MRegist.class);
        // The name is unique per run so the successful registration never meets an existing
        // account. nanoTime modulo 10^9 in base 36 has at most six digits: 123456789 gives
        // "21i3v9", so the name would be "j8n21i3v9".
        String name = "j8n" + Long.toString(System.nanoTime() % 1_000_000_000L, 36);

        assertEquals("用户名不能为空!", submit(regist, "", "", "", "", ""));
        assertEquals("昵称不能为空!", submit(regist, name, "", "", "", ""));
        assertEquals("密码不能为空!", submit(regist, name, "新人", "", "", ""));
        assertEquals("确认密码不能为空!", submit(regist, name, "新人", "abc123", "", ""));
        assertEquals("密码不一致!", submit(regist, name, "新人", "abc123", "abc124", ""));
        assertEquals("邮箱名不能为空!", submit(regist, name, "新人", "abc123", "abc123", ""));
        assertEquals("邮箱格式不正确!", submit(regist, name, "新人", "abc123", "abc123", "new.example.org"));
        assertEquals("注册成功", submit(regist, name, "新人", "abc123", "abc123", "new.one@mail.ex-ample.org"));
        assertEquals("", ((EditText) regist.findViewById(R.id.edt_username)).getText().toString());
        // Registering the same name again, with another nickname, password and mail, is refused by
        // the server rather than by a local check.
        assertEquals("该用户名已被注册", submit(regist, name, "又一个", "x1", "x1", "new@example.org"));
        leftButton(regist).performClick();
        assertTrue(regist.isFinishing());

        MHome home = AppHost.login(name, "abc123");
        assertTrue(home.findViewById(R.id.fragment_container).isShown());
        assertEquals(name, AppConfig.currentUserAccount);
    }

    @Test
    public void retrievePasswordScreenOpensAndCloses() {
        MLogin login = AppHost.launch(MLogin.class, new Intent());
        login.findViewById(R.id.tax_btn_retrievepwd).performClick();
        MRetrievePwd retrieve = AppHost.follow(MRetrievePwd.class);
        assertTrue(AppHost.visibleTexts(retrieve).contains("找回密码"));
        // The screen's own button starts no other screen; the check reads the application's next
        // started activity.
        retrieve.findViewById(R.id.tax_btn_retrievepwd).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        leftButton(retrieve).performClick();
        assertTrue(retrieve.isFinishing());
    }

    private static String change(MChangePwd screen, String old, String pwd, String confirm) {
        LoginSteps.type(screen, R.id.tax_changepwd_edt_oldpwd, old);
        LoginSteps.type(screen, R.id.tax_changepwd_edt_newpwd, pwd);
        LoginSteps.type(screen, R.id.tax_changepwd_edt_confirmpwd, confirm);
        screen.findViewById(R.id.tax_changepwd_btn_submit).performClick();
        // Local checks answer with a dialog, while the server's answer comes later as a toast,
        // which is why later calls ignore this return value.
        return LoginSteps.dialogMessage();
    }

    @Test
    public void changePasswordChecksLocallyThenOnTheServerAndTheNextLoginNeedsTheNewOne() throws Exception {
        String user = Peer.newUser("j8p").name;
        MHome home = AppHost.login(user, "123456");
        LoginSteps.settingsTab(home);
        home.findViewById(R.id.tax_info_shezhi_changepwd).performClick();
        MChangePwd screen = AppHost.follow(MChangePwd.class);

        assertEquals("原密码不能为空！", change(screen, "", "654321", "654321"));
        assertEquals("原密码不正确！", change(screen, "111111", "654321", "654321"));
        assertEquals("新密码不能为空！", change(screen, "123456", "", ""));
        assertEquals("新密码不能与旧密码相同！", change(screen, "123456", "123456", "123456"));
        assertEquals("新密码确认不能为空！", change(screen, "123456", "654321", ""));
        assertEquals("两次密码输入不一致！", change(screen, "123456", "654321", "654320"));
        // These values pass every local check, so the network error message is the only one left
        // to show.
        LoginSteps.network(false);
        assertEquals("网络异常，请检查网络是否畅通后再试！", change(screen, "123456", "654321", "654321"));
        LoginSteps.network(true);

        // the password was changed on another device: the server refuses the old one
        Peer.im("changepwd.do", "userid", AppConfig.currentUserId, "oldpwd", Peer.md5("123456"), "newpwd", Peer.md5("000000"));
        // The stored password still reads 123456, so the local old-password check passes and the
        // request goes on to the server, which now holds another password.
        change(screen, "123456", "654321", "654321");
        AppHost.waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the stored password at its old value; the next Peer call puts the
        // server's password back so that the change can succeed.
        assertEquals("123456", AppConfig.currentUserPassword);
        Peer.im("changepwd.do", "userid", AppConfig.currentUserId, "oldpwd", Peer.md5("000000"), "newpwd", Peer.md5("123456"));

        change(screen, "123456", "654321", "654321");
        AppHost.waitFor("the change", () -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) screen.findViewById(R.id.tax_changepwd_edt_oldpwd)).getText().toString());
        assertEquals("654321", AppConfig.currentUserPassword);
        leftButton(screen).performClick();
        assertTrue(screen.isFinishing());

        // Ending and beginning the host gives a fresh login screen, where the old password must
        // now be refused and only the new one logs in.
        AppHost.end();
        AppHost.begin();
        MLogin login = AppHost.launch(MLogin.class, new Intent());
        LoginSteps.type(login, R.id.tax_edt_username, user);
        LoginSteps.type(login, R.id.tax_edt_password, "123456");
        login.findViewById(R.id.tax_btn_login).performClick();
        AppHost.startService(ImWebSocketService.class);
        AppHost.waitFor("the refusal", () -> "账号或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.end();
        AppHost.begin();
        AppHost.login(user, "654321");
    }
}
