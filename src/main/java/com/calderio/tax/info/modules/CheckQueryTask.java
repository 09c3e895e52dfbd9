/*
 * Runs an invoice query off the main thread and routes the text reply on the check screen. The
 * caller passes the query string as the first parameter and opens a progress dialog. onPostExecute
 * dismisses that dialog, then reports a failure or timeout, or hands the reply on.
 */
package com.calderio.tax.info.modules;

import android.os.AsyncTask;
import android.text.Html;

import app.network.NetworkUtil;

final class CheckQueryTask extends AsyncTask {
    final MCheck owner;

    CheckQueryTask(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        // Runs the query off the main thread using the owner's captchaCookie and captchaRequired as
        // they are when it starts.
        return NetworkUtil.querySeekResult(((String)params[0]), this.owner.captchaCookie, this.owner.captchaRequired);
    }

    @Override
    protected final void onCancelled() {

        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {

        String queryResult = (String)result;
        super.onPostExecute(queryResult);
        this.owner.dismissProgress();
        // A null or empty reply counts as a failed request, and the user is asked to query again.
        if(queryResult == null || "".equals(queryResult)) {
            this.owner.showToast("查询失败，请重新查询！");
        }
        else if(queryResult.equals("QUERYTIMEGOUT")) {
            this.owner.errorText = Html.fromHtml("连接服务器或查询超时！");
            if(this.owner.errorText != null) {
                // Message 1 makes CheckMessageHandler dismiss progress and show errorText on the
                // main thread.
                this.owner.messageHandler.obtainMessage(1).sendToTarget();
            }

            // After a timeout, a visible captcha is refreshed so the next attempt gets a new
            // image.
            if(this.owner.captchaInput.isShown()) {
                this.owner.refreshCaptcha();
            }
        }
        else {
            // Every other reply goes unchanged to handleQueryResult.
            this.owner.handleQueryResult(queryResult);
        }
    }

    @Override
    protected final void onPreExecute() {

        super.onPreExecute();
    }
}
