/*
 * Stand-in for the SDK's account and billing server (the host behind the url_account, url_billing
 * and momo_request_url settings). Plain JDK HTTP server on 127.0.0.1 with the state it needs in
 * memory: accounts, passwords, tokens, salts, OTP codes, balances and orders. The endpoints are
 * listed in stubs/server/ENDPOINTS.md. Every charge answers unpaid; only test code may call
 * setPaid(true).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8686;
    // the demo's client_key / client_secret (src/main/res/values/config.xml)
    public static final String CLIENT_KEY = "demo_client_key";
    public static final String CLIENT_SECRET = "demo_client_secret";

    static final int OK = 0;
    static final int BAD_LOGIN = -2;
    static final int EXISTS = -3;
    static final int BAD_OTP = -4;
    static final int NO_ORDER = -5;
    static final int CARD_USED = -6;
    static final int NO_BALANCE = -50;
    static final int CARD_MISMATCH = -51;
    static final int WRONG_OLD_PASSWORD = -53;
    static final int UNPAID = -60;
    static final int BAD_DATA = -100;
    static final int TOKEN_INVALID = -102;
    static final int TOKEN_EXPIRED = -103;
    static final int REFRESH_EXPIRED = -213;
    static final int REFRESH_INVALID = -214;

    static final int VND_PER_VXU = 1000;

    static final String MSG_UNPAID = "Giao dịch chưa được thanh toán";

    // every {code, message, data} endpoint
    private static final Set<String> ENDPOINTS = new HashSet<>(Arrays.asList("authorize/salt", "login", "register",
            "registerphone", "confirmregisterphone", "registerdevice", "logindevice", "authorize/refreshtoken",
            "getprofile", "changenickname", "changepassword", "changeemail", "changemobile", "verifyemail",
            "verifymobile", "addcard", "authorize/sendotp", "authorize/verifyotp", "logout", "checkreview",
            "getconfig/getservicewithout", "billing/getbalance", "ListInAppProducts", "listrechargetype",
            "listrechargetypevxu", "listrechargetypepackage", "listrechargetypegameoffline", "listcardtype",
            "getHistory", "atm_addpackage", "visa_addpackage", "wallet_addpackage", "bankplus_addpackage",
            "momo_addpackage", "atm_addcoin", "visa_addcoin", "wallet_addcoin", "atm_addvxu", "visa_addvxu",
            "atm_addgameoffline", "card_addpackage", "card_addcoin", "card_addvxu", "card_addgameoffline",
            "vxu_addpackage", "vxu_addcoin", "billing/deduct", "billing/topup", "rechargemobileinit",
            "rechargepackagemobileinit", "MomoPurchaseInit", "MomoPurchaseVxuInit", "MomoPurchasePackageInit",
            "rechargegoogleplayconfirm", "RechargeMomoConfirm", "RechargeMomoVxuConfirm"));
    // endpoints that do not look at access_token
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("authorize/salt", "login", "register",
            "registerphone", "confirmregisterphone", "registerdevice", "logindevice", "authorize/refreshtoken", "logout",
            "checkreview", "getconfig/getservicewithout", "listcardtype", "listrechargetypegameoffline",
            "atm_addgameoffline", "card_addgameoffline"));
    // endpoints that check access_token only when one is sent
    private static final Set<String> OPTIONAL = new HashSet<>(Arrays.asList("authorize/sendotp",
            "authorize/verifyotp", "ListInAppProducts", "listrechargetype", "listrechargetypevxu",
            "listrechargetypepackage"));
    // paid orders of these endpoints add their amount to the wallet balance
    private static final Set<String> WALLET_CREDIT = new HashSet<>(Arrays.asList("atm_addvxu", "visa_addvxu",
            "MomoPurchaseVxuInit"));

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static class Account {
        String mId, mName, mPassword = "", mNickName = "", mFullName = "", mEmail = "", mMobile = "";
        String mBirthday = "", mCard = "", mCardDate = "", mCardLoc = "";
        int mVerifyEmail, mVerifyMobile, mBalance;
    }

    static class Grant {
        String mAccount, mRefresh;
        long mExpires;

        Grant(String account, long lifetime, String refresh) {
            mAccount = account;
            mExpires = System.currentTimeMillis() + lifetime;
            mRefresh = refresh;
        }

        boolean expired() {
            return System.currentTimeMillis() >= mExpires;
        }
    }

    static class Order {
        String mId, mAccount, mKind, mTime, mRole;
        int mAmount;
        boolean mPaid;
    }

    private HttpServer mServer;
    private int mPort;
    private boolean mPaid;
    // what a scratch card is worth while charges are paid
    private final int mCardValue = 10000;
    private long mAccessLifetime = 60L * 60 * 1000;
    private long mRefreshLifetime = 30L * 24 * 60 * 60 * 1000;
    private int mNextId = 100001;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Grant> mAccessTokens = new HashMap<>();
    private final Map<String, Grant> mRefreshTokens = new HashMap<>();
    private final Map<String, String> mSalts = new HashMap<>();
    private final Map<String, String> mOtps = new HashMap<>();
    private final Map<String, String> mSentPasswords = new HashMap<>();
    private final Map<String, Order> mOrders = new LinkedHashMap<>();
    private final Set<String> mUsedCards = new HashSet<>();
    private final Set<String> mMomoTransIds = new HashSet<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT);
        StubServer server = start(port);
        System.out.println("Stand-in server: http://127.0.0.1:" + server.mPort + "/");
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.mServer.createContext("/", server);
        server.mServer.start();
        server.mPort = server.mServer.getAddress().getPort();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mPort;
    }

    // ---- test hooks ----

    /** Tests only: charges succeed while on. */
    public synchronized void setPaid(boolean paid) {
        mPaid = paid;
    }

    /** Lifetime of access tokens issued from now on, in milliseconds. */
    public synchronized void setAccessTokenLifetime(long millis) {
        mAccessLifetime = millis;
    }

    /** Lifetime of refresh tokens issued from now on, in milliseconds. */
    public synchronized void setRefreshTokenLifetime(long millis) {
        mRefreshLifetime = millis;
    }

    /** The last OTP code sent to an e-mail address or phone number, or null. */
    public synchronized String lastOtp(String target) {
        return mOtps.get(target);
    }

    /** The last new password sent to an e-mail address or phone number (forgot password), or null. */
    public synchronized String lastPassword(String target) {
        return mSentPasswords.get(target);
    }

    /** Whether an access token still opens its session (not logged out, not expired). */
    public synchronized boolean acceptsToken(String accessToken) {
        Grant g = mAccessTokens.get(accessToken);
        return g != null && !g.expired();
    }

    /** Tests only: an account that exists before the test, with its wallet balance. */
    public synchronized void addAccount(String name, String password, int balance) {
        Account a = newAccount(name);
        a.mPassword = password;
        a.mBalance = balance;
    }

    /** The game server and character ("ServerId/roleId") of the last order paid from a wallet. */
    public synchronized String lastOrderRole() {
        String role = null;
        for (Order o : mOrders.values()) {
            if (o.mRole != null) {
                role = o.mRole;
            }
        }
        return role;
    }

    /** Wallet balance of an account (by user name), or -1 if there is none. */
    public synchronized int balance(String account) {
        Account acc = mAccounts.get(account);
        return acc == null ? -1 : acc.mBalance;
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.equals("paygamebill")) {
                send(ex, 200, "application/json; charset=utf-8", payGameBill(body).toString());
            } else if (path.equals("getmessagegame")) {
                JsonObject notice = new JsonObject();
                notice.addProperty("from", "");
                notice.addProperty("fts", "0");
                notice.addProperty("to", "");
                notice.addProperty("tts", "0");
                notice.addProperty("msg", "");
                send(ex, 200, "application/json; charset=utf-8", notice.toString());
            } else if (path.startsWith("pay/") && mOrders.containsKey(path.substring(4))) {
                payPage(ex, mOrders.get(path.substring(4)));
            } else if (path.endsWith(".png")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, PNG.length);
                ex.getResponseBody().write(PNG);
                ex.close();
            } else if (path.equals("app") || path.startsWith("app/")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>Ứng dụng " + path + "</h3></body></html>");
            } else {
                Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
                params.putAll(parseForm(body));
                // the Zen billing root (url_billing_zenid) answers as the main one, but for its list of ways
                boolean zen = path.startsWith("zen/");
                JsonObject reply = dispatch(zen ? path.substring(4) : path, params, zen);
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Không tìm thấy");
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.toString());
                }
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", "Lỗi máy chủ: " + e);
        }
    }

    private JsonObject dispatch(String path, Map<String, String> p, boolean zen) throws Exception {
        if (!ENDPOINTS.contains(path)) {
            return null;
        }
        String[] f = decrypt(p.get("data"));
        if (f == null) {
            return reply(BAD_DATA, "Dữ liệu không hợp lệ", "");
        }
        Account acc = null;
        String token = p.getOrDefault("access_token", "");
        if (!PUBLIC.contains(path)) {
            if (!token.isEmpty()) {
                Grant g = mAccessTokens.get(token);
                if (g == null) {
                    return reply(TOKEN_INVALID, "Phiên đăng nhập không hợp lệ", "");
                }
                if (g.expired()) {
                    return reply(TOKEN_EXPIRED, "Phiên đăng nhập đã hết hạn", "");
                }
                acc = mAccounts.get(g.mAccount);
            } else if (!OPTIONAL.contains(path)) {
                return reply(TOKEN_INVALID, "Bạn chưa đăng nhập", "");
            }
        }

        switch (path) {
            // ---- account ----
            case "authorize/salt": {
                String salt = randomHex(16);
                mSalts.put(field(f, 0), salt);
                return reply(OK, "Thành công", salt);
            }
            case "login": {
                Account a = find(field(f, 0));
                if (a == null || a.mPassword.isEmpty() || !a.mPassword.equals(field(f, 1))) {
                    return reply(BAD_LOGIN, "Sai tên đăng nhập hoặc mật khẩu", "");
                }
                return session(a, "Đăng nhập thành công");
            }
            case "register": {
                String name = field(f, 0);
                if (name.isEmpty() || field(f, 1).isEmpty()) {
                    return reply(BAD_DATA, "Tên đăng nhập và mật khẩu không được để trống", "");
                }
                if (find(name) != null) {
                    return reply(EXISTS, "Tài khoản đã tồn tại", "");
                }
                Account a = newAccount(name);
                a.mPassword = field(f, 1);
                setContact(a, field(f, 2), 0);
                a.mBirthday = field(f, 3);
                a.mCard = field(f, 4);
                a.mCardDate = field(f, 5);
                a.mCardLoc = field(f, 6);
                return session(a, "Đăng ký thành công");
            }
            case "registerphone":
            case "authorize/sendotp":
            case "changeemail":
            case "changemobile": {
                String target = field(f, 0);
                if (target.isEmpty()) {
                    return reply(BAD_DATA, "Vui lòng nhập email hoặc số điện thoại", "");
                }
                String text = "Mã xác thực đã được gửi tới " + target;
                // Unlike a real OTP service, nothing is delivered to the target. The code is a
                // random number from 0 to 999999, padded to six digits (42 gives "000042"). It
                // stays in mOtps until checkOtp uses it up or a test reads it with lastOtp.
                mOtps.put(target, String.format("%06d", mRandom.nextInt(1000000)));
                return reply(OK, text, path.startsWith("change") ? text : "");
            }
            case "confirmregisterphone": {
                String target = field(f, 0);
                if (!checkOtp(target, field(f, 1))) {
                    return reply(BAD_OTP, "Mã xác thực không đúng", "");
                }
                Account a = find(target);
                if (a == null) {
                    a = newAccount(target);
                    setContact(a, target, 1);
                }
                return session(a, "Đăng ký thành công");
            }
            case "registerdevice":
            case "logindevice": {
                String device = field(f, 0);
                if (device.isEmpty()) {
                    return reply(BAD_DATA, "Thiếu mã thiết bị", "");
                }
                Account a = mAccounts.get("device_" + device);
                if (a == null) {
                    a = newAccount("device_" + device);
                }
                return session(a, "Đăng nhập thành công");
            }
            case "authorize/refreshtoken": {
                Grant r = mRefreshTokens.get(p.getOrDefault("refresh_token", ""));
                if (r == null) {
                    return reply(REFRESH_INVALID, "Phiên đăng nhập không hợp lệ, vui lòng đăng nhập lại", "");
                }
                if (r.expired()) {
                    return reply(REFRESH_EXPIRED, "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại", "");
                }
                String access = randomHex(32);
                mAccessTokens.put(access, new Grant(r.mAccount, mAccessLifetime, p.get("refresh_token")));
                return reply(OK, "Thành công", accountJson(mAccounts.get(r.mAccount), access, p.get("refresh_token")));
            }
            case "getprofile":
                return reply(OK, "Thành công", accountJson(acc, token, mAccessTokens.get(token).mRefresh));
            case "changenickname":
                if (field(f, 0).isEmpty()) {
                    return reply(BAD_DATA, "Biệt danh không được để trống", "");
                }
                acc.mNickName = field(f, 0);
                return reply(OK, "Cập nhật biệt danh thành công", accountJson(acc, token, mAccessTokens.get(token).mRefresh));
            case "changepassword":
                if (!acc.mPassword.equals(field(f, 0))) {
                    return reply(WRONG_OLD_PASSWORD, "Mật khẩu cũ không đúng", "");
                }
                if (field(f, 1).isEmpty()) {
                    return reply(BAD_DATA, "Mật khẩu mới không được để trống", "");
                }
                acc.mPassword = field(f, 1);
                return reply(OK, "Đổi mật khẩu thành công", "");
            case "verifyemail":
            case "verifymobile": {
                String target = field(f, 0);
                if (!checkOtp(target, field(f, 1))) {
                    return reply(BAD_OTP, "Mã xác thực không đúng", "");
                }
                if (path.equals("verifyemail")) {
                    acc.mEmail = target;
                    acc.mVerifyEmail = 1;
                    return reply(OK, "Cập nhật email thành công", "");
                }
                acc.mMobile = target;
                acc.mVerifyMobile = 1;
                return reply(OK, "Cập nhật số điện thoại thành công", accountJson(acc, token, mAccessTokens.get(token).mRefresh));
            }
            case "addcard":
                acc.mCard = field(f, 0);
                acc.mCardDate = field(f, 1);
                acc.mCardLoc = field(f, 2);
                return reply(OK, "Cập nhật CMND thành công", "");
            case "authorize/verifyotp": {
                String target = field(f, 0);
                if (!checkOtp(target, field(f, 1))) {
                    return reply(BAD_OTP, "Mã xác thực không đúng", "");
                }
                Account owner = find(target);
                if ("1".equals(p.get("type")) && owner != null) {
                    // forgot password: a new one, sent where the code went
                    owner.mPassword = randomHex(8);
                    // Unlike a real password reset, nothing is actually sent. The eight hex digits
                    // are only kept in mSentPasswords for lastPassword, and the account's old
                    // password stops working at once.
                    mSentPasswords.put(target, owner.mPassword);
                    return reply(OK, "Mật khẩu mới đã được gửi tới " + target, "");
                }
                if (acc != null) {
                    boolean remove = "0".equals(p.get("isRemove"));
                    if (target.equals(acc.mEmail)) {
                        acc.mVerifyEmail = remove ? 0 : 1;
                        acc.mEmail = remove ? "" : acc.mEmail;
                    } else if (target.equals(acc.mMobile)) {
                        acc.mVerifyMobile = remove ? 0 : 1;
                        acc.mMobile = remove ? "" : acc.mMobile;
                    }
                }
                return reply(OK, "Xác thực thành công", "");
            }
            case "logout": {
                Grant g = mAccessTokens.remove(token);
                if (g != null && g.mRefresh != null) {
                    mRefreshTokens.remove(g.mRefresh);
                }
                return reply(OK, "Đăng xuất thành công", "");
            }
            case "checkreview":
                return reply(OK, "Thành công", "0");
            case "getconfig/getservicewithout": {
                JsonArray apps = new JsonArray();
                for (int i = 1; i <= 3; i++) {
                    JsonObject app = new JsonObject();
                    app.addProperty("Name", "Ứng dụng " + i);
                    app.addProperty("PathIcon", base() + "icon/app" + i + ".png");
                    app.addProperty("URL", base() + "app/" + i);
                    apps.add(app);
                }
                return reply(OK, "Thành công", apps);
            }

            // ---- lists ----
            case "billing/getbalance": {
                JsonObject total = new JsonObject();
                total.addProperty("total", acc.mBalance);
                return reply(OK, "Thành công", total);
            }
            case "ListInAppProducts":
                return reply(OK, "Thành công", products());
            case "listrechargetype":
                if (zen) {
                    return reply(OK, "Thành công", ways("card_addcoin", "atm_addcoin", "visa_addcoin", "vxu_addcoin",
                            "momo_addcoin", "google_addcoin"));
                }
                return reply(OK, "Thành công", ways("card_addcoin", "atm_addcoin", "visa_addcoin", "wallet_addcoin",
                        "vxu_addcoin", "momo_addcoin", "google_addcoin"));
            case "listrechargetypevxu":
                return reply(OK, "Thành công", ways("card_addvxu", "atm_addvxu", "visa_addvxu", "momo_addvxu"));
            case "listrechargetypepackage":
                return reply(OK, "Thành công", ways("vxu_addpackage", "card_addpackage", "atm_addpackage",
                        "visa_addpackage", "wallet_addpackage", "bankplus_addpackage", "momo_addpackage", "google_addpackage"));
            case "listrechargetypegameoffline":
                return reply(OK, "Thành công", ways("card_addgameoffline", "atm_addgameoffline"));
            case "listcardtype": {
                JsonArray cards = new JsonArray();
                String[] names = {"Viettel", "Mobifone", "Vinaphone"};
                for (int i = 0; i < names.length; i++) {
                    JsonObject card = new JsonObject();
                    card.addProperty("CardName", names[i]);
                    card.addProperty("CardType", String.valueOf(i + 1));
                    cards.add(card);
                }
                return reply(OK, "Thành công", cards);
            }
            case "getHistory": {
                JsonArray list = new JsonArray();
                for (Order o : mOrders.values()) {
                    if (acc.mName.equals(o.mAccount)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", o.mId);
                        item.addProperty("product_id", o.mKind);
                        item.addProperty("amount", o.mAmount);
                        item.addProperty("created", o.mTime);
                        item.addProperty("status", o.mPaid ? "Đã thanh toán" : "Chưa thanh toán");
                        list.add(item);
                    }
                }
                return reply(OK, "Thành công", list);
            }

            // ---- payment pages ----
            case "atm_addpackage":
            case "visa_addpackage":
            case "wallet_addpackage":
            case "bankplus_addpackage":
            case "momo_addpackage":
                return payUrl(acc, path, field(f, 3));
            case "atm_addcoin":
            case "visa_addcoin":
            case "wallet_addcoin":
            case "atm_addvxu":
            case "visa_addvxu":
                return payUrl(acc, path, field(f, 0));
            case "atm_addgameoffline":
                return payUrl(null, path, field(f, 3));

            // ---- scratch cards ----
            case "card_addpackage":
            case "card_addcoin":
            case "card_addvxu":
            case "card_addgameoffline": {
                boolean pack = path.equals("card_addpackage") || path.equals("card_addgameoffline");
                int at = pack ? 4 : 0;
                if (!mPaid) {
                    return reply(UNPAID, MSG_UNPAID, "");
                }
                // Unlike a real carrier top-up, the card's serial and PIN are never checked. Any
                // triple not already in mUsedCards counts as a card worth the fixed mCardValue of
                // 10000, and only while mPaid is on.
                if (!mUsedCards.add(field(f, at + 2) + "|" + field(f, at) + "|" + field(f, at + 1))) {
                    return reply(CARD_USED, "Thẻ đã được sử dụng", "");
                }
                newOrder(acc, path, mCardValue).mPaid = true;
                if (path.equals("card_addpackage") && mCardValue != amount(field(f, 3))) {
                    acc.mBalance += mCardValue;
                    return reply(CARD_MISMATCH, "Mệnh giá thẻ không khớp với giá gói, tiền đã được nạp vào ví", mCardValue);
                }
                if (path.equals("card_addvxu")) {
                    acc.mBalance += mCardValue;
                }
                if (path.equals("card_addcoin")) {
                    return reply(OK, "Nạp thẻ thành công", mCardValue);
                }
                if (path.equals("card_addgameoffline")) {
                    JsonObject card = new JsonObject();
                    card.addProperty("amountCard", String.valueOf(mCardValue));
                    return reply(OK, "Nạp thẻ thành công", card);
                }
                return reply(OK, "Nạp thẻ thành công", "");
            }

            // ---- wallet ----
            case "vxu_addpackage":
            case "vxu_addcoin":
            case "billing/deduct": {
                int amount = amount(field(f, path.equals("vxu_addpackage") ? 3 : 0));
                if (path.equals("vxu_addpackage")) {
                    // the package price comes in VND; the wallet holds Vxu
                    amount = amount / VND_PER_VXU;
                }
                if (amount <= 0) {
                    return reply(BAD_DATA, "Số tiền không hợp lệ", "");
                }
                if (acc.mBalance < amount) {
                    return reply(NO_BALANCE, "Số dư không đủ", "");
                }
                acc.mBalance -= amount;
                Order order = newOrder(acc, path, amount);
                order.mPaid = true;
                // the game character that gets what was bought
                order.mRole = p.get("ServerId") + "/" + p.get("roleId");
                return reply(OK, "Thanh toán thành công", "");
            }
            case "billing/topup": {
                int amount = amount(field(f, 0));
                if (amount <= 0) {
                    return reply(BAD_DATA, "Số tiền không hợp lệ", "");
                }
                if (!mPaid) {
                    return reply(UNPAID, MSG_UNPAID, "");
                }
                acc.mBalance += amount;
                newOrder(acc, path, amount).mPaid = true;
                return reply(OK, "Nạp tiền thành công", "");
            }

            // ---- orders paid elsewhere (Google Play, MoMo) ----
            case "rechargemobileinit":
                return reply(OK, "Thành công", newOrder(acc, path, productPrice(field(f, 0))).mId);
            case "rechargepackagemobileinit":
                return reply(OK, "Thành công", newOrder(acc, path, amount(field(f, 4))).mId);
            case "MomoPurchaseInit":
            case "MomoPurchaseVxuInit":
                return reply(OK, "Thành công", newOrder(acc, path, amount(field(f, 0))).mId);
            case "MomoPurchasePackageInit":
                return reply(OK, "Thành công", newOrder(acc, path, amount(field(f, 3))).mId);
            case "rechargegoogleplayconfirm":
            case "RechargeMomoConfirm":
            case "RechargeMomoVxuConfirm": {
                Order o = mOrders.get(field(f, 0));
                if (o == null || !acc.mName.equals(o.mAccount)) {
                    return reply(NO_ORDER, "Không tìm thấy đơn hàng", "");
                }
                if (o.mPaid) {
                    return reply(OK, "Đơn hàng đã được thanh toán", "");
                }
                boolean paid = path.equals("rechargegoogleplayconfirm") ? mPaid
                        : "0".equals(field(f, 1)) && mMomoTransIds.remove(field(f, 2));
                if (!paid) {
                    return reply(UNPAID, MSG_UNPAID, "");
                }
                settle(o);
                return reply(OK, "Thanh toán thành công", "");
            }
            default:
                return null;
        }
    }

    // ---- pieces of the replies ----

    private static JsonObject reply(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data instanceof Number) {
            o.addProperty("data", (Number) data);
        } else {
            o.addProperty("data", String.valueOf(data));
        }
        return o;
    }

    private JsonObject session(Account a, String message) {
        String access = randomHex(32);
        String refresh = randomHex(32);
        mRefreshTokens.put(refresh, new Grant(a.mName, mRefreshLifetime, null));
        mAccessTokens.put(access, new Grant(a.mName, mAccessLifetime, refresh));
        return reply(OK, message, accountJson(a, access, refresh));
    }

    private static JsonObject accountJson(Account a, String access, String refresh) {
        JsonObject o = new JsonObject();
        o.addProperty("mId", a.mId);
        o.addProperty("mName", a.mName);
        o.addProperty("mNickName", a.mNickName);
        o.addProperty("mFullName", a.mFullName);
        o.addProperty("mEmail", a.mEmail);
        o.addProperty("mMobile", a.mMobile);
        o.addProperty("mOriginalId", a.mId);
        o.addProperty("mAccess_Token", access == null ? "" : access);
        o.addProperty("mRefresh_Token", refresh == null ? "" : refresh);
        o.addProperty("mTotal_Pay", a.mBalance);
        o.addProperty("mTotal_Coin", a.mBalance);
        o.addProperty("mVerify_Email_Status", a.mVerifyEmail);
        o.addProperty("mVerify_Mobile_Status", a.mVerifyMobile);
        o.addProperty("mIdentity_Card", a.mCard);
        o.addProperty("mIdentity_card_date", a.mCardDate);
        o.addProperty("mIdentity_card_loc", a.mCardLoc);
        return o;
    }

    private Account newAccount(String name) {
        Account a = new Account();
        a.mId = String.valueOf(mNextId++);
        a.mName = name;
        mAccounts.put(name, a);
        return a;
    }

    private Account find(String nameOrContact) {
        if (nameOrContact.isEmpty()) {
            return null;
        }
        if (mAccounts.containsKey(nameOrContact)) {
            return mAccounts.get(nameOrContact);
        }
        for (Account a : mAccounts.values()) {
            if (nameOrContact.equals(a.mEmail) || nameOrContact.equals(a.mMobile)) {
                return a;
            }
        }
        return null;
    }

    private static void setContact(Account a, String mailOrPhone, int verified) {
        if (mailOrPhone.contains("@")) {
            a.mEmail = mailOrPhone;
            a.mVerifyEmail = verified;
        } else if (!mailOrPhone.isEmpty()) {
            a.mMobile = mailOrPhone;
            a.mVerifyMobile = verified;
        }
    }

    private boolean checkOtp(String target, String code) {
        if (code.isEmpty() || !code.equals(mOtps.get(target))) {
            return false;
        }
        mOtps.remove(target);
        return true;
    }

    private JsonArray ways(String... actions) {
        Map<String, String> names = new HashMap<>();
        names.put("atm", "Thẻ ATM nội địa");
        names.put("visa", "Thẻ Visa/Master");
        names.put("wallet", "Ví điện tử");
        names.put("vxu", "Ví Vxu");
        names.put("card", "Thẻ điện thoại");
        names.put("bankplus", "BankPlus");
        names.put("momo", "Ví MoMo");
        names.put("google", "Google Play");
        JsonArray list = new JsonArray();
        for (int i = 0; i < actions.length; i++) {
            JsonObject way = new JsonObject();
            way.addProperty("name", names.get(actions[i].substring(0, actions[i].indexOf('_'))));
            way.addProperty("icon", base() + "icon/" + actions[i] + ".png");
            way.addProperty("url", "inapp://?action=" + actions[i]);
            way.addProperty("type", String.valueOf(i + 1));
            list.add(way);
        }
        return list;
    }

    private static JsonArray products() {
        JsonArray list = new JsonArray();
        int[] prices = {22000, 45000, 110000};
        String[] names = {"Gói 22.000đ", "Gói 45.000đ", "Gói 110.000đ"};
        String[] usd = {"0.99", "1.99", "4.99"};
        for (int i = 0; i < prices.length; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", String.valueOf(i + 1));
            p.addProperty("product_id", "vn.mimenix.clipvn.goi" + (i + 1));
            p.addProperty("product_name", names[i]);
            p.addProperty("price_usa", usd[i]);
            p.addProperty("price_vnd", prices[i]);
            p.addProperty("price_vega", String.valueOf(prices[i] / 1000));
            p.addProperty("issub", "0");
            list.add(p);
        }
        return list;
    }

    private static int productPrice(String id) {
        for (JsonElement e : products()) {
            JsonObject p = e.getAsJsonObject();
            if (id.equals(p.get("id").getAsString()) || id.equals(p.get("product_id").getAsString())) {
                return p.get("price_vnd").getAsInt();
            }
        }
        return 0;
    }

    // ---- orders and payment pages ----

    private Order newOrder(Account acc, String kind, int amount) {
        Order o = new Order();
        o.mId = String.valueOf(mNextId++);
        o.mAccount = acc == null ? null : acc.mName;
        o.mKind = kind;
        o.mAmount = amount;
        o.mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        mOrders.put(o.mId, o);
        return o;
    }

    private void settle(Order o) {
        o.mPaid = true;
        if (WALLET_CREDIT.contains(o.mKind) && o.mAccount != null) {
            mAccounts.get(o.mAccount).mBalance += o.mAmount;
        }
    }

    private JsonObject payUrl(Account acc, String kind, String amountText) {
        int amount = amount(amountText);
        if (amount <= 0) {
            return reply(BAD_DATA, "Số tiền không hợp lệ", "");
        }
        return reply(OK, "Thành công", base() + "pay/" + newOrder(acc, kind, amount).mId);
    }

    // The page a payment URL opens: it settles the order (paid only while the tests allow it) and
    // sends the web view on to the inapp:/// link it waits for.
    private void payPage(HttpExchange ex, Order o) throws IOException {
        if (!o.mPaid && mPaid) {
            settle(o);
        }
        String link = "inapp:///?action=result_addpackage&status=" + (o.mPaid ? 0 : 1) + "&message="
                + URLEncoder.encode(o.mPaid ? "Thanh toán thành công" : MSG_UNPAID, "UTF-8");
        if (o.mPaid) {
            link += "&data=" + URLEncoder.encode("{amountPackage:" + o.mAmount + "}", "UTF-8");
        }
        ex.getResponseHeaders().set("Location", link);
        send(ex, 302, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body>"
                + "<a href=\"" + link.replace("&", "&amp;") + "\">Quay lại ứng dụng</a></body></html>");
    }

    // Wallet partner step (momo_request_url): a JSON body in, {"status","transid","message"} out.
    private JsonObject payGameBill(String body) {
        JsonObject request = new Gson().fromJson(body, JsonObject.class);
        JsonObject o = new JsonObject();
        // The SDK sends the wallet's payment token as phonenumber and the amount inside hash, which only
        // the wallet partner's key opens: a request without them can't be matched.
        boolean matched = request != null && !text(request, "phonenumber").isEmpty() && !text(request, "hash").isEmpty();
        if (!matched || !mPaid) {
            o.addProperty("status", 1);
            o.addProperty("transid", "");
            o.addProperty("message", matched ? MSG_UNPAID : "Yêu cầu thanh toán không hợp lệ");
            return o;
        }
        String transId = String.valueOf(mNextId++);
        mMomoTransIds.add(transId);
        o.addProperty("status", 0);
        o.addProperty("transid", transId);
        o.addProperty("message", "Thanh toán thành công");
        return o;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---- encoding ----

    private String base() {
        return "http://127.0.0.1:" + mPort + "/";
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    private static int amount(String text) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(mRandom.nextInt(16)));
        }
        return sb.toString();
    }

    // data = 3DES(CLIENT_KEY|fields...|IP|CLIENT_SECRET); returns the fields, or null if it is not ours
    static String[] decrypt(String data) {
        if (data == null) {
            return new String[0];
        }
        try {
            while (data.contains("%")) {
                data = URLDecoder.decode(data, "UTF-8");
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(desKey(CLIENT_SECRET), "DESede"));
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(data.replace(' ', '+')));
            String[] parts = new String(plain, StandardCharsets.UTF_8).split("\\|", -1);
            if (parts.length < 3 || !parts[0].equals(CLIENT_KEY) || !parts[parts.length - 1].equals(CLIENT_SECRET)) {
                return null;
            }
            return Arrays.copyOfRange(parts, 1, parts.length - 2);
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] desKey(String secret) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
        byte[] key = Arrays.copyOf(md5, 24);
        System.arraycopy(md5, 0, key, 16, 8);
        return key;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
