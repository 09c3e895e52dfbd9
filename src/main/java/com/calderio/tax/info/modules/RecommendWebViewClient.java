/*
 * Navigation callbacks for MRecommend: no link loads inside the WebView. tel: links go to
 * AppConfig.dialNumber, and every other URL opens with an ACTION_VIEW intent.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calderio.tax.AppConfig;

final class RecommendWebViewClient extends WebViewClient {
    final MRecommend recommend;

    RecommendWebViewClient(MRecommend recommend) {
        this.recommend = recommend;
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The check ignores case and matches "tel:" anywhere in the URL, not only at its start.
        if (url.toLowerCase().contains("tel:")) {
            view.stopLoading();
            AppConfig.dialNumber(url, this.recommend);
        } else {
            this.recommend.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return true;
    }
}
