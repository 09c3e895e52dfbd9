/*
 * Browser-chrome callbacks for the MRecommend screen. Page load progress drives the screen's
 * progress bar. JavaScript alert and confirm are replaced with native dialogs whose buttons
 * resolve the page's pending JsResult through the Js*Listener classes.
 */
package com.calderio.tax.info.modules;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class RecommendWebChromeClient extends WebChromeClient {
    final MRecommend recommend;

    public RecommendWebChromeClient(MRecommend recommend) {
        this.recommend = recommend;
    }

    public final void onProgressChanged(WebView view, int newProgress) {
        if (this.recommend.progressBar != null) {
            // The bar is made visible below 100 and hidden at 100 or above; the null checks let
            // the screen work without a progress bar.
            if (newProgress < 100) {
                this.recommend.progressBar.setVisibility(View.VISIBLE);
            }
            this.recommend.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
        if (this.recommend.progressBar != null && newProgress >= 100) {
            this.recommend.progressBar.setVisibility(View.GONE);
        }
    }

    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.recommend);
        builder.setTitle("提示对话框");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result));
        // Back presses and outside touches cannot dismiss the dialog, so the JsResult is resolved
        // by a button; an unresolved result would leave the page's script waiting.
        builder.setCancelable(false);
        builder.create();
        builder.show();
        // Returning true tells the WebView that this client handles the dialog itself.
        return true;
    }

    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.recommend);
        builder.setTitle("带选择的对话框");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result));
        // Cancel sits on the neutral button, not the negative one.
        builder.setNeutralButton(android.R.string.cancel, new JsConfirmCancelListener(this, result));
        builder.setCancelable(false);
        builder.create();
        builder.show();
        return true;
    }

    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
