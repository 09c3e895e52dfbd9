/*
 * Hosts a WebView for the ask pages, loading the URL passed in the "urltag" extra. initData either
 * sets the stored session key as a cookie for that URL and loads it, or starts SsoLoginTask when
 * no key is stored. updateTitle maps the known page URLs to titles, and the back key walks the
 * WebView history while it can. onDestroy clears the WebView cache and history, its cookies, the
 * cache directory and the WebView databases. A return after more than ten minutes in the
 * background finishes the screen.
 */
package com.calderio.tax.info.modules;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CacheManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

import java.io.File;

public class MWebView extends MBaseModule {

	/**
	 * Replaced in initView by the extra, which may be null; syncCookie then loads nothing.
	 */
	public String pageUrl = "";

	protected VTitleBar pageTitleBar = null;
	protected TextView titleActionView = null;

	/**
	 * Built when the instance is created, from whatever AppConfig.moduleHost holds at that moment.
	 */
	String askUrl = "https://" + AppConfig.moduleHost + ":9966/m/ask";
	String myQuestionUrl = "https://" + AppConfig.moduleHost + ":9966/m/ask/question/myQuestion";
	String myAskUrl = "https://" + AppConfig.moduleHost + ":9966/m/ask/answer/myAsk";
    String messageUrl = "https://" + AppConfig.moduleHost + ":9966/m/ask/message";
    String draftUrl = "https://" + AppConfig.moduleHost + ":9966/m/ask/draft";
    String focusUrl = "https://" + AppConfig.moduleHost + ":9966/m/ask/focus";
    String integralUrl = "https://" + AppConfig.moduleHost + ":9966/m/ask/integral";
	
	protected String lastUrl = null;
	protected String lastTitle = null;
	/**
	 * Back steps through the WebView history only while this is true.
	 */
	boolean goBackEnabled = true;
	KeyEvent lastKeyEvent;

	WebView webView;
	CookieManager cookieManager = null;

	// Sets the title bar text for the known ask pages.
	void updateTitle(String url) {
		if (pageTitleBar != null) {
			// Exact matches are checked first, and the contains test must stay last because the
			// list URLs themselves contain askUrl; e.g. askUrl + "/question/5" gets "详细". A URL
			// matching none of these leaves the title unchanged.
			if (url.equals(askUrl)) {
				pageTitleBar.setTitle("分类");
			} else if (url.equals(myQuestionUrl)) {
				pageTitleBar.setTitle("提问列表");
			} else if (url.equals(myAskUrl)) {
				pageTitleBar.setTitle("回答列表");
			} else if (url.equals(messageUrl)) {
				pageTitleBar.setTitle("消息列表");
			} else if (url.equals(draftUrl)) {
				pageTitleBar.setTitle("草稿列表");
			} else if (url.equals(focusUrl)) {
				pageTitleBar.setTitle("关注列表");
			} else if (url.equals(integralUrl)) {
				pageTitleBar.setTitle("积分列表");
			} else if (url.contains(askUrl)) {
				pageTitleBar.setTitle("详细");
			}
		}
	}

	@Override
	public final void onConnectionChanged(boolean isConnected) {

	}

	@Override
	public final void initView() {
		setContentView(R.layout.tax_info_module_webview);
		pageUrl = getIntent().getStringExtra("urltag");
		webView = (WebView) findViewById(R.id.tax_shezhi_wv);

		pageTitleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);

		if (webView != null) {
			// With this mode, cached content is used whenever it exists, even if stale, and the
			// network only otherwise.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			WebViewClient wvClient = new MWebViewClient(this);
			if (webView != null) {
				webView.setWebViewClient(wvClient);
			}
			webView.requestFocus();
		}

		// The title bar is found again here; "分类" stays until updateTitle changes it.
		pageTitleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);
		if (pageTitleBar != null) {
			pageTitleBar.setTitle("分类");
			titleActionView = pageTitleBar.addLeftButton("",
					new WebViewBackListener(this));
		}

	}

	@Override
	public final void initData() {
		showDefaultProgress();
		// With a non-empty session key the page loads at once. Otherwise SsoLoginTask runs
		// first.
		if(AppConfig.sessionKey!=null&&!AppConfig.sessionKey.equals("")){
				syncCookie(AppConfig.sessionKey);
		}else{
			new SsoLoginTask(this).execute();
		}
	}

	@Override
	public final void bindEvents() {

	}

	@Override
	public final void refreshData() {

	}

	@Override
	public final void onUserChanged() {

	}

	@Override
	public final void onExit() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
		    // clearCache(true) also removes the disk cache files.
		    webView.clearCache(true); 
		    webView.clearHistory();
		    webView = null;
		}
		if (cookieManager != null) {
			cookieManager.removeAllCookie();
	        cookieManager.removeSessionCookie();
	        cookieManager = null;
		}
		// Each file in the cache directory is deleted, then the directory itself.
		File f = CacheManager.getCacheFileBaseDir();  
        if (f != null && f.exists() && f.isDirectory()) {  
            for (File file : f.listFiles()) {  
                file.delete();  
            }
            f.delete();  
        }
            deleteDatabase("WebView.db"); 
            deleteDatabase("WebViewCache.db");
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only when all four conditions hold does back go to the previous page; e.g. on the first
        // page, canGoBack is false and the key goes to the base class.
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && goBackEnabled) {
            webView.goBack();
            handled = true;
        }
        if (handled == false) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
	
	/**
	 * Both stay 0 until the first pause, so the first onResume skips the time check.
	 */
	private long resumeTime, pauseTime;
	
    @Override
    protected void onResume() {
        super.onResume();
        if (pauseTime > 0) {
            resumeTime = System.currentTimeMillis();
            // 600000 ms is ten minutes; e.g. paused at t and resumed at t + 601000, the screen
            // finishes.
            if (resumeTime - pauseTime > 600000) {
                finish();
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = System.currentTimeMillis();
    }
	
	void syncCookie(String sessionId){
	    // createInstance must come before getInstance; sync runs before loadUrl so the first
	    // request already carries the cookie, which is set to the whole sessionId string.
	    CookieSyncManager.createInstance(this);
	    cookieManager = CookieManager.getInstance(); 
	    cookieManager.setAcceptCookie(true); 
	    cookieManager.setCookie(pageUrl, sessionId); 
	    CookieSyncManager.getInstance().sync();
	  
	    if (pageUrl != null && pageUrl.length() > 0) 
		{
	    	webView.loadUrl(pageUrl); 
		}
	}
	
}
