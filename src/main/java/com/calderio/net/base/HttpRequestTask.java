/*
 * Runs one HTTP request for a subclass, with an optional CacheStore read before the request and
 * written after it. Progress is reported by posting codes to a CallbackHandler: 0 on start, then 2
 * on success or 3 on error, then 1 on finish. Callers call useGet or usePost, then set parameters,
 * flags and callbacks, and then hand the task to a thread or to RequestQueue, which calls run.
 * Subclasses supply the Serializer, parse the response in onResponse, give the value to cache
 * through getCacheValue, and receive cached values through onResult. The flag bits decide whether
 * the cache is read first, skipped, written or used as a fallback.
 */
package com.calderio.net.base;

import android.net.Proxy;
import android.os.Message;

import com.calderio.cache.CacheStore;
import com.calderio.cache.serial.Serializer;
import com.calderio.tax.info.modules.MBaseModule;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public abstract class HttpRequestTask implements Runnable {
    /**
     * Message codes read by CallbackHandler; run passes the finish code 1 as a literal.
     */
    private static final int STARTED = 0;
    private static final int COMPLETED = 2;
    private static final int ERROR = 3;
    protected static final int GET_MODE = 0;
    protected static final int POST_MODE = 1;
    protected static final int SOCKET_MODE = 2;
    protected static final int FLAG_NO_CACHE_STORE = 1;            // don't write the result to the cache
    protected static final int FLAG_CACHE_FORCE_REFRESH = 1 << 1;  //直接从网络更新数据
    protected static final int FLAG_CACHE_FAIL_FIRST = 1 << 2;     // fall back to the cache when the request fails
    protected static final int FLAG_CACHE_FIRST = 1 << 3;          // stop after a cache hit



    /**
     * Bit set of the FLAG_ values; several bits may be set at once.
     */
    private int flags;
    private String tag;
    private int mode;
    private String url;
    private RequestParams params;
    private RequestParams headers;
    private HttpResponse response;
    private boolean finished;
    /**
     * Milliseconds from just before the request until the response is returned, measured before
     * onResponse parses it.
     */
    private long timeSpend;
    /**
     * Handed to readStream in socket mode; run sets it to null first.
     */
    private DataInputStream stream;


    private String charset = "UTF-8";
    private CacheStore cacheStore;
    private boolean cancelled;


    /**
     * Seconds between repeats when the task runs through RequestQueue; zero or less runs it once.
     */
    private int refreshInterval = 0;


    /**
     * Read timeout in milliseconds, set on the client's params before each request.
     */
    private int socketTimeout = 10000;


    /**
     * Connection timeout in milliseconds.
     */
    private int connectTimeout = 3000;
    /**
     * Set on run's error path; nothing in this class clears it.
     */
    private boolean failed;
    /**
     * Set when a cached value was delivered; ReflectiveCallback clears it through resetDone after
     * a callback has received this task.
     */
    private boolean done = false;

    /**
     * Created with the task, so it binds to the constructing thread's Looper and callbacks are
     * delivered there; that thread must have a Looper, or the Handler constructor throws.
     */
    private CallbackHandler handler = new CallbackHandler();


    {
        response = null;
        mode = GET_MODE;
        timeSpend = 0;
        // 2 | 4 = 6. With force refresh set, run skips the cache read and also the failure
        // fallback in its catch block, so by default the cache is only written.
        flags = (FLAG_CACHE_FAIL_FIRST | FLAG_CACHE_FORCE_REFRESH);
        params = new RequestParams();
    }


    protected abstract void onResult(Object obj);

    protected abstract void onResponse(HttpResponse response) throws IOException;

    protected abstract Serializer getSerializer();


    protected abstract boolean readStream(DataInputStream stream) throws IOException;


    protected abstract Object getCacheValue();

    /**
     * Returns the body decoded with the charset named in the Content-Type headers, or "" for any
     * status other than 200. The charset is everything after "charset=" up to the end of the
     * header's string form, and a later header overrides an earlier one; with no such header it
     * stays UTF-8. Example: a header ending "text/html; charset=GBK" yields GBK.
     */
    public static String readResponse(final HttpResponse res) {
        String charset = "UTF-8";
        final int statusCode = res.getStatusLine().getStatusCode();
        final Header[] headers = res.getHeaders("Content-Type");
        for (int i = 0; i < headers.length; i++) {
            final Header header = headers[i];
            if (header == null)
                continue;
            final String h = header.toString();
            int ix = h.indexOf("charset=");
            if (ix >= 0 && (ix + 8) < h.length()) {
                charset = header.toString().substring(ix + 8, h.length());
            }
        }
        return statusCode == HttpStatus.SC_OK ? readEntity(charset,
                res.getEntity()) : "";
    }

    public String getCacheKey() {

        if (params != null)
            return (url + params.toQueryString())
                    .replaceAll("[^0-9^a-z^A-Z]", "");

        return url.replaceAll("[^0-9^a-z^A-Z]", "");
    }

    /**
     * Writes getCacheValue() under getCacheKey() when a store is set and value is non-null.
     */
    public void storeToCache(final String key, final Object value,
                             final Serializer serializer) {
        if (cacheStore != null && value != null) {
            cacheStore.put(getCacheKey(), getCacheValue(), serializer);
        }
    }

    /**
     * Builds the client used for POST: HTTP/1.1 with UTF-8 content charset, plain sockets on port
     * 80, SystemTrustSocketFactory on port 443, and a thread-safe connection manager. If any step
     * throws, a default DefaultHttpClient is returned instead, so the caller always gets a client.
     */
    private static HttpClient createClient() {
        HttpClient httpClient = null;
        try {
            KeyStore defaultTrustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with a null stream and password gives an empty key store of the default
            // type.
            defaultTrustStore.load(null, null);

            SSLSocketFactory factory = new SystemTrustSocketFactory(
                    defaultTrustStore);
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            final HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
            final SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", factory, 443));
            final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    httpParams, registry);
            httpClient = new DefaultHttpClient(ccm, httpParams);
        } catch (final Exception e) {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }

    /**
     * Routes through the platform's default proxy only when a default host is set and
     * MBaseModule.isOnline() returns false; otherwise the client's route is left unchanged.
     */
    private static void applyProxy(final HttpClient client) {
        final String host = Proxy.getDefaultHost();
        if (host != null && (!MBaseModule.isOnline())) {
            final HttpHost proxy = new HttpHost(host, Proxy
                    .getDefaultPort());
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    proxy);
        }
    }

    /**
     * Sends params as a URL-encoded form body in the task's charset. Unlike getRequest, it does
     * not apply the headers field and installs no NoRedirectHandler. A charset error from the
     * entity is thrown before the try block, but run's catch receives it either way.
     */
    private HttpResponse postRequest(final String url, final HttpClient client,
                                     final List<? extends NameValuePair> params) throws Exception {
        HttpResponse res = null;
        applyProxy(client);
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, charset));
        try {
            post.setHeader("Accept",
                    "text/html, application/xhtml+xml, */*");
            post.setHeader("User-Agent", "Android");
            HttpConnectionParams.setConnectionTimeout(client.getParams(),
                    connectTimeout);
            HttpConnectionParams.setSoTimeout(client.getParams(),
                    socketTimeout);

            res = client.execute(post);

        } catch (final Exception e) {
            throw new Exception(e);
        }
        return res;
    }

    /**
     * Any failure is rethrown wrapped, which sends run() to its error path. Extra headers are set
     * after the defaults and replace them when names match. Redirects are not followed.
     */
    private HttpResponse getRequest(final String url, final DefaultHttpClient client) throws Exception {
        final HttpGet request = new HttpGet(url);
        HttpResponse res = null;
        applyProxy(client);
        try {
            request.setHeader("Accept",
                    "text/html, application/xhtml+xml, */*");
            request.setHeader("User-Agent", "Android");
            if (headers != null) {
                final List<NameValuePair> list = headers.toHeaderList();
                for (int i = 0; i < list.size(); i++) {
                    final NameValuePair pair = list.get(i);
                    request.setHeader(pair.getName(), pair.getValue());
                }
            }
            HttpConnectionParams.setConnectionTimeout(client.getParams(), connectTimeout);
            HttpConnectionParams.setSoTimeout(client.getParams(), socketTimeout);
            // The 3xx response itself therefore reaches onResponse.
            client.setRedirectHandler(new NoRedirectHandler(this));
            res = client.execute(request);

        } catch (final Exception e) {
            throw new Exception(e);
        }
        return res;
    }

    /**
     * Message.obtain sets the handler as the target. Delivery is asynchronous, so listeners run
     * later on the handler's thread while run carries on.
     */
    private void sendMessage(int what, Object obj) {
        if (handler != null) {
            final Message msg = Message.obtain(handler, what, obj);
            handler.sendMessage(msg);
        }
    }

    /**
     * True if any bit of flag is set; for example, with flags 6, FLAG_CACHE_FIRST (8) tests false.
     */
    private boolean hasFlag(final int flag) {
        return (flags & flag) != 0;
    }


    /**
     * Reads the cache only when both cache and serializer are present. On a hit it marks the task
     * done, passes the value to onResult on the calling thread, marks the task finished and posts
     * COMPLETED. A miss changes nothing and returns false.
     */
    private boolean loadFromCache(final CacheStore cache,
                                  final Serializer serializer) {
        boolean loaded = false;

        final Object value = (cache != null && serializer != null) ? cache
                .get(getCacheKey(), serializer) : null;
        if (value != null) {
            loaded = true;
            done = true;

            onResult(value);

            finished = true;
            sendMessage(COMPLETED, this);

        }
        return loaded;
    }


    /**
     * Reads the whole entity as text. With a positive Content-Length it reads chars into an array
     * of that size; multibyte text decodes to fewer chars than bytes, and trim() strips the unused
     * NUL chars left at the end. Otherwise it collects bytes in 1 KB chunks and decodes them once.
     * On an I/O or state error it prints the trace and returns "".
     */
    private static String readEntity(final String charset,
                                     final HttpEntity entity) {
        String result = "";
        InputStream input = null;
        try {
            input = entity.getContent();

            final int length = (int) entity.getContentLength();
            if (length > 0) {
                final InputStreamReader reader = new InputStreamReader(input, charset);

                final char[] data = new char[length];
                // Stops when read returns -1 at end of stream, or 0 once offset reaches length,
                // because a zero-length read returns 0.
                for (int offset = 0; ; ) {
                    final int readed = reader.read(data, offset, length - offset);
                    if (readed <= 0) {
                        break;
                    }
                    offset += readed;
                }
                result = new String(data).trim();

            } else {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final byte[] temp = new byte[1024];
                int readed = 0;
                while ((readed = input.read(temp)) != -1) {
                    if (readed > 0) {
                        baos.write(temp, 0, readed);
                    }
                }
                input.close();
                baos.close();
                result = new String(baos.toByteArray(), charset).trim();
            }

            return result;

        } catch (final IllegalStateException ise) {

            ise.printStackTrace();
        } catch (final IOException ioe) {

            ioe.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return result;

    }

    /**
     * Sets the URL and switches to GET, clearing the current parameter object, so parameters must
     * be added after this call, not before it.
     */
    public final HttpRequestTask useGet(final String url) {

        this.url = url;
        params.clear();
        mode = GET_MODE;
        return this;
    }

    /**
     * Same as useGet, but for POST, where the parameters go in the form body.
     */
    public final HttpRequestTask usePost(final String url) {
        this.url = url;
        params.clear();
        mode = POST_MODE;
        return this;
    }

    /**
     * A null argument becomes an empty set, so params is never null after this call.
     */
    public final void setParams(final RequestParams params) {
        this.params = (params != null) ? params : new RequestParams();

    }

    /**
     * Names a method on target that is called reflectively with this task on success. The target
     * is held weakly, so a collected target gets no call.
     */
    public final void setOnSuccess(final Object target, final String methodName) {
        final ReflectiveCallback callback = new ReflectiveCallback(target,
                methodName);
        handler.setOnSuccess(callback);
    }


    /**
     * Same as setOnSuccess, for the error message.
     */
    public final void setOnError(final Object target, final String methodName) {
        final ReflectiveCallback callback = new ReflectiveCallback(target,
                methodName);
        handler.setOnError(callback);
    }


    public final void setCacheStore(final CacheStore cache) {
        cacheStore = cache;
    }


    public final void setFlags(final int flags) {
        this.flags = flags;
    }


    /**
     * Value is in seconds; RequestQueue reads it when scheduling and may overwrite it with
     * AppConfig.refreshInterval after a run.
     */
    public final void setRefreshInterval(final int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public final int getRefreshInterval() {
        return this.refreshInterval;
    }

    public final RequestParams getParams() {
        return params;
    }

    public final boolean isFailed() {
        return failed;
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean isDone() {
        return done;
    }

    public final void resetDone() {
        done = false;
    }

    public final String getTag() {
        return tag;
    }


    @Override
    public void run() {
        if (!cancelled) {

            final Serializer serializer = getSerializer();


            final CacheStore cache = cacheStore;

            // The network request runs if FLAG_CACHE_FORCE_REFRESH is set, or the cache misses, or
            // FLAG_CACHE_FIRST is clear; because of short-circuiting, the cache is read only when
            // force refresh is off. With flags 8 and a cache hit, only COMPLETED is posted and run
            // returns without STARTED or finish. With flags 4 and a hit, the cached value is
            // delivered and the request still runs.
            if (hasFlag(FLAG_CACHE_FORCE_REFRESH) || !loadFromCache(cache, serializer)
                    || !hasFlag(FLAG_CACHE_FIRST)) {

                // first message
                sendMessage(STARTED, this);
                HttpClient client = null;
                try {
                    final long requestTime = System.currentTimeMillis();
                    // GET appends the query string to the URL and uses a plain DefaultHttpClient;
                    // POST uses createClient and sends the same parameters as a form body.
                    switch (mode) {
                        case GET_MODE:
                            client = new DefaultHttpClient();
                            response = getRequest(url + params.toQueryString(),
                                    (DefaultHttpClient) client);
                            timeSpend = System.currentTimeMillis() - requestTime;
                            onResponse(response);

                            break;
                        case POST_MODE:
                            client = createClient();
                            response = postRequest(url, client, params
                                    .toPairList());
                            timeSpend = System.currentTimeMillis() - requestTime;
                            onResponse(response);
                            break;
                        case SOCKET_MODE: {
                            // Socket mode hands readStream a null stream and does not call
                            // onResponse, so timeSpend keeps its earlier value.
                            stream = null;
                            readStream(stream);
                            break;
                        }
                    }

                    // save to cache
                    final boolean skipStore = hasFlag(FLAG_NO_CACHE_STORE);
                    // Storing needs a cache, a serializer and a clear FLAG_NO_CACHE_STORE. It is
                    // reached only after the request and onResponse returned without throwing.
                    if (!skipStore && (cache != null && serializer != null)) {
                        storeToCache(getCacheKey(), getCacheValue(), serializer);
                    }

                    sendMessage(COMPLETED, this);

                } catch (final Exception e) {
                    // On failure, the cached value is used only when FLAG_CACHE_FAIL_FIRST is set
                    // and FLAG_CACHE_FORCE_REFRESH is clear. Then loadFromCache posts COMPLETED
                    // and this line posts finish, and the early return skips the error code while
                    // the finally block still shuts the client down.
                    if (hasFlag(FLAG_CACHE_FAIL_FIRST) && !hasFlag(FLAG_CACHE_FORCE_REFRESH)
                            && loadFromCache(cache, serializer)) {
                        sendMessage(1, this);
                        return;
                    }
                    // Falls through to the finish message below, so an error is followed by code
                    // 1, just as a success is.
                    finished = true;
                    failed = true;
                    sendMessage(ERROR, this);
                } finally {
                    // The response has been read by onResponse; its connections are released.
                    if (client != null)
                        client.getConnectionManager().shutdown();
                }

                // Finish code, sent after COMPLETED or ERROR on every network path except the
                // cache fallback, which sends its own.
                sendMessage(1, this);
            }

        }
    }

}
