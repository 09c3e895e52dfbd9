/*
 * Button handler for the JavaScript alert dialog built by RecommendWebChromeClient; pressing it
 * confirms the pending JsResult so the page's script resumes.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertOkListener implements DialogInterface.OnClickListener {
    final RecommendWebChromeClient client;
    private final JsResult result;

    JsAlertOkListener(RecommendWebChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.result.confirm();
    }
}
