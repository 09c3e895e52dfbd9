/*
 * Shows one push message passed in the intent as the popmsg extra. A message with an empty url is
 * shown as title, time and content text in the scroll view; any other message is loaded in the
 * WebView while the scroll view is hidden. initView must run first, since it reads the message and
 * finds the views that initData fills.
 */
package com.calderio.tax.info.modules;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.network.TimeFormatter;

import com.calderio.tax.domian.Popmsg;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

public class MRecommend extends MBaseModule
{
	protected VTitleBar titleBar4 = null;
	private ScrollView scrollView;
	private Popmsg popMsg;
	protected WebView webView = null;
    protected ProgressBar progressBar = null;

	private TextView titleView;
	private TextView timeView;
	private TextView connView;

	protected TextView titleAction = null;
	/**
	 * Holds the url of the shown message; it stays empty until initData reads it.
	 */
	protected String url = "";

	@Override
	public final void onConnectionChanged(final boolean isConnected)
	{
		
	}
	
	@Override
	public final void initView()
	{
		setContentView(R.layout.tax_info_module_shezhirecommend);
		scrollView = (ScrollView)findViewById(R.id.sv_info);
		// This is null when the intent has no popmsg extra, and initData then leaves every view as
		// laid out.
		popMsg = (Popmsg)this.getIntent().getSerializableExtra("popmsg");

		titleBar4 = (VTitleBar)findViewById(R.id.tax_info_titlebar);
		if(titleBar4!=null)
		{
			titleBar4.setTitleText("推送详情");
			titleAction = titleBar4.addLeftButton("",new RecommendCloseListener(this));
		}

		webView = (WebView) findViewById(R.id.tax_info_webview);
		progressBar = (ProgressBar) findViewById(R.id.tax_info_webprogress);

		titleView = (TextView)findViewById(R.id.tv_title);
		timeView = (TextView)findViewById(R.id.tv_time);
		connView = (TextView)findViewById(R.id.tv_conn);

        if(webView!=null)
        {
	        // Pages always load from the network, with JavaScript and built-in zoom turned on;
	        // progress and page events go to the Recommend clients.
	        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.getSettings().setBuiltInZoomControls(true);
	        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	        webView.setWebChromeClient(new RecommendWebChromeClient(this));
	        webView.setWebViewClient(new RecommendWebViewClient(this));
	        webView.requestFocus();
        }
	}

	@Override
	public final void initData()
	{
        if(popMsg!=null)
        {
        	this.url = popMsg.getUrl();

        	// An empty url means the content is plain text carried in the message itself.
        	if(this.url.equals(""))
	        {
        		// The two views are hidden only when both were found.
        		if (webView != null&&progressBar!=null)
				{
					webView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}

        		if(titleView!=null)
		        {
			        titleView.setText(popMsg.getTitle());
		        }

        		if(timeView!=null)
		        {
			        timeView.setText(TimeFormatter.formatDateLabel(popMsg.getTimestamp()));
		        }

		        if(connView!=null)
		        {
		        	connView.setText(popMsg.getContent());
		        }

	        }
	        else
	        {
	        	// The progress bar shows from the start of the load.
	        	if(this.progressBar!=null)
				{
	        		progressBar.setVisibility(View.VISIBLE);
		        }

        		if(this.webView!=null)
		        {
			        webView.setVisibility(View.VISIBLE);
		        	this.webView.loadUrl(this.url);
		        }

		        if(this.scrollView!=null)
		        {
		        	this.scrollView.setVisibility(View.GONE);
		        }

	        }
        }
	}

	@Override
	public final void bindEvents()
	{

	}

	@Override
	public final void refreshData()
	{

	}

	@Override
	public final void onUserChanged()
	{

	}

	@Override
	public final void onExit()
    {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
    }

	@Override
	public boolean onKeyDown(final int keyCode,final KeyEvent event)
	{
		boolean result = false;

		switch (keyCode)
		{
		    case KeyEvent.KEYCODE_BACK:
		    {
		    	// Back first walks the WebView's page history; only when there is no earlier page
		    	// does it fall through to the default handling, which leaves the screen.
		    	if (webView.canGoBack())
				{
					webView.goBack();
					result = true;
				}
				else
				{
					result = super.onKeyDown(keyCode, event);
				}
			}
		    break;

	        default:
		        result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
