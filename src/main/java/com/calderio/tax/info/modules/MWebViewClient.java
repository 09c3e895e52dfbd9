/*
 * Navigation callbacks for the MWebView screen. Each page start updates the screen's title. Each
 * finish stores the URL in pageUrl and dismisses the progress indicator. tel: and sms: links go to
 * the phone's dialer or messaging app and do not load in the WebView; handleSpecialScheme does
 * this check for both onPageStarted and shouldOverrideUrlLoading.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class MWebViewClient extends WebViewClient {
    final MWebView module;

    protected MWebViewClient(MWebView module) {
        this.module = module;
    }

    public final void onPageFinished(WebView view, String url) {
        // pageUrl is set before the super call, so it already holds the finished URL when the
        // progress is dismissed.
        this.module.pageUrl = url;
        super.onPageFinished(view, url);
        Log.d("onPageFinished", "onPageFinished-------------------------->" + url);
        this.module.dismissProgress();
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.module.updateTitle(url);
        // The base callback is skipped when the URL was handed to an outside app.
        if (!handleSpecialScheme(url)) {
            super.onPageStarted(view, url, favicon);
        }
        Log.d("onPageStarted", "onPageStarted-------------------------->" + url);
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("shouldOverrideUrlLoading", "shouldOverrideUrlLoading-------------------------->" + url);
        // Returning true keeps the WebView from loading tel: and sms: URLs itself; every other URL
        // loads normally.
        if (handleSpecialScheme(url)) {
            return true;
        }
        return false;
    }

    // Opens the dialer for "tel:" links and the SMS app for "sms:" links
    private boolean handleSpecialScheme(String url) {
        if (url.contains(":")) {
            String[] arr = url.split(":");
            // A bare "tel:" splits into one element, because trailing empty strings are dropped,
            // so it falls through and returns false.
            if (arr.length > 1 && (arr[0].equals("tel") || arr[0].equals("sms"))) {
                if (arr[0].equals("tel")) {
                    this.module.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
                } else if (arr[0].equals("sms")) {
                    // Example: "sms:12345" splits to ["sms", "12345"], giving "smsto:12345"; any
                    // text after a second colon is dropped.
                    Uri sendUri = Uri.parse("smsto:" + arr[1]);
                    Intent send = new Intent("android.intent.action.SENDTO", sendUri);
                    send.putExtra("sms_body", "A");
                    this.module.startActivity(send);
                }
                return true;
            }
        }
        return false;
    }
}
