/*
 * Posts a form to a URL and extracts the server's JSESSIONID cookie as a string of the form
 * name=value;domain=host. Each call builds fresh parameters and a fresh client, overwriting the
 * static fields, and shuts the client down before returning.
 */
package app.network;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class SessionClient {
    private static DefaultHttpClient httpClient = null;
    private static HttpParams httpParams = null;

    public static String postForSessionCookie(String url, List<? extends NameValuePair> params) throws IOException {
        String result = "doPostError";
        HttpPost httpRequest = new HttpPost(url);

        if (params != null && params.size() > 0) {
            // Parameters are sent URL-encoded as UTF-8; with null or empty params the POST has no
            // body.
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        }

        // Every request carries a JSESSIONID cookie with an empty value.
        httpRequest.setHeader("Cookie", "JSESSIONID=");

        httpParams = new BasicHttpParams();
        // Connecting and waiting for data each give up after 20 seconds, and redirects are
        // followed.
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);

        HttpProtocolParams
                .setUserAgent(
                        httpParams,
                        "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");

        httpClient = new DefaultHttpClient(httpParams);

        HttpResponse httpResponse = httpClient.execute(httpRequest);

        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            // The body must be read before the connection manager is shut down; it is only logged,
            // not returned.
            result = EntityUtils.toString(httpResponse.getEntity());

            CookieStore cookieStore = httpClient.getCookieStore();
            List<Cookie> cookies = cookieStore.getCookies();
            String cookie = "";

            // Only a cookie named exactly JSESSIONID is taken; if the store has none, an empty
            // string is returned even though the status was 200.
            for (int i = 0, len = cookies.size(); i < len; i++) {
                Cookie c = cookies.get(i);
                if ("JSESSIONID".equals(c.getName())) {
                    cookie = c.getName() + "=" + c.getValue() + ";domain=" + c.getDomain();
                    break;
                }
            }
            Log.v("strResult", result);
            httpClient.getConnectionManager().shutdown();
            return cookie;
        } else {
            Log.v("strResult", result);
            httpClient.getConnectionManager().shutdown();
            return "";
        }
    }
}
