/*
 * Positive-button handler for the confirm dialog in RecommendWebChromeClient; confirming the
 * pending JsResult makes the page's confirm() call return true.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements DialogInterface.OnClickListener {
    final RecommendWebChromeClient client;
    private final JsResult result;

    JsConfirmOkListener(RecommendWebChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.result.confirm();
    }
}
