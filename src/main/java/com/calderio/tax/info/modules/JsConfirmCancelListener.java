/*
 * Neutral-button handler for the confirm dialog in RecommendWebChromeClient; it cancels the
 * pending JsResult, so the page's confirm() call returns false.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnClickListener {
    final RecommendWebChromeClient client;
    private final JsResult result;

    JsConfirmCancelListener(RecommendWebChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.result.cancel();
    }
}
