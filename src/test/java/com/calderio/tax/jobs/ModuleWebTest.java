package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleWebTest {

    @Before
    public void setUp() {
        AppHost.begin();
    }

    @After
    public void tearDown() {
        AppHost.end();
    }

    static MWebView open(GridView grid, int cell) {
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        MWebView module = AppHost.follow(MWebView.class);
        shadowOf(web(module)).performSuccessfulPageLoadClientCallbacks();
        return module;
    }

    static WebView web(MWebView module) {
        return (WebView) module.findViewById(R.id.tax_shezhi_wv);
    }

    static void visit(WebView web, String url) {
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        web.loadUrl(url);
        shadowOf(web).pushEntryToHistory(url);
        AppHost.runFor(40);
    }

    @Test
    public void moduleSignsInThroughSsoSetsTheCookieAndLoadsThePage() throws Exception {
        GridView grid = HomeAppGridTest.grid();
        MWebView ask = open(grid, 3);
        String url = "http://127.0.0.1:9966/m/ask";
        AppHost.waitFor("the module page", () -> url.equals(shadowOf(web(ask)).getLastLoadedUrl()));
        shadowOf(web(ask)).pushEntryToHistory(url);
        assertTrue(AppConfig.sessionKey, AppConfig.sessionKey.startsWith("JSESSIONID="));
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.startsWith("JSESSIONID="));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestProperty("Cookie", cookie);
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("当前用户：zhaoliu"));
        AppHost.runFor(40);
        assertEquals("分类", HomeTabsTest.title(ask));

        visit(web(ask), url + "/draft");
        assertEquals("草稿列表", HomeTabsTest.title(ask));
        visit(web(ask), url + "/question/7");
        assertEquals("详细", HomeTabsTest.title(ask));
        ViewGroup left = (ViewGroup) ask.findViewById(R.id.tax_info_titlebar_leftcontent);
        left.getChildAt(0).performClick();
        left.getChildAt(0).performClick();
        assertFalse(ask.isFinishing());
        assertEquals(2, shadowOf(web(ask)).getGoBackInvocations());
        left.getChildAt(0).performClick();
        assertTrue(ask.isFinishing());

        MWebView tax = open(grid, 4);
        assertEquals("http://127.0.0.1:9966/m/tax", shadowOf(web(tax)).getLastLoadedUrl());
        assertEquals(cookie, CookieManager.getInstance().getCookie("http://127.0.0.1:9966/m/tax"));
    }
}
