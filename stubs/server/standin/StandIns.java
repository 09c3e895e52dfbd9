/*
 * Starts and stops together the stand-ins for the servers the app talks to: the IM server (ImServer, port 9080,
 * HTTPS and secure WebSocket), the invoice query server (InvoiceServer, ports 80 and 8080) and the SSO sign-in service
 * with its module pages (SsoServer, port 9966, HTTPS). Used by the tests and by the README start; main() runs them by
 * hand. The IM and SSO stand-ins serve TLS with the key pair that the build makes under target/tls (pom.xml); the test
 * JVM trusts its certificate through target/tls/trust.p12.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;

public final class StandIns {

    public static final String HOST = "127.0.0.1";
    public static final int IM_PORT = 9080, QUERY_PORT = 80, WLFP_PORT = 8080, SSO_PORT = 9966;
    /** The stand-ins' key pair, made at build time (pom.xml, generate-sources); the path is from the project folder. */
    static final String KEY_STORE = "target/tls/standin.p12", KEY_STORE_PASSWORD = "standin";

    /** JVM-wide marker (a Runnable that stops the running set), shared by copies loaded by other class loaders. */
    private static final String RUNNING = "standin.StandIns.stopper";

    private static ImServer im;
    private static InvoiceServer query, wlfp;
    private static SsoServer sso;

    private StandIns() {
    }

    /** Starts every stand-in with fresh state from the seed files; does nothing when they already run. */
    public static synchronized void startAll() {
        if (im != null || System.getProperties().get(RUNNING) != null) {
            return; // already up, possibly started by a copy of this class in another class loader (Robolectric)
        }
        System.setProperty("java.awt.headless", "true");
        try {
            SSLServerSocketFactory tls = tls();
            im = new ImServer(HOST, IM_PORT);
            im.makeSecure(tls, null);
            im.start(30000, true); // WebSocket connections drop this read timeout (ImServer.openWebSocket)
            query = new InvoiceServer(HOST, QUERY_PORT);
            query.start(30000, true);
            wlfp = new InvoiceServer(HOST, WLFP_PORT);
            wlfp.start(30000, true);
            sso = new SsoServer(HOST, SSO_PORT);
            sso.makeSecure(tls, null);
            sso.start(30000, true);
            System.getProperties().put(RUNNING, (Runnable) StandIns::stopOwn);
        } catch (IOException e) {
            stopAll();
            throw new IllegalStateException("stand-in servers could not start: " + e, e);
        }
    }

    private static SSLServerSocketFactory tls() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEY_STORE_PASSWORD.toCharArray());
            return NanoHTTPD.makeSSLSocketFactory(keys, kmf);
        } catch (GeneralSecurityException e) {
            throw new IOException(KEY_STORE + ": " + e, e);
        }
    }

    /** Stops every stand-in that runs; safe to call more than once. */
    public static synchronized void stopAll() {
        Object stopper = System.getProperties().remove(RUNNING);
        if (stopper instanceof Runnable) {
            ((Runnable) stopper).run();
        }
        stopOwn();
    }

    private static synchronized void stopOwn() {
        if (im != null) {
            im.stop();
        }
        if (query != null) {
            query.stop();
        }
        if (wlfp != null) {
            wlfp.stop();
        }
        if (sso != null) {
            sso.stop();
        }
        im = null;
        query = wlfp = null;
        sso = null;
    }

    /** The running IM stand-in (null when stopped or started by a copy in another class loader), for tests that look at or add to its state. */
    public static synchronized ImServer im() {
        return im;
    }

    public static void main(String[] args) throws InterruptedException {
        startAll();
        System.out.println("Stand-ins up: IM https/wss " + HOST + ":" + IM_PORT + " (/IM/*.do, wss /IM/im.im), query "
                + HOST + ":" + QUERY_PORT + " (/seekUrlServlet.do), wlfp " + HOST + ":" + WLFP_PORT
                + " (/query/wlfp), SSO https " + HOST + ":" + SSO_PORT + " (/auth/ssoLogin, /m/...). Ctrl-C stops.");
        Runtime.getRuntime().addShutdownHook(new Thread(StandIns::stopAll));
        new CountDownLatch(1).await();
    }

    // ---- small helpers shared by the stand-ins ----

    static JsonObject resource(String name) {
        try (InputStream in = StandIns.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + name + " (stubs/data must be on the class path)");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case MD5 hex of the UTF-8 bytes: the client's PasswordEncoder.encode rule. */
    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lenient Base64: line breaks, blanks and the URL-safe alphabet are accepted; null when it does not decode. */
    static byte[] base64(String text) {
        if (text == null) {
            return null;
        }
        try {
            String clean = text.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
            return Base64.getMimeDecoder().decode(clean);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
