/*
 * Tests the 应用 tab's grid of eight module cells. It checks which activity each tap starts, taken
 * from the application's started-activity queue, that no cell opens without a network, and that a
 * web module signs in, so its cookie serves the module page and the next module sees the same
 * cookie. grid drains the queue so that only intents from later taps are read. open and visit
 * drive MWebView's WebView through its shadow, calling the page callbacks and history by hand.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MCheck;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MPopMsg;
import com.calderio.tax.info.modules.MWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeAppGridTest extends HostedTest {

    /** Taps the 应用 tab and returns its grid, laid out. */
    static GridView grid(MHome home) {
        home.findViewById(R.id.btn_app).performClick();
        AppHost.runFor(60);
        GridView grid = (GridView) home.findViewById(R.id.e_maingrid);
        AppHost.frames(grid, 2);
        // Reads intents until the queue returns null.
        while (nextStarted() != null) {
            // only what the taps below start counts
        }
        return grid;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns null when the tap starts nothing, as happens for cell 5, which only shows a toast.
     */
    static Intent tap(GridView grid, int cell) {
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        AppHost.runFor(20);
        return nextStarted();
    }

    @Test
    public void eightCellsOpenTheirModules() {
        GridView grid = grid(AppHost.login("zhaoliu", "123456"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("发票中心", "文书中心", "风控中心", "咨询中心", "税务档案", "培训服务", "发票鉴别", "推送消息"), names);
        // Cells 0 to 4 must open MWebView with a urltag ending in these paths, in cell order.
        String[] paths = {"invoice", "process", "risk", "ask", "tax"};
        for (int i = 0; i < paths.length; i++) {
            Intent open = tap(grid, i);
            assertEquals(MWebView.class.getName(), open.getComponent().getClassName());
            assertEquals("https://127.0.0.1:9966/m/" + paths[i], open.getStringExtra("urltag"));
        }
        assertNull(tap(grid, 5));
        assertEquals("正在建设中...", ShadowToast.getTextOfLatestToast());
        assertEquals(MCheck.class.getName(), tap(grid, 6).getComponent().getClassName());
        assertEquals(MPopMsg.class.getName(), tap(grid, 7).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkNoCellOpens() {
        GridView grid = grid(AppHost.login("zhaoliu", "123456"));
        ConnectivityManager cm = (ConnectivityManager) grid.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, each of the three cells must start nothing and show exactly
        // one new toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int cell : new int[]{0, 6, 7}) {
            int toasts = ShadowToast.shownToastCount();
            assertNull(tap(grid, cell));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("网络异常，请检查网络是否畅通后再试！", ShadowToast.getTextOfLatestToast());
        }
    }

    static MWebView open(GridView grid, int cell) {
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        MWebView module = AppHost.follow(MWebView.class);
        // The page-finished callbacks are fired by hand so that the module reacts as if the page
        // had loaded.
        shadowOf(web(module)).performSuccessfulPageLoadClientCallbacks();
        return module;
    }

    static WebView web(MWebView module) {
        return (WebView) module.findViewById(R.id.tax_shezhi_wv);
    }

    static void visit(WebView web, String url) {
        // The client must not take over the URL, so the WebView loads it. The history entry is
        // pushed by hand so that goBack has a page to return to.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        web.loadUrl(url);
        shadowOf(web).pushEntryToHistory(url);
        AppHost.runFor(40);
    }

    @Test
    public void moduleSignsInThroughSsoSetsTheCookieAndLoadsThePage() throws Exception {
        GridView grid = grid(AppHost.login("zhaoliu", "123456"));
        MWebView ask = open(grid, 3);
        String url = "https://127.0.0.1:9966/m/ask";
        AppHost.waitFor("the module page", () -> url.equals(shadowOf(web(ask)).getLastLoadedUrl()));
        shadowOf(web(ask)).pushEntryToHistory(url);
        // CookieManager must hold a session cookie for the module URL, and fetching the page with
        // that cookie shows the server sees the logged-in user.
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.startsWith("JSESSIONID="));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestProperty("Cookie", cookie);
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("当前用户：zhaoliu"));
        // The title follows the page: 分类 at the module root, then 草稿列表 and 详细 as deeper pages are
        // visited.
        assertEquals("分类", title(ask));

        visit(web(ask), url + "/draft");
        assertEquals("草稿列表", title(ask));
        visit(web(ask), url + "/question/7");
        assertEquals("详细", title(ask));
        // Two back taps go back through the WebView's two visited pages. The third, with no
        // history left, finishes the activity.
        leftButton(ask).performClick();
        leftButton(ask).performClick();
        assertFalse(ask.isFinishing());
        assertEquals(2, shadowOf(web(ask)).getGoBackInvocations());
        leftButton(ask).performClick();
        assertTrue(ask.isFinishing());

        MWebView tax = open(grid, 4);
        assertEquals("https://127.0.0.1:9966/m/tax", shadowOf(web(tax)).getLastLoadedUrl());
        // The tax module must see the very cookie the ask module got.
        assertEquals(cookie, CookieManager.getInstance().getCookie("https://127.0.0.1:9966/m/tax"));
    }
}
