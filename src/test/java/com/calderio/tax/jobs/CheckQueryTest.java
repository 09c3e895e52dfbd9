/*
 * Covers the query side of MCheck: submitting the form, the result panel, the answer codes and
 * their messages, field checks, unreachable or silent servers, and a province with its own lookup
 * by code and number. A test opens the form, picks a province, types fields and submits; result(c)
 * then reads the panel, and back returns to the form for the next case. Network failures come from
 * pointing CheckSteps.proxy at a closed port or at a local socket that accepts and never answers;
 * tearDown resets the proxy.
 */
package com.calderio.tax.jobs;

import static com.calderio.tax.jobs.CheckSteps.error;
import static com.calderio.tax.jobs.CheckSteps.field;
import static com.calderio.tax.jobs.CheckSteps.result;
import static com.calderio.tax.jobs.CheckSteps.shown;
import static com.calderio.tax.jobs.CheckSteps.submit;
import static com.calderio.tax.jobs.CheckSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.KeyEvent;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MCheck;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckQueryTest extends HostedTest {

    @After
    public void tearDown() {
        CheckSteps.proxy(null);
    }

    static void back(MCheck c) {
        // With the result panel up, back returns to the form instead of finishing, which the
        // assertion checks.
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.runFor(20);
        assertTrue(CheckSteps.formShown(c));
    }

    static void toast(String text) {
        // Polls until the latest toast has exactly this text.
        AppHost.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void queryShowsTheInvoiceInTheResultPanelAndBackReturnsToTheForm() {
        MCheck c = CheckSteps.open();
        CheckSteps.province(c, "北京");
        type(c, R.id.tax_edtcode, "111001900222");
        type(c, R.id.tax_edtnum, "30000003");
        type(c, R.id.tax_edtmoney, "730.20");
        submit(c);
        // Submitting first shows a progress dialog with the querying message.
        assertEquals("查询中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        String text = result(c);
        for (String part : new String[]{"正常发票", "发票号码：30000003", "北京示例服务有限公司", "开票金额：730.20"}) {
            assertTrue(text, text.contains(part));
        }
        // While the result shows, the form is hidden and the progress dialog is closed.
        assertFalse(shown(c, R.id.tax_edtcode));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // From the result, the title button returns to the form with the typed fields kept, and
        // does not finish the activity.
        CheckSteps.titleButton(c);
        assertTrue(CheckSteps.formShown(c));
        assertFalse(c.isFinishing());
        assertEquals("30000003", field(c, R.id.tax_edtnum).getText().toString());
    }

    @Test
    public void answerCodesShowTheirMessagesAndAWrongCaptchaGetsAFreshOne() {
        MCheck c = CheckSteps.open();
        CheckSteps.province(c, "江苏");
        type(c, R.id.tax_edtcode, "132011234567");
        type(c, R.id.tax_edtnum, "12345678");
        type(c, R.id.tax_edtnsrsbh, "320100000000001");
        CheckSteps.captchaAfter(c, null);
        // Types a captcha that does not match the one loaded.
        type(c, R.id.etd_yzm, "abcd");
        submit(c);
        assertEquals("验证码错误!", result(c));
        // The picture shown is kept, so a renewed captcha can be told apart after back.
        Object picture = CheckSteps.captchaPicture(c);
        back(c);
        // Going back after a wrong captcha clears the captcha field.
        assertEquals("", field(c, R.id.etd_yzm).getText().toString());
        // Types the text of the renewed captcha, so this submission gets past the captcha check.
        type(c, R.id.etd_yzm, CheckSteps.captchaAfter(c, picture));
        submit(c);
        String text = result(c);
        assertTrue(text, text.startsWith("查无此票") && text.contains("请核对发票代码和发票号码是否正确"));
        back(c);

        // 江苏 地税 (password and date rows): the stand-in's busy area 00 answers 1, its closed area 02 answers 5
        type(c, R.id.tax_edtcode, "232001234567");
        type(c, R.id.etx_fpmm, "123");
        type(c, R.id.etx_kprq, "2023-01-01");
        submit(c);
        // Answer code 1 maps to the busy-server message and code 5 to the maintenance message.
        assertEquals("税局服务器繁忙或连接失败！", result(c));
        back(c);
        type(c, R.id.tax_edtcode, "232021234567");
        submit(c);
        assertEquals("该地区发票查询系统维护中，请稍后再试", result(c));
    }

    @Test
    public void fieldChecksMarkEachWrongFieldAndNothingIsSent() {
        MCheck c = CheckSteps.open();
        CheckSteps.province(c, "江苏");
        type(c, R.id.tax_edtcode, "13201");
        submit(c);
        // One submit marks every wrong field at once, each with its own message.
        assertEquals("发票代码必须是10位或12位!", error(c, R.id.tax_edtcode));
        assertEquals("发票号码必须为8位!", error(c, R.id.tax_edtnum));

        type(c, R.id.tax_edtcode, "132011234567"); // nsrsbh and captcha rows
        type(c, R.id.tax_edtnum, "1234567");
        type(c, R.id.tax_edtnsrsbh, "32010000000000");
        type(c, R.id.etd_yzm, "123");
        submit(c);
        assertNull(error(c, R.id.tax_edtcode));
        // Fourteen digits fall short of the fifteen-to-twenty range, and a three-character captcha
        // counts as missing.
        assertEquals("纳税人识别号为15~20位!", error(c, R.id.tax_edtnsrsbh));
        assertEquals("请输入验证码!", error(c, R.id.etd_yzm));

        type(c, R.id.tax_edtcode, "3202123456"); // 无锡: amount and unit rows
        submit(c);
        assertEquals("请输入开票金额！", error(c, R.id.tax_edtmoney));
        assertEquals("请输入开票单位！", error(c, R.id.etd_kpdw));

        type(c, R.id.tax_edtcode, "232011234567"); // 江苏 地税: password and date rows
        type(c, R.id.etx_fpmm, "12");
        submit(c);
        // Two password characters count as incomplete, and an empty date is reported.
        assertEquals("请输入完整密码!", error(c, R.id.etx_fpmm));
        assertEquals("请输入开票日期！", error(c, R.id.etx_kprq));

        // every field right, but the code belongs to no known region
        type(c, R.id.tax_edtcode, "199001234567");
        type(c, R.id.tax_edtnum, "12345678");
        type(c, R.id.etx_fpmm, "123");
        type(c, R.id.etx_kprq, "2023-01-01");
        submit(c);
        AppHost.runFor(300);
        // With no region for the code, no dialog is opened and the form stays, so nothing is sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(CheckSteps.formShown(c));
    }

    @Test
    public void noAnswerAndTimeoutAreToldAndTheCaptchaIsRenewed() throws Exception {
        MCheck c = CheckSteps.open();
        CheckSteps.province(c, "北京");
        type(c, R.id.tax_edtcode, "211051234567"); // 北京 地税: captcha and date rows
        type(c, R.id.tax_edtnum, "12345678");
        type(c, R.id.etx_kprq, "2023-01-01");
        CheckSteps.captchaAfter(c, null);
        type(c, R.id.etd_yzm, "1234");

        CheckSteps.proxy(CheckSteps.closedPort());
        submit(c);
        // A closed port must end in the query-failed toast.
        toast("查询失败，请重新查询！");

        // Port 0 picks a free local port; the ten-second accept timeout makes the test fail
        // instead of hanging if the app never connects.
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(10000);
            CheckSteps.proxy(silent.getLocalPort());
            submit(c);
            try (Socket s = silent.accept()) {
                // Once the app is connected, the proxy is cleared so that the captcha reload after
                // the timeout can reach the service.
                CheckSteps.proxy(null);
                Object picture = CheckSteps.captchaPicture(c);
                AppHost.runFor(25000); // the app waits 30 s for an answer
                assertEquals("连接服务器或查询超时！", result(c));
                // After the timeout a new captcha must load in place of the old picture.
                CheckSteps.captchaAfter(c, picture);
            }
        }
    }

    @Test
    public void anhuiInvoicesAreLookedUpByCodeAndNumber() {
        MCheck c = CheckSteps.open();
        CheckSteps.province(c, "安徽");
        type(c, R.id.tax_edtcode, "134011922001");
        type(c, R.id.tax_edtnum, "00123456");
        submit(c);
        // The full result lists each field with its label, separated by blank lines.
        assertEquals("发票代码：134011922001\n\n发票号码：00123456\n\n纳税人识别号：340104000000001\n\n纳税人名称：合肥示例商贸有限公司"
                + "\n\n开票日期：2023-05-06\n\n开票金额：1200.00\n\n发票状态：正常发票", result(c));
        back(c);
        type(c, R.id.tax_edtnum, "00123457");
        submit(c);
        // The next number's invoice must be reported as void.
        assertTrue(result(c).endsWith("发票状态：作废发票"));
        back(c);
        type(c, R.id.tax_edtnum, "99999999");
        submit(c);
        // An unknown number brings the lookup-failed toast and keeps the form showing.
        toast("查询发票信息失败！");
        assertTrue(CheckSteps.formShown(c));
    }
}
