/*
 * Stand-in for the invoice query servers: http://query.example/seekUrlServlet.do (port 80; querytype=yzm answers
 * a captcha PNG whose code is remembered for that client, querytype=doseek checks it and answers the one JSON line
 * the client reads) and the "wlfp" query http://<module host>:8080/query/wlfp. Both look invoices up in
 * standin/invoices.json. One instance runs per port; each serves both paths.
 */
package standin;

import static standin.StandIns.map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class InvoiceServer extends NanoHTTPD {

    static final String JSON = "application/json; charset=UTF-8";
    private static final Random RANDOM = new SecureRandom();
    /** Captcha codes given out, by client key (JSESSIONID cookie of the captcha reply, and the remote address). */
    private static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();

    private final JsonObject data = StandIns.resource("standin/invoices.json");

    public InvoiceServer(String host, int port) {
        super(host, port);
        CAPTCHAS.clear();
    }

    /** The code of the captcha handed out last (for tests, which cannot read the picture); kept JVM-wide. */
    public static String lastCaptcha() {
        return System.getProperty("standin.lastCaptcha");
    }

    /**
     * Replies are never gzip-compressed here; NanoHTTPD's default compresses text and JSON replies
     * when the request accepts gzip.
     */
    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> params = session.getParms();
        if ("/seekUrlServlet.do".equals(session.getUri())) {
            if ("yzm".equals(params.get("querytype"))) {
                return captcha(session);
            }
            if ("doseek".equals(params.get("querytype"))) {
                return text(doseek(session, params));
            }
        } else if ("/query/wlfp".equals(session.getUri())) {
            JsonObject invoice = find(params.get("fpdm"), params.get("fphm"));
            if (invoice == null) {
                return text("");
            }
            return text(ImServer.GSON.toJson(Collections.singletonList(map("fpdm", str(invoice, "fpdm"),
                    "fphm", str(invoice, "fphm"), "nsrsbh", str(invoice, "nsrsbh"), "nsrmc", str(invoice, "nsrmc"),
                    "lrrq", str(invoice, "lrrq"), "kjje", str(invoice, "kjje"), "fpzt", invoice.get("fpzt").getAsInt()))));
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not served by the stand-in");
    }

    private static Response text(String body) {
        return newFixedLengthResponse(Response.Status.OK, JSON, body);
    }

    private Response captcha(IHTTPSession session) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(RANDOM.nextInt(10));
        }
        String sid = Long.toHexString(RANDOM.nextLong()).toUpperCase();
        CAPTCHAS.put("sid:" + sid, code.toString());
        CAPTCHAS.put("ip:" + session.getRemoteIpAddress(), code.toString());
        System.setProperty("standin.lastCaptcha", code.toString());
        byte[] png = Pictures.captcha(code.toString(), RANDOM);
        Response r = newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
        r.addHeader("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        r.addHeader("Cache-Control", "no-cache");
        return r;
    }

    /** The client's key: a JSESSIONID we gave out when its Cookie carries one, else its address. */
    private static String clientKey(IHTTPSession session) {
        String cookie = session.getHeaders().get("cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && CAPTCHAS.containsKey("sid:" + kv[1])) {
                    return "sid:" + kv[1];
                }
            }
        }
        return "ip:" + session.getRemoteIpAddress();
    }

    private String doseek(IHTTPSession session, Map<String, String> params) {
        String fpdm = params.get("fpdm"), fphm = params.get("fphm");
        if (fpdm == null || fpdm.trim().isEmpty() || fphm == null || fphm.trim().isEmpty()) {
            return result("5", map("msg", "请输入发票代码和发票号码"));
        }
        for (JsonElement busy : data.getAsJsonArray("busyCities")) {
            if (busy.getAsString().equals(params.get("cityid"))) {
                return result("1", map());
            }
        }
        for (JsonElement closed : data.getAsJsonArray("closedCities")) {
            if (closed.getAsString().equals(params.get("cityid"))) {
                return result("5", map("msg", "该地区发票查询系统维护中，请稍后再试"));
            }
        }
        if (params.containsKey("yzm")) {
            String want = CAPTCHAS.remove(clientKey(session)); // a captcha is good for one query
            if (want == null || !want.equalsIgnoreCase(params.get("yzm").trim())) {
                return result("2", map());
            }
        }
        JsonObject invoice = find(fpdm, fphm);
        if (invoice == null) {
            return result("3", map("msg", "查无此票", "memo", "<ul><li>请核对发票代码和发票号码是否正确</li><li>新开发票可能尚未上传</li></ul>"));
        }
        List<String> wrong = new ArrayList<>();
        String[][] checks = {{"nsrsbh", "纳税人识别号"}, {"kprq", "开票日期"}, {"kpje", "开票金额"}, {"kpdw", "开票单位"}, {"fpmm", "发票密码"}};
        for (String[] c : checks) {
            String given = params.get(c[0]), known = str(invoice, c[0].equals("kpje") ? "kjje" : c[0]);
            if (given != null && !given.trim().isEmpty() && !known.isEmpty() && !amountOrText(given.trim(), known)) {
                wrong.add("<li>" + c[1] + "与税务机关记录不符</li>");
            }
        }
        if (!wrong.isEmpty()) {
            return result("3", map("msg", "发票信息不符", "memo", "<ul>" + String.join("", wrong) + "</ul>"));
        }
        String state = invoice.get("fpzt").getAsInt() == 20 ? "作废发票" : "正常发票";
        return result("0", map("info", "查询结果：该发票为<b>" + state + "</b>",
                "moreinfo", "<ul><li>发票代码：" + str(invoice, "fpdm") + "</li><li>发票号码：" + str(invoice, "fphm")
                        + "</li><li>纳税人识别号：" + str(invoice, "nsrsbh") + "</li><li>纳税人名称：" + str(invoice, "nsrmc")
                        + "</li><li>开票日期：" + str(invoice, "kprq") + "</li><li>开票金额：" + str(invoice, "kjje") + "</li></ul>"));
    }

    private static boolean amountOrText(String given, String known) {
        try {
            return Double.parseDouble(given) == Double.parseDouble(known);
        } catch (NumberFormatException e) {
            return given.equals(known);
        }
    }

    private static String result(String error, Map<String, Object> fields) {
        Map<String, Object> m = map("error", error);
        m.putAll(fields);
        return ImServer.GSON.toJson(m);
    }

    private JsonObject find(String fpdm, String fphm) {
        if (fpdm == null || fphm == null) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("invoices")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "fpdm").equals(fpdm.trim()) && str(o, "fphm").equals(fphm.trim())) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
