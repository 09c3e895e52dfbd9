/*
 * Provides static HTTP helpers for a remote query service, plus a connectivity check.
 * fetchCaptchaImage downloads a captcha bitmap and keeps the first segment of its Set-Cookie
 * header in captchaCookie. querySeekResult sends the query, attaches a caller-supplied cookie only
 * when a captcha is required, and returns just the first line of the response.
 */
package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class NetworkUtil {

    /**
     * Shared across calls, overwritten by each captcha fetch that gets a response header, and
     * empty when that response sets no cookie.
     */
    public static String captchaCookie = "";

    public static Bitmap fetchCaptchaImage(String identifier) {
        Bitmap bitmap = null;
        InputStream input = null;

        try {
            URL url = new URL("http://query.example/seekUrlServlet.do?querytype=yzm"
                    + identifier);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            String cookie = conn.getHeaderField("Set-Cookie");
            // Keeps only the name=value pair before the first semicolon, so JSESSIONID=abc; Path=/
            // becomes JSESSIONID=abc.
            captchaCookie = (cookie != null) ? cookie.split(";")[0] : "";
            input = conn.getInputStream();
            bitmap = (input != null) ? BitmapFactory.decodeStream(input) : null;
            input.close();
        } catch (IOException e) {
            // On a network or stream failure the method returns null. captchaCookie keeps its
            // previous value if the failure came before the header was read.
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Runs the query and returns the first line of the response.
     */
    public static String querySeekResult(String params, String jsessionId, int captchaRequired) {
        StringBuilder resultBuffer = new StringBuilder();
        String response = null;
        String tempLine = null;

        try {
            URL url = new URL("http://query.example/seekUrlServlet.do?querytype=doseek" + params);
            Log.i("FAPIAO-URL", "http://query.example/seekUrlServlet.do?querytype=doseek" + params);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(true);
            if (captchaRequired == 1) {
                conn.addRequestProperty("Cookie", jsessionId);
            }
            InputStreamReader isr = new InputStreamReader(
                    conn.getInputStream());
            BufferedReader reader = new BufferedReader(isr);

            // Only the first line of the body is read; an empty body yields an empty string.
            tempLine = reader.readLine();
            if (tempLine == null) {
                isr.close();
                conn.disconnect();
                response = resultBuffer.toString();
                Log.i("FAPIAO-INFO", "INFO" + response);
                return response;
            }
            isr.close();
            conn.disconnect();
            return resultBuffer.append(tempLine).toString();
        } catch (SocketTimeoutException e) {
            Log.e("SocketTimeout", "INFO" + e.toString());
            return "QUERYTIMEGOUT";

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Does this device have an available network connection?
     */
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that is still connecting reports false; only the CONNECTED state counts.
            return (info != null) && info.getState().equals(NetworkInfo.State.CONNECTED);
        }
        return false;
    }
}
