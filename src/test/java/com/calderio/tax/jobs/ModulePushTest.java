/*
 * Tests of server push notices. The helper registers a fresh user, has the IM server push each
 * notice and logs the user in after the first one. It then waits for each notification's ticker
 * text and opens the push list from the app grid of the home screen. The tests check three things:
 * the list keeps one row per title with the latest content, an empty list shows its empty text,
 * and a notice with a link opens in a WebView. In that WebView, JavaScript alerts and confirms
 * become dialogs and other links leave as intents.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MPopMsg;
import com.calderio.tax.info.modules.MRecommend;

import app.network.TimeFormatter;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;

import standin.StandIns;

public class ModulePushTest extends HostedTest {

    /** Has the server push the notices to a fresh user (the first while it is off line, the rest after it logs in),
     * waits for each notification and opens the push list from the app grid. */
    static MPopMsg pushesThenList(String[]... notices) throws Exception {
        Peer me = Peer.newUser("j12", "推送");
        assertNotNull("the IM stand-in runs in this class loader", StandIns.im());
        MHome home = null;
        for (int i = 0; i < notices.length; i++) {
            String[] n = notices[i];
            // Each notice is title, content and link, in that order. The first one is pushed
            // before any login, so the user receives it while offline.
            StandIns.im().pushNotice(me.id, n[0], n[1], n[2]);
            // Logs in only on the first pass. h is an effectively final copy for the lambda, since
            // home is reassigned.
            MHome h = home = i == 0 ? AppHost.login(me.name, "123456") : home;
            AppHost.waitFor("the notice " + n[1], () -> {
                // Only notification 0 is read, so the wait passes once the newest notice is the
                // one shown under that id. Its ticker text is title:content, for example
                // 办税提醒:本月申报期截止.
                Notification note = shadowOf((NotificationManager) h.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getNotification(0);
                return note != null && (n[0] + ":" + n[1]).equals(String.valueOf(note.tickerText));
            });
        }
        // With no notices the loop never logged in, so the login happens here.
        home = home == null ? AppHost.login(me.name, "123456") : home;
        // Tapping cell 7 of the grid gives the intent that is launched as MPopMsg.
        return AppHost.launch(MPopMsg.class, HomeAppGridTest.tap(HomeAppGridTest.grid(home), 7));
    }

    @Test
    public void pushedMessageIsStoredNotifiedListedAndRead() throws Exception {
        // Two notices share a title. The list shows one row per title with the later content, and
        // the row of the offline notice comes first.
        MPopMsg pop = pushesThenList(new String[]{"欢迎", "离线时的通知", ""}, new String[]{"办税提醒", "本月申报期截止", ""},
                new String[]{"办税提醒", "申报期延至20日", ""});
        ListView list = (ListView) pop.findViewById(R.id.lvinfo);
        assertEquals(List.of("欢迎", "办税提醒"), HomeRecentTest.column(list, R.id.popmsg_title));
        assertEquals(List.of("离线时的通知", "申报期延至20日"), HomeRecentTest.column(list, R.id.popmsg_content));
        assertTrue(AppHost.visibleTexts(pop).contains("推送消息"));

        // Row 1 is the row of the shared title, which holds the later content.
        list.performItemClick(list.getChildAt(1), 1, 1);
        MRecommend detail = AppHost.follow(MRecommend.class);
        assertEquals("办税提醒", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("申报期延至20日", ((TextView) detail.findViewById(R.id.tv_conn)).getText().toString());
        // The time shown is the TimeFormatter label for now, since the notice was pushed moments
        // before.
        assertEquals(TimeFormatter.formatDateLabel(System.currentTimeMillis()),
                ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        // A notice with an empty link shows as text in sv_info, and the web view is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.tax_info_webview).getVisibility());
        assertTrue(detail.findViewById(R.id.sv_info).isShown());
    }

    @Test
    public void noPushesShowTheEmptyText() throws Exception {
        // With no arguments nothing is pushed, so the helper logs in by itself; 60 ms let the
        // empty list settle.
        MPopMsg pop = pushesThenList();
        AppHost.runFor(60);
        assertEquals(0, ((ListView) pop.findViewById(R.id.lvinfo)).getCount());
        assertTrue(pop.findViewById(R.id.empty).isShown());
        assertEquals("暂无消息", ((TextView) pop.findViewById(R.id.empty)).getText().toString());
    }

    @Test
    public void linkMessageLoadsInTheWebViewWithDialogsAndOutsideLinks() throws Exception {
        String url = "https://127.0.0.1:9966/m/tax";
        MPopMsg pop = pushesThenList(new String[]{"政策解读", "详见网页", url});
        ListView list = (ListView) pop.findViewById(R.id.lvinfo);
        HomeRecentTest.column(list, R.id.popmsg_title);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MRecommend detail = AppHost.follow(MRecommend.class);
        WebView web = (WebView) detail.findViewById(R.id.tax_info_webview);
        View bar = detail.findViewById(R.id.tax_info_webprogress);
        // A notice with a link loads that link directly, and the text view is hidden.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.sv_info).getVisibility());
        assertTrue(web.isShown() && bar.isShown());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Progress 100 hides the progress bar.
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // A one-element holder that the JsResult callbacks write into, since a lambda cannot
        // assign a local variable.
        Boolean[] answer = new Boolean[1];
        chrome.onJsAlert(web, url, "已保存", new JsResult(r -> answer[0] = r.getResult()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示对话框", shadowOf(alert).getTitle().toString());
        // The positive button of the alert dialog must confirm the result, and the callback sets
        // answer to true.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runFor(20);
        assertTrue(answer[0]);
        JsResult confirm = new JsResult(r -> answer[0] = false);
        chrome.onJsConfirm(web, url, "确定提交？", confirm);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("带选择的对话框", shadowOf(alert).getTitle().toString());
        // The neutral button of the confirm dialog must cancel the result, which the shadow
        // records.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.runFor(20);
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());

        // A tel link starts an ACTION_CALL intent instead of loading in the view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:12366");
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertTrue(call.getDataString().endsWith("12366"));
        // Another web link is handed to ACTION_VIEW, and the view keeps the notice's page as its
        // last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://127.0.0.1:9966/m/risk");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://127.0.0.1:9966/m/risk", view.getDataString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
