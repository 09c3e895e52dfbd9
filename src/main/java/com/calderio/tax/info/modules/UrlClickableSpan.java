/*
 * Clickable text span that opens its URL in a viewing activity when tapped.
 */
package com.calderio.tax.info.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

final class UrlClickableSpan extends ClickableSpan {
    final MCheck owner;
    private String url;
    private Context context;

    UrlClickableSpan(MCheck owner, String url, Context context) {

        super();
        this.owner = owner;
        this.url = url;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {

        Uri uri = Uri.parse(this.url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // The browser application id extra is set to this package, so a browser can reuse one
        // window for links from this app.
        intent.putExtra("com.android.browser.application_id", this.context.getPackageName());
        this.context.startActivity(intent);
    }
}
