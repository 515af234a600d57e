/*
 * Part of the stand-in betting backend (see StandInBackend): clients and sessions. Sign-in (by client
 * id, phone or e-mail), session info and sign-out, the profile, sign-up and password forms (reg) and
 * the step-by-step registration and password processes (reg_tsupis). A client who signs up gets a
 * client id and password that sign in from then on. Sign-in checks the body's HMAC-SHA512 sign against
 * the client's password (or its SHA-512 hex) and refuses a wrong one with errorCode 8.
 */
package com.elsaren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.elsaren.backend.StandInBackend.a;
import static com.elsaren.backend.StandInBackend.js;
import static com.elsaren.backend.StandInBackend.mobileError;
import static com.elsaren.backend.StandInBackend.o;
import static com.elsaren.backend.StandInBackend.png;
import static com.elsaren.backend.StandInBackend.round2;
import static com.elsaren.backend.StandInBackend.str;

public class Accounts {

    public static final long DEFAULT_CLIENT_ID = 1000001;
    public static final String DEFAULT_PASSWORD = "123456";

    static final class Account {
        final long id;
        String password, name, phone, email;
        double balance;
        final String currency = "RUB";
        final List<Bets.Op> ops = new ArrayList<>();

        Account(long id, String password, double balance) {
            this.id = id;
            this.password = password;
            this.balance = balance;
            this.name = "Client " + id;
        }
    }

    /** A registration or password process on reg_tsupis: its target path, state and what it collected. */
    private static final class Process {
        final String id, target;
        String state, phone, email;
        int attempts = 3;
        Account account;

        Process(String id, String target) {
            this.id = id;
            this.target = target;
        }
    }

    private final StandInBackend backend;
    private final Random random = new Random();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> forms = new HashMap<>(); // sid -> form kind
    private final Map<String, Process> processes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private long nextId = DEFAULT_CLIENT_ID;
    private int betToBetDelay;

    Accounts(StandInBackend backend) {
        this.backend = backend;
        Account client = addClient(DEFAULT_PASSWORD, 10000);
        client.phone = "79001234567";
        client.email = "client@example.com";
    }

    // ---- test controls ----

    synchronized Account addClient(String password, double balance) {
        Account account = new Account(nextId++, password, balance);
        accounts.put(account.id, account);
        return account;
    }

    /** Adds a client and returns its id. */
    public long newClient(String password, double balance) {
        synchronized (backend) {
            return addClient(password, balance).id;
        }
    }

    public double balance(long clientId) {
        synchronized (backend) {
            return accounts.get(clientId).balance;
        }
    }

    public String password(long clientId) {
        synchronized (backend) {
            return accounts.get(clientId).password;
        }
    }

    /** Sets a client's balance, as if it had been moved outside the app. */
    public void setBalance(long clientId, double balance) {
        synchronized (backend) {
            accounts.get(clientId).balance = balance;
        }
    }

    /** Sets a client's password, as if it had been changed outside the app. */
    public void setPassword(long clientId, String password) {
        synchronized (backend) {
            accounts.get(clientId).password = password;
        }
    }

    /** Seconds a client must wait between two bets, given in the session attributes at the next sign-in. */
    public void setBetToBetDelay(int seconds) {
        synchronized (backend) {
            betToBetDelay = seconds;
        }
    }

    /** Ends every session: the next session call answers errorCode 17 (session expired). */
    public void expireSessions() {
        synchronized (backend) {
            sessions.clear();
        }
    }

    /** The last confirmation code sent (as if by SMS) to a phone number or e-mail. */
    public String smsCode(String phoneOrEmail) {
        synchronized (backend) {
            return smsCodes.get(phoneOrEmail);
        }
    }

    // ---- lookups used by the other areas ----

    /** The client of a JS-style body (clientId and fsid of a live session), or null. */
    Account session(JsonObject body) {
        String fsid = str(body, "fsid");
        Long id = fsid == null ? null : sessions.get(fsid);
        if (id == null) return null;
        long claimed = (long) StandInBackend.num(body, 0, "clientId", "clientCode");
        return claimed != 0 && claimed != id ? null : accounts.get(id);
    }

    /** The client of a mobile-host Auth body (or one under "auth"): a session or the password. */
    Account mobileAccount(JsonObject body) {
        JsonObject auth = body.has("auth") && body.get("auth").isJsonObject() ? body.getAsJsonObject("auth") : body;
        Account session = session(auth);
        if (session != null) return session;
        Account account = accounts.get((long) StandInBackend.num(auth, 0, "clientId", "clientCode", "login", "id"));
        String password = str(auth, "password");
        return account != null && account.password.equals(password) ? account : null;
    }

    boolean mobileAuth(JsonObject body) {
        return mobileAccount(body) != null;
    }

    // ---- routes ----

    void routes() {
        backend.route("POST /session/login", c -> signIn(c, accounts.get(c.l(0, "clientId"))));
        backend.route("POST /session/loginById", c -> signIn(c, accounts.get(c.l(0, "clientId"))));
        backend.route("POST /session/loginByPhone", c -> signIn(c, byContact(c.s("phoneNumber", "phone"))));
        backend.route("POST /session/loginByMail", c -> signIn(c, byContact(c.s("mail", "email"))));
        backend.route("POST /session/info", c -> {
            Account a = session(c.obj());
            return a == null ? js(17, "session expired") : sessionJson(a, c.s("fsid"), "session info");
        });
        backend.route("POST /session/logout", c -> {
            String fsid = c.s("fsid");
            return o("result", "session deleted", "errorCode", 0, "deletedfsid", sessions.remove(fsid) == null ? null : fsid);
        });
        backend.route("POST /account/api/v3/profile/load", c -> profile(session(c.obj())));
        backend.route("POST /auth", c -> mobileClient(mobileAccount(c.obj())));
        backend.route("POST /profile", c -> mobileClient(mobileAccount(c.obj())));
        // sign-up and password forms (reg)
        backend.route("POST /api/reg/*/form", c -> form(c.seg(2), c.s("formVersion")));
        backend.route("POST /reg/register/form", c -> form("register", c.s("formVersion")));
        backend.route("GET /api/reg/image", c -> png());
        backend.route("POST /api/reg/*", c -> submitForm(c.seg(2), c.obj()));
        // registration and password processes (reg_tsupis)
        backend.route("GET /captcha/getCaptchaId", c -> o("result", "captchaId", "captchaId", Long.toHexString(random.nextLong())));
        backend.route("GET /captcha/image2x/*", c -> png());
        backend.route("POST /cps/registration/*", c -> process("cps/registration", c.seg(-1), c.obj()));
        backend.route("POST /cps/registrationV2/*", c -> process("cps/registrationV2", c.seg(-1), c.obj()));
        backend.route("POST /client/restorePassword/*", c -> process("client/restorePassword", c.seg(-1), c.obj()));
        backend.route("POST /client/changePassword/**", c -> changePassword(c.obj()));
    }

    private Account byContact(String contact) {
        if (contact == null) return null;
        String digits = contact.replaceAll("\\D", "");
        for (Account a : accounts.values()) {
            if (contact.equalsIgnoreCase(a.email) || (!digits.isEmpty() && digits.equals(a.phone))) return a;
        }
        return null;
    }

    private JsonObject signIn(StandInBackend.Call c, Account account) {
        if (account == null) return js(7, "no such client");
        if (!signed(c.body, c.s("sign"), account.password)) return js(8, "Wrong account number or password");
        String fsid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(fsid, account.id);
        return sessionJson(account, fsid, "session created");
    }

    private static boolean signed(String body, String sign, String password) {
        if (sign == null) return false;
        String plain = body.replace("\"sign\":\"" + sign + "\"", "\"sign\":\"secret password\"");
        return sign.equals(hmac(password.getBytes(StandardCharsets.UTF_8), plain))
                || sign.equals(hmac(sha512(password).getBytes(StandardCharsets.UTF_8), plain));
    }

    private static String hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(key, "HmacSHA512"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha512(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    JsonObject sessionJson(Account a, String fsid, String result) {
        return o("result", result, "errorCode", 0, "fsid", fsid, "clientId", a.id, "saldo", round2(a.balance),
                "lang", "ru", "limitGroup", 1, "currency", o("currency", a.currency, "rate", 1.0),
                "attributes", o("blocked", false, "liveBlocked", false, "betBlocked", false, "totoBlocked", false,
                        "payBlocked", false, "mobileBlocked", false, "phoneBlocked", false, "winClientBlocked", false,
                        "protected", false, "testClient", false, "allowCopyCoupon", true, "allowOneClickBet", true,
                        "betToBetDelay", betToBetDelay, "liveDelay", false, "allowTranslation", true),
                "registration", o("name", a.name, "gender", "m"));
    }

    private JsonObject profile(Account a) {
        if (a == null) return js(17, "session expired");
        String[] name = a.name.split(" ", 2);
        return o("errorCode", 0, "item", o("profile", o("pin", String.valueOf(a.id),
                "mainData", o("firstName", name[0], "lastName", name.length > 1 ? name[1] : "", "email", a.email, "sex", "m"),
                "contactData", o("country", "RU", "language", "ru", "city", "Moscow", "phone", a.phone),
                "money", o("amount", round2(a.balance), "currency", a.currency)),
                "topMessages", a(), "bottomMessages", a()));
    }

    private static JsonObject mobileClient(Account a) {
        if (a == null) return mobileError(1, "authorization failed");
        return o("clientId", a.id, "name", a.name, "balance", round2(a.balance), "currency", a.currency,
                "phone", a.phone, "email", a.email);
    }

    // ---- sign-up and password forms ----

    private static JsonObject field(String name, String type, String caption, boolean optional) {
        return o("name", name, "type", type, "caption", caption, "text", caption, "validation", o("optional", optional));
    }

    private JsonObject form(String kind, String formVersion) {
        if (!kind.equals("register") && !kind.equals("change") && !kind.equals("restore")) return null;
        String sid = Long.toHexString(random.nextLong());
        forms.put(sid, kind);
        JsonArray fields;
        String title;
        if (kind.equals("register")) {
            title = "Registration";
            fields = a(field("phone", "phone", "Phone", false), field("email", "email", "E-mail", false),
                    field("agree", "checkBox", "I accept the rules", false),
                    field("captcha", "captcha", "Code from the picture", false));
        } else if (kind.equals("change")) {
            title = "Password change";
            fields = a(field("clientId", "clientId", "Account", false), field("password", "password", "Current password", false),
                    field("newPassword", "password", "New password", false));
        } else {
            title = "Password restore";
            fields = a(field("clientId", "clientId", "Account", false), field("phone", "phone", "Phone", false),
                    field("captcha", "captcha", "Code from the picture", false));
        }
        return o("sid", sid, "formVersion", "1", "result", o("code", 0), "errorCode", 0,
                "form", o("title", title, "action", "/api/reg/" + kind, "method", "POST", "fieldSet", fields));
    }

    private JsonObject submitForm(String kind, JsonObject values) {
        String sid = str(values, "sid");
        if (sid == null || !kind.equals(forms.get(sid))) {
            return o("result", o("code", 13, "desc", "The form has expired, open it again"));
        }
        List<JsonObject> errors = new ArrayList<>();
        String phone = str(values, "phone") == null ? "" : str(values, "phone").replaceAll("\\D", "");
        if (!kind.equals("change") && phone.length() < 10) errors.add(o("name", "phone", "error", "Enter a phone number"));
        if (!kind.equals("change") && empty(values, "captcha")) errors.add(o("name", "captcha", "error", "Enter the code"));
        Account account = null;
        if (kind.equals("register")) {
            String email = str(values, "email");
            if (email == null || !email.contains("@")) errors.add(o("name", "email", "error", "Enter an e-mail address"));
            if (!"true".equals(str(values, "agree")) && !"1".equals(str(values, "agree"))) errors.add(o("name", "agree", "error", "Accept the rules"));
            if (byContact(phone) != null) errors.add(o("name", "phone", "error", "This phone is already registered"));
        } else {
            account = accounts.get((long) StandInBackend.num(values, 0, "clientId"));
            if (account == null) errors.add(o("name", "clientId", "error", "No such account"));
            else if (kind.equals("restore") && !phone.equals(account.phone)) errors.add(o("name", "phone", "error", "The phone does not match the account"));
            else if (kind.equals("change") && !account.password.equals(str(values, "password"))) errors.add(o("name", "password", "error", "Wrong password"));
            if (kind.equals("change") && (empty(values, "newPassword") || str(values, "newPassword").length() < 6)) {
                errors.add(o("name", "newPassword", "error", "At least 6 characters"));
            }
        }
        if (!errors.isEmpty()) {
            return o("result", o("code", 6, "desc", "Check the fields"), "fieldsSet", a(errors));
        }
        forms.remove(sid);
        if (kind.equals("register")) {
            account = addClient(String.format("%06d", random.nextInt(1000000)), 0);
            account.phone = phone;
            account.email = str(values, "email");
        } else if (kind.equals("restore")) {
            account.password = String.format("%06d", random.nextInt(1000000));
            return o("result", o("code", 0), "message", "The new password of account " + account.id + " is " + account.password);
        } else {
            account.password = str(values, "newPassword");
            return o("result", o("code", 0, "desc", "Password changed"), "message", "Password changed");
        }
        return o("result", o("code", 0), "clientId", String.valueOf(account.id), "password", account.password,
                "message", "Your account: " + account.id);
    }

    private static boolean empty(JsonObject values, String key) {
        String v = str(values, key);
        return v == null || v.trim().isEmpty();
    }

    // ---- registration and password processes ----

    private JsonObject processState(Process p, String error) {
        JsonObject json = o("result", "processState", "errorCode", 0, "processId", p.id, "processState", p.state,
                "remainingAttempts", p.attempts, "suggestedPhoneNumber", p.phone);
        if (error != null) json.add("lastError", o("errorCode", 1, "errorMessage", error));
        if (p.account != null) {
            json.add("account", o("id", p.account.id, "phoneNumber", p.account.phone, "email", p.account.email));
        }
        return json;
    }

    private void sendCode(Process p) {
        String to = p.phone != null ? p.phone : p.email;
        smsCodes.put(to, String.format("%04d", random.nextInt(10000)));
    }

    private JsonObject process(String target, String action, JsonObject body) {
        String phone = str(body, "phoneNumber", "phone");
        if (phone != null) phone = phone.replaceAll("\\D", "");
        if (action.startsWith("createProcess")) {
            if (action.endsWith("WithCaptcha") && (empty(body, "captchaId") || empty(body, "captchaInfo"))) {
                return o("result", "error", "errorCode", 1, "errorMessage", "Enter the code from the picture");
            }
            Process p = new Process(Long.toHexString(random.nextLong()), target);
            p.phone = phone;
            p.email = str(body, "email");
            if (target.equals("client/restorePassword")) {
                if (byContact(phone != null ? phone : p.email) == null) return o("result", "error", "errorCode", 7, "errorMessage", "No such client");
                p.state = ProcessStates.WAIT_SMS;
            } else if (phone == null || phone.isEmpty()) {
                if (target.equals("cps/registration")) return o("result", "error", "errorCode", 1, "errorMessage", "Enter a phone number");
                p.state = ProcessStates.WAIT_PHONE;
            } else {
                if (byContact(phone) != null) return o("result", "error", "errorCode", 1, "errorMessage", "This phone is already registered");
                p.state = ProcessStates.WAIT_SMS;
            }
            processes.put(p.id, p);
            if (p.state.equals(ProcessStates.WAIT_SMS)) sendCode(p);
            return processState(p, null);
        }
        Process p = processes.get(str(body, "processId"));
        if (p == null || !p.target.equals(target)) return o("result", "error", "errorCode", 1, "errorMessage", "No such process");
        switch (action) {
            case "getProcessState":
                return processState(p, null);
            case "cancelProcess":
                p.state = "cancelled";
                return processState(p, null);
            case "sendPhoneNumber":
                if (!p.state.equals(ProcessStates.WAIT_PHONE) || phone == null || phone.length() < 10) return processState(p, "Enter a phone number");
                p.phone = phone;
                p.state = ProcessStates.WAIT_SMS;
                sendCode(p);
                return processState(p, null);
            case "resendSMS":
                if (!p.state.equals(ProcessStates.WAIT_SMS) || p.attempts == 0) return processState(p, "No more attempts");
                p.attempts--;
                sendCode(p);
                return processState(p, null);
            case "sendSmsCode": {
                String code = str(body, "smsCode", "code");
                String sent = smsCodes.get(p.phone != null ? p.phone : p.email);
                if (!p.state.equals(ProcessStates.WAIT_SMS) || code == null || !code.equals(sent)) {
                    if (p.attempts > 0) p.attempts--;
                    if (p.attempts == 0) p.state = "rejected";
                    return processState(p, "Wrong code");
                }
                p.state = target.equals("cps/registration") ? ProcessStates.WAIT_PASSPORT : ProcessStates.WAIT_PASSWORD;
                return processState(p, null);
            }
            case "sendPassport":
                if (!p.state.equals(ProcessStates.WAIT_PASSPORT) || (empty(body, "passportNumber") && empty(body, "passportNum"))) {
                    return processState(p, "Enter the passport data");
                }
                p.state = ProcessStates.WAIT_PASSWORD;
                return processState(p, null);
            case "setPassword": {
                String password = str(body, "password", "newPassword");
                if (!p.state.equals(ProcessStates.WAIT_PASSWORD) || password == null || password.length() < 6) {
                    return processState(p, "At least 6 characters");
                }
                if (target.equals("client/restorePassword")) {
                    p.account = byContact(p.phone != null ? p.phone : p.email);
                    p.account.password = password;
                } else {
                    p.account = addClient(password, 0);
                    p.account.phone = p.phone;
                    p.account.email = p.email;
                }
                p.state = "completed";
                return processState(p, null);
            }
            default:
                return null;
        }
    }

    /** State names of ProcessState that the processes pass through. */
    private static final class ProcessStates {
        static final String WAIT_PHONE = "waitForPhoneNumber", WAIT_SMS = "waitForSmsCode",
                WAIT_PASSPORT = "waitForPassport", WAIT_PASSWORD = "waitForPassword";
    }

    private JsonObject changePassword(JsonObject body) {
        Account a = session(body);
        if (a == null) return js(17, "session expired");
        String password = str(body, "newPassword", "password");
        if (password == null || password.length() < 6) return js(1, "At least 6 characters");
        a.password = password;
        return o("result", "passwordChanged", "errorCode", 0);
    }
}
