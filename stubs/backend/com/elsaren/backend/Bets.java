/*
 * Part of the stand-in betting backend (see StandInBackend): bets and their history. Coupons through
 * the JS agent (requestId, register, result, stake limits) and the mobile host (checkBet,
 * placeCompositeBet), the superexpress toto and toto autobets, coupon selling, the operation and
 * coupon history. A placed bet takes its stake off the balance and shows in the history; a bet whose
 * quote has moved is answered with the new quote. Nothing is ever settled.
 */
package com.elsaren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.elsaren.backend.StandInBackend.a;
import static com.elsaren.backend.StandInBackend.js;
import static com.elsaren.backend.StandInBackend.mobileError;
import static com.elsaren.backend.StandInBackend.now;
import static com.elsaren.backend.StandInBackend.num;
import static com.elsaren.backend.StandInBackend.o;
import static com.elsaren.backend.StandInBackend.round2;
import static com.elsaren.backend.StandInBackend.str;

public class Bets {

    static final double MIN_STAKE = 10, MAX_STAKE = 50000;

    /** One balance operation: operationId 1 bet placed, 7 bet sold, 21 deposit, 101 toto bet placed. */
    static final class Op {
        long id, time, marker;
        String type;
        double sum, balance;
    }

    /** A registered coupon; legs keep the bet objects as the client sent them, with current values. */
    static final class Coupon {
        long regId, clientId, regTime;
        boolean toto;
        double amount, soldSum;
        Integer system;
        String state = "register", checkCode;
        final List<JsonObject> legs = new ArrayList<>();
        JsonObject masks;
    }

    /** A pending registration: answered by /result once ready. */
    private static final class Pending {
        long clientId, readyAt;
        JsonObject answer;
    }

    private final StandInBackend backend;
    private final Map<Long, Coupon> coupons = new LinkedHashMap<>();
    private final Map<Long, Pending> pending = new HashMap<>();
    private final Map<Long, JsonObject> sells = new HashMap<>();
    private final Map<Long, JsonObject> autobets = new HashMap<>();
    private long nextRegId = 70000001, nextRequestId = 1, nextOpId = 500001;
    private long betDelay, resultHold;
    private double totoPool = 250000;
    private final int totoId = 501;

    Bets(StandInBackend backend) {
        this.backend = backend;
    }

    // ---- test controls ----

    /** Holds registrations for this many milliseconds: register answers betDelay, result 200 until then. */
    public void setBetDelay(long millis) {
        synchronized (backend) {
            betDelay = millis;
        }
    }

    /** Keeps a delayed registration's result pending (errorCode 200) this much longer than betDelay says. */
    public void setResultHold(long millis) {
        synchronized (backend) {
            resultHold = millis;
        }
    }

    /** Registration ids of a client's coupons, oldest first. */
    public List<Long> coupons(long clientId) {
        synchronized (backend) {
            List<Long> ids = new ArrayList<>();
            for (Coupon c : coupons.values()) {
                if (c.clientId == clientId) ids.add(c.regId);
            }
            return ids;
        }
    }

    // ---- routes ----

    void routes() {
        for (String kind : new String[]{"coupon", "toto"}) {
            boolean toto = kind.equals("toto");
            backend.route("POST /session/" + kind + "/requestId", c -> requestId(c.obj()));
            backend.route("POST /session/" + kind + "/register", c -> register(c.obj(), toto));
            backend.route("POST /session/" + kind + "/result", c -> result(c.obj()));
        }
        backend.route("POST /session/coupon/getMinMax", c -> limits(c.obj()));
        backend.route("POST /session/coupon/info", c -> details(c.obj(), false));
        backend.route("POST /session/toto/coupon/info", c -> details(c.obj(), true));
        backend.route("POST /session/client/lastOperations", c -> operations(c.obj(), Long.MAX_VALUE));
        backend.route("POST /session/client/prevOperations", c -> operations(c.obj(), c.l(Long.MAX_VALUE, "saldoId", "transId")));
        backend.route("POST /coupon/getUncalculated", c -> history(c.obj(), true, 0));
        backend.route("POST /coupon/getUncalculatedAndLast", c -> history(c.obj(), false, 0));
        backend.route("POST /coupon/getFromVersion", c -> history(c.obj(), false, c.l(0, "fromVersion", "version")));
        backend.route("POST /coupon/sell/conditions/getFromVersion", c -> sellConditions(c.obj()));
        backend.route("POST /coupon/sell/requestId", c -> requestId(c.obj()));
        backend.route("POST /coupon/sell/completeSell", c -> sell(c.obj()));
        backend.route("POST /coupon/sell/result", c -> {
            JsonObject answer = sells.get(c.l(0, "requestId"));
            return answer == null ? js(1, "no such request") : answer;
        });
        backend.route("GET /toto/current/*", c -> superexpress());
        backend.route("* /showToto", c -> superexpress());
        // the mobile host
        backend.route("POST /checkBet", c -> checkBet(c.obj()));
        backend.route("POST /placeCompositeBet", c -> placeBet(c, c.obj()));
        backend.route("POST /placeTotoBet", c -> placeToto(c));
        backend.route("POST /trackBets", c -> new JsonObject());
        backend.route("GET /operationTypes", c -> operationTypes());
        backend.route("POST /getBalanceHistoryExtended", c -> mobileHistory(c.obj(), false));
        backend.route("POST /getBetHistoryExtended", c -> mobileHistory(c.obj(), true));
        backend.route("POST /getBetCoupon", c -> mobileCoupon(c.obj(), c.q("marker"), false));
        backend.route("POST /getTotoTicket", c -> mobileCoupon(c.obj(), c.q("marker"), true));
        backend.route("POST /totoAutoBet/get", c -> autobet(c.obj(), null));
        backend.route("POST /totoAutoBet", c -> autobet(c.obj(), "place"));
        backend.route("POST /totoAutoBet/edit", c -> autobet(c.obj(), "edit:" + c.q("id")));
        backend.route("POST /totoAutoBet/coupon/delete", c -> autobet(c.obj(), "remove:" + c.q("id")));
        backend.route("POST /totoAutoBet/delete", c -> autobet(c.obj(), "delete"));
    }

    // ---- booking ----

    Op book(Accounts.Account a, String type, long marker, double sum) {
        a.balance = round2(a.balance + sum);
        Op op = new Op();
        op.id = nextOpId++;
        op.time = now();
        op.type = type;
        op.marker = marker;
        op.sum = sum;
        op.balance = a.balance;
        a.ops.add(op);
        return op;
    }

    private static List<JsonObject> legs(JsonObject coupon) {
        List<JsonObject> legs = new ArrayList<>();
        JsonElement bets = coupon.get("bets");
        if (bets != null && bets.isJsonArray()) {
            for (JsonElement b : bets.getAsJsonArray()) legs.add(b.getAsJsonObject().deepCopy());
        }
        return legs;
    }

    /** A wrapped bet's nested object: leg.bet.name or leg.name. */
    private static JsonObject nested(JsonObject leg, String name) {
        JsonObject holder = leg.has("bet") && leg.get("bet").isJsonObject() ? leg.getAsJsonObject("bet") : leg;
        JsonElement e = holder.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static int eventId(JsonObject leg) {
        JsonObject event = nested(leg, "event");
        return (int) num(leg, event == null ? 0 : num(event, 0, "id"), "eventId", "event", "e");
    }

    private static int factorId(JsonObject leg) {
        JsonObject quote = nested(leg, "quote");
        return (int) num(leg, quote == null ? 0 : num(quote, 0, "factorId", "id"), "factor", "factorId", "quoteId", "f");
    }

    /** Where a leg holds its quote value: the leg's value (or v, quote) or its nested quote's value. */
    private static Object[] valueSlot(JsonObject leg) {
        for (String key : new String[]{"value", "v", "quote"}) {
            if (leg.has(key) && leg.get(key).isJsonPrimitive()) return new Object[]{leg, key};
        }
        JsonObject quote = nested(leg, "quote");
        return new Object[]{quote == null ? leg : quote, "value"};
    }

    private static double value(JsonObject leg) {
        Object[] slot = valueSlot(leg);
        return num((JsonObject) slot[0], 0, (String) slot[1]);
    }

    private static void setValue(JsonObject leg, double value) {
        Object[] slot = valueSlot(leg);
        JsonObject holder = (JsonObject) slot[0];
        JsonElement old = holder.get((String) slot[1]);
        if (old != null && old.getAsJsonPrimitive().isString()) holder.addProperty((String) slot[1], String.valueOf(value));
        else holder.addProperty((String) slot[1], value);
    }

    /**
     * Checks each leg against the line: 1 when an event is gone or blocked, 2 when a quote moved
     * (beyond what flexBet accepts: "any" takes every change, "up" rises only), else 0. The legs take
     * the current values, and changes collects the mobile host's change entries.
     */
    private int check(List<JsonObject> legs, String flexBet, JsonArray changes) {
        if (legs.isEmpty()) return 1;
        int code = 0;
        for (JsonObject leg : legs) {
            LineData.Ev e = backend.line.events.get(eventId(leg));
            LineData.Quote q = e == null ? null : e.quotes.get(factorId(leg));
            if (q == null || e.finished || e.blocked || q.blocked) {
                changes.add(o("eventId", eventId(leg), "type", e == null || e.finished ? 5 : 7, "value", 0));
                code = 1;
                continue;
            }
            double sent = value(leg);
            boolean accepted = Math.abs(sent - q.value) < 0.001 || "any".equals(flexBet) || ("up".equals(flexBet) && q.value > sent);
            if (!accepted && code == 0) code = 2;
            if (!accepted) changes.add(o("eventId", e.id, "type", 6, "value", q.value, "p", q.param, "live", e.live));
            setValue(leg, q.value);
        }
        return code;
    }

    private static double product(List<JsonObject> legs) {
        double p = 1;
        for (JsonObject leg : legs) p *= value(leg);
        return p;
    }

    private Coupon store(Accounts.Account a, double amount, Integer system, List<JsonObject> legs, boolean toto) {
        Coupon c = new Coupon();
        c.regId = nextRegId++;
        c.clientId = a.id;
        c.regTime = now();
        c.amount = amount;
        c.system = system;
        c.toto = toto;
        c.checkCode = String.format("%08d", (c.regId * 7919) % 100000000);
        c.legs.addAll(legs);
        coupons.put(c.regId, c);
        book(a, toto ? "101" : "1", c.regId, -amount);
        return c;
    }

    // ---- the JS agent's coupons ----

    private JsonObject requestId(JsonObject body) {
        Accounts.Account a = backend.accounts.session(body);
        if (a == null) return js(17, "session expired");
        Pending p = new Pending();
        p.clientId = a.id;
        long id = nextRequestId++;
        pending.put(id, p);
        return o("errorCode", 0, "requestId", id);
    }

    private JsonObject register(JsonObject body, boolean toto) {
        Accounts.Account a = backend.accounts.session(body);
        if (a == null) return js(17, "session expired");
        Pending p = pending.get((long) num(body, 0, "requestId"));
        if (p == null || p.clientId != a.id || p.answer != null) return js(3, "request id already used or unknown");
        JsonObject coupon = body.has("coupon") && body.get("coupon").isJsonObject() ? body.getAsJsonObject("coupon") : new JsonObject();
        JsonObject result = toto ? registerToto(a, coupon) : registerBet(a, coupon);
        p.answer = result;
        p.readyAt = System.currentTimeMillis() + betDelay + (betDelay > 0 ? resultHold : 0);
        if (betDelay > 0) return o("errorCode", 0, "betDelay", betDelay);
        JsonObject answer = result.deepCopy();
        answer.addProperty("errorCode", 0);
        answer.addProperty("betDelay", 0);
        answer.add("coupon", result);
        return answer;
    }

    private JsonObject registerBet(Accounts.Account a, JsonObject coupon) {
        double amount = num(coupon, 0, "amount", "sum");
        Integer system = coupon.has("system") && coupon.get("system").isJsonPrimitive() ? (int) num(coupon, 0, "system") : null;
        List<JsonObject> legs = legs(coupon);
        int code = check(legs, str(coupon, "flexBet"), new JsonArray());
        JsonObject out = o("amount", amount, "system", system, "bets", a(legs), "flexBet", str(coupon, "flexBet"),
                "flexParam", coupon.get("flexParam"));
        String message = code == 1 ? "An event is finished or blocked" : code == 2 ? "Quotes have changed" : null;
        if (code == 0 && amount < MIN_STAKE) {
            code = 100;
            message = "The stake is below the minimum of " + MIN_STAKE;
        } else if (code == 0 && (amount > a.balance || amount > MAX_STAKE)) {
            code = 100;
            message = "Insufficient funds";
        }
        out.addProperty("resultCode", code);
        if (code != 0) {
            out.addProperty("errorMessage", message);
            out.addProperty("errorMessageRus", message);
            out.addProperty("errorMessageEng", message);
            return out;
        }
        Coupon c = store(a, amount, system, legs, false);
        return couponAnswer(out, c, a);
    }

    private JsonObject couponAnswer(JsonObject out, Coupon c, Accounts.Account a) {
        out.addProperty("regId", c.regId);
        out.addProperty("id", c.regId);
        out.addProperty("checkCode", c.checkCode);
        out.addProperty("regTime", c.regTime);
        out.addProperty("clientSaldo", a.balance);
        return out;
    }

    private JsonObject result(JsonObject body) {
        Accounts.Account a = backend.accounts.session(body);
        if (a == null) return js(17, "session expired");
        Pending p = pending.get((long) num(body, 0, "requestId"));
        if (p == null || p.clientId != a.id || p.answer == null) return js(1, "no such request");
        if (System.currentTimeMillis() < p.readyAt) return o("errorCode", 200, "errorMessage", "not ready yet");
        return o("errorCode", 0, "coupon", p.answer);
    }

    /** Stake limits in cents, as the app reads them. */
    private JsonObject limits(JsonObject body) {
        Accounts.Account a = backend.accounts.session(body);
        if (a == null) return js(17, "session expired");
        return o("errorCode", 0, "min", Math.round(MIN_STAKE * 100), "max", Math.round(Math.min(a.balance, MAX_STAKE) * 100));
    }

    // ---- toto ----

    private List<LineData.Ev> totoGames() {
        List<LineData.Ev> games = new ArrayList<>();
        for (LineData.Ev e : backend.line.events.values()) {
            if (!e.live && !e.finished) games.add(e);
        }
        return games;
    }

    private JsonObject superexpress() {
        JsonArray games = new JsonArray();
        for (LineData.Ev e : totoGames()) {
            games.add(o("name", e.name(), "tournamentName", e.sport.name, "sportId", e.sport.kind.id, "startTime", e.start, "regionId", 1));
        }
        long first = totoGames().isEmpty() ? now() : totoGames().get(0).start;
        return o("errorCode", 0, "totoId", totoId, "drawingNumber", totoId, "games", games, "kind", "superexpress",
                "minVarBet", 10, "maxBet", MAX_STAKE, "exKind", "1X2", "jackpot", 1000000, "advJackpot", 0,
                "power", games.size(), "poolSum", round2(totoPool), "created", now() - 86400, "started", now() - 86400,
                "ended", first);
    }

    /** A toto coupon bets on each game with bits of win1Mask, drawMask and win2Mask; every game needs one. */
    private JsonObject registerToto(Accounts.Account a, JsonObject coupon) {
        double amount = num(coupon, 0, "amount", "sum");
        int win1 = (int) num(coupon, 0, "win1Mask"), draw = (int) num(coupon, 0, "drawMask"), win2 = (int) num(coupon, 0, "win2Mask");
        long variants = 1;
        for (int i = 0; i < totoGames().size(); i++) {
            variants *= ((win1 >> i) & 1) + ((draw >> i) & 1) + ((win2 >> i) & 1);
        }
        JsonObject out = o("amount", amount, "totoId", totoId, "win1Mask", win1, "drawMask", draw, "win2Mask", win2);
        String message = (int) num(coupon, totoId, "totoId") != totoId ? "The draw is over"
                : variants == 0 ? "Pick an outcome in every game"
                : amount < variants * 10 ? "At least 10 per variant" : amount > a.balance ? "Insufficient funds" : null;
        out.addProperty("resultCode", message == null ? 0 : 100);
        if (message != null) {
            out.addProperty("errorMessage", message);
            return out;
        }
        Coupon c = store(a, amount, null, new ArrayList<>(), true);
        c.masks = out.deepCopy();
        totoPool += amount;
        return couponAnswer(out, c, a);
    }

    private JsonObject placeToto(StandInBackend.Call call) {
        Accounts.Account a = backend.accounts.mobileAccount(call.obj());
        if (a == null) return mobileError(1, "authorization failed");
        double sum = call.q("sum") == null ? 0 : Double.parseDouble(call.q("sum"));
        JsonElement bets = call.obj().get("bets");
        if (bets == null || !bets.isJsonArray() || bets.getAsJsonArray().size() == 0) return mobileError(3, "no bets");
        if (sum < MIN_STAKE) return mobileError(55, "The stake is below the minimum of " + MIN_STAKE);
        if (sum > a.balance) return mobileError(87, "Insufficient funds");
        Coupon c = store(a, sum, null, new ArrayList<>(), true);
        totoPool += sum;
        return o("number", c.regId, "balance", a.balance, "currency", a.currency, "regTime", date(c.regTime));
    }

    // ---- the mobile host's bets ----

    private JsonObject checkBet(JsonObject body) {
        Accounts.Account a = backend.accounts.mobileAccount(body);
        if (a == null) return mobileError(1, "authorization failed");
        return o("minSum", MIN_STAKE, "maxSum", Math.min(a.balance, MAX_STAKE), "currency", a.currency);
    }

    private JsonObject placeBet(StandInBackend.Call call, JsonObject body) {
        Accounts.Account a = backend.accounts.mobileAccount(body);
        if (a == null) return mobileError(1, "authorization failed");
        double sum = call.q("sum") == null ? 0 : Double.parseDouble(call.q("sum"));
        List<JsonObject> legs = legs(body);
        JsonArray changes = new JsonArray();
        int code = check(legs, str(body, "flexBet"), changes);
        if (code != 0) {
            JsonObject error = mobileError(code == 2 ? 6 : 7, code == 2 ? "Quotes have changed" : "An event is unavailable");
            error.getAsJsonObject("error").add("changes", changes);
            return error;
        }
        if (sum < MIN_STAKE) return mobileError(55, "The stake is below the minimum of " + MIN_STAKE);
        if (sum > a.balance || sum > MAX_STAKE) return mobileError(87, "Insufficient funds");
        String sys = call.q("sys");
        Coupon c = store(a, sum, sys == null || sys.isEmpty() ? null : Integer.valueOf(sys), legs, false);
        return o("couponId", c.regId, "balance", a.balance, "currency", a.currency, "registrationTime", date(c.regTime));
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(seconds * 1000));
    }

    // ---- coupon selling ----

    private double price(Coupon c) {
        return round2(c.amount * 0.9);
    }

    private boolean sellable(Coupon c) {
        if (c.toto || !c.state.equals("register")) return false;
        for (JsonObject leg : c.legs) {
            LineData.Ev e = backend.line.events.get(eventId(leg));
            if (e == null || e.finished) return false;
        }
        return true;
    }

    private JsonObject sellConditions(JsonObject body) {
        Accounts.Account a = backend.accounts.session(body);
        if (a == null) return js(17, "session expired");
        JsonArray conditions = new JsonArray();
        for (Coupon c : coupons.values()) {
            if (c.clientId != a.id || c.toto || !c.state.equals("register")) continue;
            boolean blocked = false;
            for (JsonObject leg : c.legs) {
                LineData.Ev e = backend.line.events.get(eventId(leg));
                blocked |= e != null && e.blocked;
            }
            conditions.add(o("canSell", sellable(c), "tempBlock", blocked, "completeSellSum", Math.round(price(c) * 100),
                    "regId", String.valueOf(c.regId)));
        }
        return o("errorCode", 0, "result", "conditions", "version", String.valueOf(now()), "hasMoreData", false,
                "conditions", conditions);
    }

    /** Sells at the offered price (sellSum in hundredths) when it is no more than the current one. */
    private JsonObject sell(JsonObject body) {
        Accounts.Account a = backend.accounts.session(body);
        if (a == null) return js(17, "session expired");
        long requestId = (long) num(body, 0, "requestId");
        Coupon c = coupons.get((long) num(body, 0, "regId"));
        JsonObject answer = o("errorCode", 0, "requestId", requestId, "regId", (long) num(body, 0, "regId"));
        if (c == null || c.clientId != a.id || !sellable(c)) {
            answer.addProperty("result", "unableToSellCoupon");
            answer.addProperty("reason", 1);
        } else if (num(body, 0, "sellSum") > price(c) * 100 + 0.5 && str(body, "flexSum") == null) {
            answer.addProperty("result", "unableToSellCoupon");
            answer.addProperty("reason", 2);
        } else {
            c.state = "sold";
            c.soldSum = price(c);
            book(a, "7", c.regId, c.soldSum);
            answer.addProperty("result", "couponSold");
            answer.addProperty("soldSum", Math.round(c.soldSum * 100));
        }
        sells.put(requestId, answer);
        return answer;
    }

    // ---- history ----

    private static JsonObject opJson(Op op) {
        boolean bet = op.type.equals("1") || op.type.equals("101");
        return o("saldoId", op.id, "Id", op.id, "time", op.time, "operationId", op.type, "marker", String.valueOf(op.marker),
                "sum", op.sum, "currentBalance", op.balance, "corr", 0, "calculated", !bet,
                "betSum", bet ? -op.sum : 0, "resultSum", bet ? 0 : op.sum);
    }

    /** Operations older than the given one, newest first, at most maxCount (20). */
    private JsonObject operations(JsonObject body, long before) {
        Accounts.Account a = backend.accounts.session(body);
        if (a == null) return js(17, "session expired");
        int max = (int) num(body, 20, "maxCount");
        JsonArray list = new JsonArray();
        boolean completed = true;
        for (int i = a.ops.size() - 1; i >= 0; i--) {
            Op op = a.ops.get(i);
            if (op.id >= before) continue;
            if (list.size() == max) {
                completed = false;
                break;
            }
            list.add(opJson(op));
        }
        return o("errorCode", 0, "clientId", a.id, "balance", a.balance, "completed", completed, "operations", list);
    }

    private JsonObject couponInfo(Coupon c, Accounts.Account a) {
        JsonArray bets = new JsonArray();
        for (JsonObject leg : c.legs) {
            LineData.Ev e = backend.line.events.get(eventId(leg));
            LineData.Quote q = e == null ? null : e.quotes.get(factorId(leg));
            bets.add(o("eventId", eventId(leg), "eventName", e == null ? null : e.name(), "sportId", e == null ? null : e.sport.id,
                    "factorId", factorId(leg), "factorValue", value(leg), "stakeName", q == null ? null : q.name,
                    "paramText", q == null ? null : q.param, "score", e == null ? null : e.score));
        }
        String kind = c.toto ? "toto" : c.system != null && c.system > 0 ? "system" : c.legs.size() > 1 ? "combo" : "single";
        return o("regId", String.valueOf(c.regId), "state", c.state, "kind", kind, "currency", a.currency,
                "sum", Math.round(c.amount * 100), "regTime", c.regTime, "system", c.system, "bets", bets);
    }

    private JsonObject history(JsonObject body, boolean open, long fromVersion) {
        Accounts.Account a = backend.accounts.session(body);
        if (a == null) return js(17, "session expired");
        JsonArray list = new JsonArray();
        long version = fromVersion;
        for (Coupon c : coupons.values()) {
            if (c.clientId != a.id || (open && !c.state.equals("register")) || c.regTime < fromVersion) continue;
            JsonObject info = couponInfo(c, a);
            if (c.state.equals("sold")) info.addProperty("outcome", Math.round(c.soldSum * 100));
            list.add(info);
            version = Math.max(version, c.regTime);
        }
        return o("errorCode", 0, "result", "couponsPacket", "couponsPacket",
                o("version", String.valueOf(version), "hasMoreData", false, "coupons", list));
    }

    /** A coupon's details; a toto coupon lists its games with the outcomes bet on. */
    private JsonObject details(JsonObject body, boolean toto) {
        Accounts.Account a = backend.accounts.session(body);
        if (a == null) return js(17, "session expired");
        Coupon c = coupons.get((long) num(body, 0, "regId", "marker"));
        if (c == null || c.clientId != a.id || c.toto != toto) return js(16, "no such coupon");
        return details(c, a);
    }

    private JsonObject details(Coupon c, Accounts.Account a) {
        boolean toto = c.toto;
        JsonObject json = o("errorCode", 0, "regId", String.valueOf(c.regId),
                "state", c.state.equals("sold") ? "completelySold" : c.state, "currency", a.currency,
                "sum", c.amount, "win", c.soldSum, "checkCode", c.checkCode, "regTime", c.regTime, "calcTime", 0,
                "clientId", a.id);
        if (toto) {
            JsonArray games = new JsonArray();
            List<LineData.Ev> list = totoGames();
            int w1 = c.masks == null ? 0 : c.masks.get("win1Mask").getAsInt(), d = c.masks == null ? 0 : c.masks.get("drawMask").getAsInt(),
                    w2 = c.masks == null ? 0 : c.masks.get("win2Mask").getAsInt();
            for (int i = 0; i < list.size(); i++) {
                LineData.Ev e = list.get(i);
                String bet = (((w1 >> i) & 1) == 1 ? "1" : "") + (((d >> i) & 1) == 1 ? "X" : "") + (((w2 >> i) & 1) == 1 ? "2" : "");
                games.add(o("id", e.id, "tournament", e.sport.name, "name", e.name(), "startTime", e.start, "bet", bet, "score", e.score));
            }
            json.add("games", games);
        } else {
            JsonArray bets = new JsonArray();
            for (JsonObject leg : c.legs) {
                LineData.Ev e = backend.line.events.get(eventId(leg));
                LineData.Quote q = e == null ? null : e.quotes.get(factorId(leg));
                bets.add(o("factor", String.valueOf(value(leg)), "selection", q == null ? null : q.name,
                        "param", q == null ? null : q.param, "result", "none", "score", e == null ? null : e.score,
                        "event", e == null ? null : e.name(), "eventStartTime", e == null ? null : e.start));
            }
            json.add("coupons", a(o("sum", c.amount, "win", c.soldSum, "system", c.system == null ? 0 : c.system, "bets", bets)));
        }
        return json;
    }

    private static JsonObject operationTypes() {
        JsonObject ops = new JsonObject();
        String[][] names = {{"1", "Ставка", "Bet placed"}, {"2", "Выигрыш", "Bet won"}, {"3", "Расчёт", "Bet calculated"},
                {"4", "Проигрыш", "Bet lost"}, {"5", "Отмена", "Bet cancelled"}, {"7", "Продажа", "Bet sold"},
                {"8", "Отмена продажи", "Sale cancelled"}, {"21", "Пополнение счёта", "Deposit"},
                {"101", "Ставка тото", "Toto bet placed"},
                {"102", "Расчёт тото", "Toto calculated"}, {"103", "Расчёт тото", "Toto calculated"}};
        for (String[] n : names) ops.add(n[0], o("nameRus", n[1], "nameEng", n[2]));
        return o("errorCode", 0, "timestamp", now(), "operations", ops);
    }

    private JsonObject mobileHistory(JsonObject body, boolean betsOnly) {
        Accounts.Account a = backend.accounts.mobileAccount(body);
        if (a == null) return mobileError(1, "authorization failed");
        JsonArray list = new JsonArray();
        double start = a.ops.isEmpty() ? a.balance : a.ops.get(0).balance - a.ops.get(0).sum;
        for (int i = a.ops.size() - 1; i >= 0; i--) {
            Op op = a.ops.get(i);
            if (betsOnly && !op.type.equals("1") && !op.type.equals("101")) continue;
            list.add(o("id", op.id, "date", date(op.time), "type", op.type, "sum", op.sum, "balance", op.balance,
                    "marker", String.valueOf(op.marker)));
        }
        return o("currency", a.currency, "startDate", a.ops.isEmpty() ? date(now()) : date(a.ops.get(0).time),
                "startSum", round2(start), "finalSum", a.balance, "operations", list, "lastPage", true);
    }

    private JsonObject mobileCoupon(JsonObject body, String marker, boolean toto) {
        Accounts.Account a = backend.accounts.mobileAccount(body);
        if (a == null) return mobileError(1, "authorization failed");
        Coupon c = marker == null ? null : coupons.get(Long.parseLong(marker));
        if (c == null || c.clientId != a.id || c.toto != toto) return mobileError(3, "no such coupon");
        if (toto) {
            JsonArray events = new JsonArray();
            for (JsonElement g : details(c, a).getAsJsonArray("games")) {
                JsonObject go = g.getAsJsonObject();
                events.add(o("date", date(go.get("startTime").getAsLong()), "eventName", go.get("name"), "score", go.get("score"),
                        "bet", go.get("bet"), "won", false));
            }
            return o("currency", a.currency, "sum", c.amount, "winSum", 0, "regTime", date(c.regTime), "events", events, "won", "no");
        }
        JsonArray parts = new JsonArray();
        for (JsonObject leg : c.legs) {
            LineData.Ev e = backend.line.events.get(eventId(leg));
            LineData.Quote q = e == null ? null : e.quotes.get(factorId(leg));
            parts.add(o("date", e == null ? null : date(e.start), "eventName", e == null ? null : e.name(),
                    "score", e == null ? null : e.score, "betName", q == null ? null : q.name,
                    "quote", String.valueOf(value(leg)), "result", "PENDING"));
        }
        return o("couponId", c.regId, "currency", a.currency, "clientCode", a.id, "sum", c.amount,
                "registrationTime", date(c.regTime), "winSum", c.soldSum, "system", c.system, "parts", parts,
                "balance", a.balance, "finalK", String.format("%.2f", product(c.legs)).replace(',', '.'));
    }

    // ---- toto autobets ----

    /**
     * A client's autobet: on/off, sum and bet count, and one coupon per bet for the current draw (its
     * games numbered from 0, its time to bet in milliseconds). Without one, error 59 (none found).
     */
    private JsonObject autobet(JsonObject body, String action) {
        Accounts.Account a = backend.accounts.mobileAccount(body);
        if (a == null) return mobileError(1, "authorization failed");
        JsonObject state = autobets.computeIfAbsent(a.id, k -> o("enabled", false, "sum", 0, "betCount", 0, "coupons", a()));
        if (!"place".equals(action) && !state.get("enabled").getAsBoolean()) return mobileError(59, "no autobet found");
        if ("place".equals(action)) {
            int count = (int) num(body, 1, "betCount");
            double sum = num(body, 0, "sum");
            if (sum < MIN_STAKE * count) return mobileError(55, "At least " + MIN_STAKE + " per bet");
            state.addProperty("enabled", num(body, 1, "autoBetEnabled") != 0 && !"false".equals(str(body, "autoBetEnabled")));
            state.addProperty("sum", sum);
            state.addProperty("betCount", count);
            JsonArray list = new JsonArray();
            for (int i = 0; i < count; i++) {
                JsonArray bets = new JsonArray();
                for (int g = 0; g < totoGames().size(); g++) bets.add(o("number", g, "bet", g % 3 == 0 ? "1" : g % 3 == 1 ? "X" : "2"));
                list.add(o("id", a.id + "-" + (i + 1), "serverTime", now(), "betDate", totoGames().get(0).start,
                        "timeToBet", (totoGames().get(0).start - now()) * 1000, "drawingNumber", totoId, "sum", round2(sum / count), "bets", bets));
            }
            state.add("coupons", list);
        } else if ("delete".equals(action)) {
            state.addProperty("enabled", false);
            state.add("coupons", a());
        } else if (action != null) {
            String id = action.substring(action.indexOf(':') + 1);
            JsonArray list = state.getAsJsonArray("coupons");
            for (int i = 0; i < list.size(); i++) {
                JsonObject coupon = list.get(i).getAsJsonObject();
                if (!id.equals(coupon.get("id").getAsString())) continue;
                if (action.startsWith("remove")) list.remove(i);
                else if (body.has("bets")) coupon.add("bets", body.get("bets"));
                break;
            }
        }
        return state;
    }
}
