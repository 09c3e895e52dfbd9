/*
 * Background single sign-on login for MWebView. It posts the current account to the ssoLogin
 * endpoint on the module host. It stores any returned session cookie in AppConfig and in the push
 * preferences, then passes the cookie to the WebView screen on the UI thread.
 */
package com.calderio.tax.info.modules;

import android.os.AsyncTask;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.base64.Base64;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.network.SessionClient;

final class SsoLoginTask extends AsyncTask<Object, Object, Object> {
    final MWebView webView;

    SsoLoginTask(MWebView webView) {
        this.webView = webView;
    }

    /**
     * Posts account and password as "username=...&pwd=..." Base64-encoded in one "target" field.
     */
    private static String requestSsoLogin() {
        String loginUrl = "https://" + AppConfig.moduleHost + ":9966/auth/ssoLogin";
        String sessionCookie;
        String target = new StringBuilder("username=").append(AppConfig.currentUserAccount).append("&pwd=").append(AppConfig.currentUserPassword).toString();
        // The initial capacity of 1 matches the single form field.
        List<NameValuePair> formparams = new ArrayList(1);
        
        formparams.add(new BasicNameValuePair("target", Base64.encode(target.getBytes())));
        try {
            sessionCookie = SessionClient.postForSessionCookie(loginUrl, formparams);
        } catch (Exception e) {
            e.printStackTrace();
            sessionCookie = "";
        }
        // Only a non-empty cookie replaces the stored session, so a failed login keeps the
        // previous sessionKey.
        if (!(sessionCookie == null || sessionCookie.equals(""))) {
            AppConfig.sessionKey = sessionCookie;
            ImApp.getInstance().getPushMsgPrefs().setSession(sessionCookie);
        }
        return sessionCookie;
    }

    protected final Object doInBackground(Object... args) {
        // The request runs on the background thread; the returned cookie arrives as result in
        // onPostExecute.
        return requestSsoLogin();
    }

    protected final void onProgressUpdate(Object... values) {
    }

    protected final void onCancelled() {
        super.onCancelled();
    }

    protected final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the UI thread. syncCookie receives the cookie even when it is empty or null.
     */
    protected final void onPostExecute(Object result) {
        String sessionCookie = (String) result;
        super.onPostExecute(sessionCookie);
        this.webView.syncCookie(sessionCookie);
    }
}
