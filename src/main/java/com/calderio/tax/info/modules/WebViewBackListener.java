package com.calderio.tax.info.modules;

import android.view.KeyEvent;
import android.view.View;

final class WebViewBackListener implements View.OnClickListener {
    final MWebView view;

    WebViewBackListener(MWebView view) {
        this.view = view;
    }

    public final void onClick(View v) {
        // lastKeyEvent is recorded before deciding. Web history is used only when goBackEnabled
        // allows it; otherwise the screen closes.
        this.view.lastKeyEvent = new KeyEvent(0, 4);
        if (this.view.webView != null && this.view.webView.canGoBack() && this.view.goBackEnabled) {
            this.view.webView.goBack();
        } else {
            this.view.finish();
        }
    }
}
