/*
 * Stand-in for the SSO sign-in service and the web module pages at https://<module host>:9966 (plain stand-in):
 * POST /auth/ssoLogin answers 200 with a fresh JSESSIONID cookie when the form field "target" Base64-decodes to
 * "username=<name>&pwd=<password>" with both present; GET /m/invoice, /m/process, /m/risk, /m/tax, /m/ask and the
 * /m/ask/... pages answer small HTML pages with a title.
 */
package standin;

import fi.iki.elonen.NanoHTTPD;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SsoServer extends NanoHTTPD {

    static final String HTML = "text/html; charset=UTF-8";
    private static final String[][] PAGES = {
            {"/m/invoice", "发票查询"}, {"/m/process", "办税流程"}, {"/m/risk", "风险提示"}, {"/m/tax", "税务资讯"},
            {"/m/ask", "纳税咨询"}, {"/m/ask/question/myQuestion", "我的提问"}, {"/m/ask/answer/myAsk", "我的回答"},
            {"/m/ask/message", "我的消息"}, {"/m/ask/draft", "草稿箱"}, {"/m/ask/focus", "我的关注"},
            {"/m/ask/integral", "我的积分"}};

    private final SecureRandom random = new SecureRandom();
    /** Signed-in sessions: JSESSIONID -> user name. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();

    public SsoServer(String host, int port) {
        super(host, port);
    }

    /**
     * Replies are never gzip-compressed here; NanoHTTPD's default compresses text replies such as
     * these HTML pages when the request accepts gzip.
     */
    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if ("/auth/ssoLogin".equals(session.getUri())) {
            return login(session);
        }
        for (String[] page : PAGES) {
            if (page[0].equals(session.getUri())) {
                return page(session, page[1], page[0].equals("/m/ask"));
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, HTML,
                "<html><head><title>404</title></head><body>not served by the stand-in</body></html>");
    }

    private Response login(IHTTPSession session) {
        try {
            if (session.getMethod() == Method.POST) {
                session.parseBody(new HashMap<>());
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
        }
        byte[] decoded = StandIns.base64(session.getParms().get("target"));
        String user = null, pwd = null;
        if (decoded != null) {
            for (String pair : new String(decoded, StandardCharsets.UTF_8).trim().split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals("username")) {
                    user = kv[1];
                } else if (kv.length == 2 && kv[0].equals("pwd")) {
                    pwd = kv[1];
                }
            }
        }
        if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty() || user.equals("null")) {
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, HTML,
                    "<html><head><title>登录失败</title></head><body>用户名或密码为空</body></html>");
        }
        String sid = Long.toHexString(random.nextLong()).toUpperCase() + Long.toHexString(random.nextLong()).toUpperCase();
        sessions.put(sid, user);
        Response r = newFixedLengthResponse(Response.Status.OK, HTML,
                "<html><head><title>登录成功</title></head><body>" + escape(user) + "</body></html>");
        r.addHeader("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        return r;
    }

    private Response page(IHTTPSession session, String title, boolean askIndex) {
        String user = null;
        String cookie = session.getHeaders().get("cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
                    user = sessions.get(kv[1]);
                }
            }
        }
        StringBuilder body = new StringBuilder("<h3>").append(title).append("</h3><p>")
                .append(user == null ? "未登录" : "当前用户：" + escape(user)).append("</p>");
        if (askIndex) {
            body.append("<ul>");
            for (String[] page : PAGES) {
                if (page[0].startsWith("/m/ask/")) {
                    body.append("<li><a href=\"").append(page[0]).append("\">").append(page[1]).append("</a></li>");
                }
            }
            body.append("</ul>");
        }
        return newFixedLengthResponse(Response.Status.OK, HTML, "<html><head><meta charset=\"UTF-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
