/*
 * Back button handler for MWebView: it steps back in the WebView's history when it can and going
 * back is enabled; otherwise it closes the screen.
 */
package com.calderio.tax.info.modules;

import android.view.KeyEvent;
import android.view.View;

final class WebViewBackListener implements View.OnClickListener {
    final MWebView module;

    WebViewBackListener(MWebView module) {
        this.module = module;
    }

    public final void onClick(View v) {
        // A back key-down event is recorded in lastKeyEvent before either path runs.
        this.module.lastKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        if (this.module.webView != null && this.module.webView.canGoBack() && this.module.goBackEnabled) {
            this.module.webView.goBack();
        } else {
            this.module.finish();
        }
    }
}
