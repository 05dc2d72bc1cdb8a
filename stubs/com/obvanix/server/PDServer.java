package com.obvanix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's sign-in and billing server, on 127.0.0.1. It is not the real service:
 * it keeps accounts, tokens, QR logins and orders in memory and computes each answer from the
 * request, in the {status, info, data, msg} shape the SDK reads (info 1 is success). Orders are
 * created unpaid and nothing here pays them. In runs it also answers the QQ, Weibo and WeChat
 * user-info APIs, which the SDK's openApiUrl setting points here.
 */
public class PDServer {
    public static final int TOKEN_INVALID = 10112601;
    public static final int WRONG_PASSWORD = 10112602;
    public static final int WRONG_CODE = 10112603;
    public static final int BAD_REQUEST = 10112604;
    public static final int BAD_IDENTITY = 10112605;
    public static final int QR_EXPIRED = 10112606;
    public static final int OPEN_AUTH_FAILED = 10112607;
    public static final int MINOR_LIMITED = 10112608;
    public static final int REAL_NAME_REQUIRED = 10112609;
    public static final int ALREADY_VERIFIED = 10112610;
    public static final int BAD_AMOUNT = 10112611;

    /** The private half of the key in the SDK's verifyCodePublicKey setting. */
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCq85aDABhJiNYKPjTQMqyNiulR13os2M/Cv/bRQJDTjCYcGfQyx6hJ3yEC/JzDomyqrOENS2bzTQznvkZ1XfVHS4W7xCyciwq52ZrlF9uKnFrFzbNNytSZ4w/B37qScwLjGcACsCJ2kSq5voPcQK9Ehz9fIgnexVsigQoyhEukfxTQRhHs+81rMuNuW4UWO8mhDg7NyaP7L0wj9e6JBrdpUgBlZLUP9lLePUuNCBj6sf0oNvfmBqblHGqMMaYk0hyVISRDFuJq4HCgHefLFx0TG8E3dNms0nzEnzfLhsTRrFZkkGyxoS199NGQU9pYD9NbzqtIBzd7xgz/++WxCGp8LdPSISEVymVFBDmPs1T5NucOZJN6AlMILppcW+oD845GzLPxxMvhR3jJY+Kx6CKhenHtHmR53RZtxvf4auRyzjug2NwUhbUOit5SpWcu/3G4QA6IMa4mtN46lt9DQYsGGfiXODR2naMwGoDpweKIsnMQxncxgARZ4BO3lamRu/osGHnKyATlz6kRke5OP2oxGF953wc/6WCjrlyMrXzH8zsPR5Cgvu+zpfbux5SFmRJJR17EQzRvE14rLKOcrgaWBc4OinC/sHFGhIRCa3zTW7aRKZKrf0UrBxqdlMxweht/xHh18DdKwmBdeh+D9k1zbBTcXS4uz+0EYBqVcaTr4aJRrLNlqKDRULWWhYFgzKLPw7N8s5T5ZYwu9uZiPQ8stQAvkmyIfvf2Nx+v5CAAG+y75E+1TiSAtAZpllJ+g0Qk1Hyur7LWSLOGxWzNiF9lN/uIlI/sJpeCEpbry5XQnbOxw51w4FMikemUS5HrETdTp6YIkAhno+HzPTZ7Y5i5mOzBGBsVrihjPhivhQJXlFXGwzFp8nO3Vck0febQn6mAijXQ27rnkUptFYD63FL1t8adsHW8SMrBxVTSwzoar1Tz5Ftgqb3DjMpz7Hwz8ErezV6YBaofUjtk1fpwv6wADRoLPvhNnWJVBFHobptLI615V6N9uZSPsbCh94nipGLOP2f40fxG/oodZPBkp7qfTSTTcQX134+epwrIZxF1yHxF9tRfWkgUARKKRYyyXqj3kzRWF/323cZ7l1R6T2iKSM89Gt5Bo9HmfM4+OLQbxDpthNukiPy4XTtLl2bKUfVHsrgE7HLyaq57vdherVVbp6FKyYy2IY4gRrYi4vm77qlQuR3+3A/ypeGIGcuebNJxaRN8RaPSNBO2JRYBcd0w9wdbQhcYbi4ElzExCSixTPEuM+V4UobPB9kfohmxrP8hNdxZNYQs4va1+/fXj5GG1wHM2FIPoXSl6kMi10BxlLuFH5q4+Ttys+6/UNmDQAraI4H1F3VikzVJ+aURPwm0lFekswWHTnaKkDlZHu13IhVUF/b5Dv3RCsPAq2y33iGbFPAlIkFLnKkokrXQqIN+mjwSj+uzEHoNE3bg4maf/W9R7w2MbWlS+YcKq+A//tRJ7nxOQdOKCwlY9lrjJ4FQHISfJYpYdFU7xKlpsX/+QJ7GhC5JGUu5fy7ThIRrOHLaA7NVf4nciWEsCQsn5+fNd3ucSa3IZQxghSp=";

    private static PDServer running;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> qrLogins = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private boolean realNameRequired;
    private int nextUserId = 10001;
    private int nextOrderId = 1;

    static class Account {
        String userid, account, password, openId, openToken, idNo, name;
        String token;
    }

    /** Starts the stand-in on port, once per process; later calls return the running one. */
    public static synchronized PDServer start(int port) throws Exception {
        if (running == null) {
            running = new PDServer(port);
        }
        return running;
    }

    private PDServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The code the stand-in "texts" to a phone number, as the player would read it. */
    public synchronized String smsCode(String account) {
        String code = smsCodes.get(account);
        if (code == null) {
            code = String.valueOf(100000 + random.nextInt(900000));
            smsCodes.put(account, code);
        }
        return code;
    }

    /** The server's policy: open logins of players without an identity are refused (10112609). */
    public synchronized void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    /** An order as the stand-in keeps it (null if unknown): status stays unpaid. */
    public synchronized JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    /** Billing's word that an order was paid; only a test's own call gives it. */
    public synchronized void markPaid(String orderId) throws Exception {
        orders.get(orderId).put("status", "paid");
    }

    private synchronized void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
            byte[] key = null;
            JSONObject json = null;
            if (body.startsWith("{")) {
                json = new JSONObject(body);
            } else {
                p.putAll(form(body));
            }
            if (p.containsKey("key") && p.containsKey("data")) {
                key = rsaDecrypt(p.get("key"));
                JSONObject fields = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(p.get("data"))), StandardCharsets.UTF_8));
                p.clear();
                for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                    String name = it.next();
                    p.put(name, fields.getString(name));
                }
            }
            String answer = route(path, p, json);
            if (key != null && answer.startsWith("{")) {
                JSONObject sealed = new JSONObject(answer);
                if (sealed.has("data")) {
                    byte[] data = sealed.get("data").toString().getBytes(StandardCharsets.UTF_8);
                    sealed.put("data", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, data)));
                }
                answer = sealed.toString();
            }
            reply(exchange, 200, answer);
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private String route(String path, Map<String, String> p, JSONObject json) throws Exception {
        switch (path) {
            case "/user/account":
                return accountLogin(p);
            case "/user/token":
                return tokenLogin(p);
            case "/user/aliyun":
                // The carrier's token "pn-<number>-<nonce>" gives the phone number: one account a number.
                String[] issued = p.get("opentoken").split("-");
                return issued.length < 3 || !issued[0].equals("pn") ? fail(OPEN_AUTH_FAILED, "一键登录token无效")
                        : login(openAccount("aliyun", issued[1]), p);
            case "/user/open":
                return openLogin(p);
            case "/user/idcode":
                return smsCode(p.get("id")).equals(p.get("code")) ? ok(new JSONObject()) : fail(WRONG_CODE, "验证码错误");
            case "/user/qr":
                return qr(p);
            case "/user/identity/verify":
            case "/user/identity/resubmit":
                return identity(json, path.endsWith("resubmit"));
            case "/agreement/user.html":
                return "<html><body><h1>用户协议</h1></body></html>";
            case "/agreement/privacy.html":
                return "<html><body><h1>隐私政策</h1></body></html>";
            case "/user/info":
                Account viewer = tokens.get(p.get("token"));
                return viewer == null ? "<html><body>请先登录</body></html>"
                        : "<html><body>玩家 " + viewer.userid + " " + viewer.account + "</body></html>";
            case "/message":
                Account reader = tokens.get(p.get("token"));
                if (reader == null) {
                    return new JSONObject().put("success", 0).toString();
                }
                JSONArray list = new JSONArray().put(new JSONObject().put("id", 1).put("title", "欢迎")
                        .put("content", "欢迎你，" + reader.account));
                return new JSONObject().put("success", 1).put("data", list).toString();
            case "/user/get_user_info":
                // Unlike QQ's get_user_info, any non-empty access_token passes here and
                // oauth_consumer_key is never checked. The answer holds only ret and a nickname
                // made from the openid's last four characters, without the profile fields, such as
                // figureurl, that QQ returns.
                return p.get("access_token").isEmpty() ? new JSONObject().put("ret", -1).put("msg", "access_token is empty").toString()
                        : new JSONObject().put("ret", 0).put("nickname", "QQ玩家" + tail(p.get("openid"))).toString();
            case "/2/users/show.json":
                // Unlike Weibo's users/show, the access_token is never checked and id is echoed
                // back as the given string, not a number. The answer holds only id and a
                // screen_name made from the uid's last four characters.
                return new JSONObject().put("id", p.get("uid")).put("screen_name", "微博玩家" + tail(p.get("uid"))).toString();
            case "/sns/userinfo":
                Account wx = accounts.get("weixin:" + p.get("openid"));
                // An unknown openid and a token that does not match both give errcode 40003 here.
                // WeChat reports a bad access_token with its own error instead. A success holds
                // only openid and a nickname, without WeChat's other fields such as headimgurl and
                // unionid.
                return wx == null || !wx.openToken.equals(p.get("access_token"))
                        ? new JSONObject().put("errcode", 40003).put("errmsg", "invalid openid").toString()
                        : new JSONObject().put("openid", wx.openId).put("nickname", "微信玩家" + tail(wx.openId)).toString();
        }
        if (path.equals("/platform/order")) {
            return platformOrder(p);
        }
        if (path.startsWith("/pay/channels/")) {
            JSONArray channels = new JSONArray();
            for (String type : new String[]{"wechatpay", "wechatweb", "alipay", "aliweb", "unionpay"}) {
                channels.put(new JSONObject().put("type", type));
            }
            return p.containsKey("package_name") ? ok(channels) : fail(BAD_REQUEST, "参数错误");
        }
        if (path.startsWith("/pay/")) {
            return createOrder(path.substring("/pay/".length()).split("/"), p);
        }
        return fail(BAD_REQUEST, "未知接口");
    }

    private String accountLogin(Map<String, String> p) throws Exception {
        String name = p.get("account");
        if (isEmpty(p.get("device")) || isEmpty(p.get("appkey")) || isEmpty(name)) {
            return fail(BAD_REQUEST, "参数错误");
        }
        Account account = accounts.get(name);
        if (p.containsKey("password")) {
            String password = new String(rsaDecrypt(p.get("password")), StandardCharsets.UTF_8);
            if (account == null) {
                account = newAccount(name);
                account.password = password;
            } else if (!password.equals(account.password)) {
                return fail(WRONG_PASSWORD, "密码错误");
            }
        } else if (!smsCode(name).equals(p.get("code"))) {
            return fail(WRONG_CODE, "验证码错误");
        } else if (account == null) {
            account = newAccount(name);
        }
        return login(account, p);
    }

    private String tokenLogin(Map<String, String> p) throws Exception {
        Account account = tokens.get(p.get("token"));
        if (account == null || !account.userid.equals(p.get("userid"))) {
            return fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return login(account, p);
    }

    private String openLogin(Map<String, String> p) throws Exception {
        String proof = isEmpty(p.get("code")) ? p.get("opentoken") : p.get("code");
        Account known = accounts.get(p.get("openname") + ":" + p.get("openID"));
        if (isEmpty(p.get("openname")) || (isEmpty(proof) && known == null)) {
            return fail(OPEN_AUTH_FAILED, "第三方授权失败");
        }
        return login(isEmpty(proof) ? known : openAccount(p.get("openname"), proof), p);
    }

    /** The provider's account behind a code or token: the same proof gives the same open id. */
    private Account openAccount(String provider, String proof) throws Exception {
        String openId = provider + "_" + sha256(proof).substring(0, 16);
        Account account = accounts.get(provider + ":" + openId);
        if (account == null) {
            account = newAccount(provider + ":" + openId);
            account.openId = openId;
        }
        account.openToken = "ot_" + sha256(openId + random.nextLong()).substring(0, 24);
        return account;
    }

    private String login(Account account, Map<String, String> p) throws Exception {
        if (!isEmpty(p.get("idno")) && !isEmpty(p.get("name"))) {
            if (!validIdNumber(p.get("idno"))) {
                return fail(BAD_IDENTITY, "身份证号码不正确");
            }
            account.idNo = p.get("idno");
            account.name = p.get("name");
        }
        if (account.idNo != null && age(account.idNo) < 18) {
            return fail(MINOR_LIMITED, "未成年人当前时段不可登录", new JSONObject().put("userid", account.userid));
        }
        if (realNameRequired && account.idNo == null && account.openId != null) {
            return fail(REAL_NAME_REQUIRED, "请先完成实名认证", new JSONObject().put("open_id", account.openId)
                    .put("open_token", account.openToken).put("certification_flag", "1"));
        }
        boolean created = account.token == null;
        if (created) {
            account.token = "tk_" + sha256(account.userid + random.nextLong()).substring(0, 32);
            tokens.put(account.token, account);
        }
        boolean realName = account.idNo != null;
        JSONObject data = new JSONObject()
                .put("token", account.token).put("userid", account.userid).put("account", account.account)
                .put("idcard", realName ? account.idNo.substring(0, 6) + "********" + account.idNo.substring(14) : "")
                .put("isRealName", realName ? "1" : "0").put("create", created ? "1" : "0")
                .put("isAdUser", "0").put("certificate", realName ? "1" : "0").put("aas", realName ? "1" : "0")
                .put("id_token", "idt_" + account.token).put("millsec", String.valueOf(System.currentTimeMillis()));
        if (account.openId != null) {
            data.put("open_id", account.openId).put("open_token", account.openToken);
        }
        return ok(data);
    }

    private String qr(Map<String, String> p) throws Exception {
        String uuid = p.get("uuid");
        if ("qrlogin".equals(p.get("action"))) {
            Account account = tokens.get(p.get("token"));
            if (account == null) {
                return fail(TOKEN_INVALID, "登录已失效，请重新登录");
            }
            qrLogins.put(uuid, account);
            return ok(new JSONObject().put("uuid", uuid).put("userid", account.userid));
        }
        Account scanned = qrLogins.remove(uuid);
        return scanned == null ? fail(QR_EXPIRED, "二维码已失效")
                : ok(new JSONObject().put("uuid", uuid).put("userid", scanned.userid).put("confirmed", "1"));
    }

    private String identity(JSONObject json, boolean resubmit) throws Exception {
        Account account = tokens.get(json.optString("token"));
        if (account == null || !account.userid.equals(json.optString("userid"))) {
            return fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (account.idNo != null && !resubmit) {
            return fail(ALREADY_VERIFIED, "已完成实名认证");
        }
        String idNo = new String(rsaDecrypt(json.getString("idno")), StandardCharsets.UTF_8);
        String name = new String(rsaDecrypt(json.getString("name")), StandardCharsets.UTF_8);
        if (!validIdNumber(idNo) || name.trim().isEmpty()) {
            return fail(BAD_IDENTITY, "身份证号码不正确");
        }
        account.idNo = idNo;
        account.name = name;
        return ok(new JSONObject().put("isRealName", "1").put("age", age(idNo)));
    }

    private String createOrder(String[] appAndType, Map<String, String> p) throws Exception {
        if (appAndType.length != 2 || !appAndType[0].equals(p.get("app_id")) || isEmpty(p.get("pd_device_id"))) {
            return fail(BAD_REQUEST, "参数错误");
        }
        double fee = Double.parseDouble(p.get("total_fee"));
        if (fee <= 0) {
            return fail(BAD_AMOUNT, "金额错误");
        }
        String orderId = "PD" + (nextOrderId++);
        JSONObject order = new JSONObject().put("order_id", orderId).put("pay_type", appAndType[1])
                .put("total_fee", p.get("total_fee")).put("subject", p.get("subject"))
                .put("extra", p.get("extra")).put("status", "unpaid");
        orders.put(orderId, order);
        return ok(new JSONObject(order.toString()));
    }

    /**
     * An order for the platform layer. A refusal's data is the encoded {code, msg} that the SDK's
     * DesUtil reads: 1 bad request, 2 login expired, 0 the game's order is already paid, 5 a
     * child under 8, 6 over a minor's single-payment limit, 98 nothing to pay. The same unpaid
     * game order (extra) gets the same order id again.
     */
    private String platformOrder(Map<String, String> p) throws Exception {
        String appKey = p.get("appkey");
        if (isEmpty(appKey) || isEmpty(p.get("device")) || isEmpty(p.get("goods_register_id"))) {
            return platformFail(appKey == null ? "" : appKey, "1", "参数错误");
        }
        double total = Long.parseLong(p.get("goods_number")) * Double.parseDouble(p.get("goods_price"));
        if (total <= 0) {
            return platformFail(appKey, "98", "无需支付");
        }
        if (!isEmpty(p.get("userid"))) {
            Account account = tokens.get(p.get("token"));
            if (account == null || !account.userid.equals(p.get("userid"))) {
                return platformFail(appKey, "2", "登录已失效，请重新登录");
            }
            int age = account.idNo == null ? 18 : age(account.idNo);
            if (age < 8) {
                return platformFail(appKey, "5", "未满8周岁的用户不能充值");
            }
            if ((age < 16 && total > 50) || (age < 18 && total > 100)) {
                return platformFail(appKey, "6", "超出未成年人单次充值限额（" + (age < 16 ? 50 : 100) + "元）");
            }
        }
        for (JSONObject order : orders.values()) {
            if (!isEmpty(p.get("extra")) && p.get("extra").equals(order.optString("extra"))) {
                return "paid".equals(order.getString("status")) ? platformFail(appKey, "0", "订单已完成")
                        : ok(new JSONObject().put("order_id", order.getString("order_id")));
            }
        }
        String orderId = "PD" + (nextOrderId++);
        orders.put(orderId, new JSONObject().put("order_id", orderId).put("pay_type", "platform")
                .put("total_fee", String.valueOf(total)).put("subject", p.get("goods_name"))
                .put("extra", p.get("extra")).put("status", "unpaid"));
        return ok(new JSONObject().put("order_id", orderId));
    }

    private static String platformFail(String appKey, String code, String msg) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(appKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(java.util.Arrays.copyOf(md5, 8), "DES"));
        String body = new JSONObject().put("code", code).put("msg", msg).toString();
        return new JSONObject().put("status", BAD_REQUEST).put("info", 0).put("msg", msg)
                .put("data", Base64.getEncoder().encodeToString(cipher.doFinal(body.getBytes(StandardCharsets.UTF_8)))).toString();
    }

    private Account newAccount(String name) {
        Account account = new Account();
        account.userid = String.valueOf(nextUserId++);
        account.account = name;
        accounts.put(name, account);
        return account;
    }

    /** The 18-character resident id: digits, a real birth year, and the ISO 7064 check. */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static int age(String idNo) {
        return java.time.Year.now().getValue() - Integer.parseInt(idNo.substring(6, 10));
    }

    private static String ok(Object data) throws Exception {
        return new JSONObject().put("status", 0).put("info", 1).put("data", data).put("msg", "success").toString();
    }

    private static String fail(int status, String msg) throws Exception {
        return fail(status, msg, new JSONObject());
    }

    private static String fail(int status, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("status", status).put("info", 0).put("data", data).put("msg", msg).toString();
    }

    private static byte[] rsaDecrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        return cipher.doFinal(Base64.getDecoder().decode(base64));
    }

    /** AES/GCM with the 12-byte IV in front, the SDK's sealing of encrypted requests. */
    private byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.DECRYPT_MODE) {
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
            return cipher.doFinal(data, 12, data.length - 12);
        }
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = new byte[12 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 12);
        System.arraycopy(sealed, 0, out, 12, sealed.length);
        return out;
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String tail(String id) {
        return id == null || id.length() < 4 ? String.valueOf(id) : id.substring(id.length() - 4);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String text) {
        try {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }
}
