/*
 * Part of the stand-in betting backend (see StandInBackend): deposits on the payment host. Two payment
 * facilities with their forms and limits, currency rates, a captcha image; submitting a form within the
 * limits puts the amount on the balance.
 */
package com.elsaren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.elsaren.backend.StandInBackend.a;
import static com.elsaren.backend.StandInBackend.js;
import static com.elsaren.backend.StandInBackend.num;
import static com.elsaren.backend.StandInBackend.o;
import static com.elsaren.backend.StandInBackend.png;
import static com.elsaren.backend.StandInBackend.str;

class Payments {

    static final double MIN = 100, MAX = 100000;

    private final StandInBackend backend;

    Payments(StandInBackend backend) {
        this.backend = backend;
    }

    void routes() {
        backend.route("POST /api/v3/ps/group/load", c -> facilities(c.obj()));
        backend.route("* /api/v3/captcha", c -> png());
        backend.route("GET /api/v3/currency/ratesToRub", c -> o("RUB", o("rate", 1, "scale", 1),
                "USD", o("rate", 90.5, "scale", 1), "EUR", o("rate", 98.2, "scale", 1)));
        backend.route("GET /ps/logo/*", c -> png());
        backend.route("* /api/v3/ps/pay/*", c -> pay(c.seg(-1), c.method.equals("GET") ? query(c) : c.obj()));
    }

    private static JsonObject query(StandInBackend.Call c) {
        JsonObject values = new JsonObject();
        c.query.forEach((k, v) -> values.addProperty(k, v.get(0)));
        return values;
    }

    private JsonObject item(String id, String name, JsonArray fields) {
        JsonArray all = a(o("name", "amount", "type", "amount", "caption", "Amount", "text", "Amount",
                "validation", o("optional", false, "minValue", (long) MIN, "maxValue", (long) MAX)));
        all.addAll(fields);
        return o("id", id,
                "main", o("name", name, "shortname", name, "logo", backend.baseUrl() + "/ps/logo/" + id + ".png",
                        "accountSupported", false, "starred", id.equals("card"), "new", false),
                "form", o("title", name, "action", "/api/v3/ps/pay/" + id, "method", "POST", "external", false, "fields", all),
                "personalLimits", o("min", MIN, "max", MAX, "currency", "RUB", "currencies", a(o("min", MIN, "max", MAX, "currency", "RUB"))),
                "limits", o("min", MIN, "max", MAX, "currency", "RUB"));
    }

    private JsonObject facilities(JsonObject body) {
        if (backend.accounts.session(body) == null) return js(17, "session expired");
        JsonArray groups = a(
                o("name", "Bank cards", "items", a(item("card", "Bank card",
                        a(o("name", "cardNumber", "type", "number", "caption", "Card number", "validation", o("optional", false, "minLen", 16L, "maxLen", 19L)))))),
                o("name", "E-wallets", "items", a(item("wallet", "E-wallet",
                        a(o("name", "phone", "type", "phone", "caption", "Wallet phone", "validation", o("optional", false)))))));
        return o("errorCode", 0, "version", "1", "items", groups);
    }

    /** Checks the form's fields (302 lists the wrong ones) and puts the amount on the balance. */
    private JsonObject pay(String facility, JsonObject values) {
        Accounts.Account account = backend.accounts.session(values);
        if (account == null) return js(17, "session expired");
        JsonArray errors = new JsonArray();
        double amount = num(values, 0, "amount");
        if (amount < MIN || amount > MAX) errors.add(o("name", "amount", "error", "From " + (long) MIN + " to " + (long) MAX));
        String account2 = str(values, facility.equals("card") ? "cardNumber" : "phone");
        int digits = account2 == null ? 0 : account2.replaceAll("\\D", "").length();
        if (facility.equals("card") ? digits < 16 || digits > 19 : digits < 10) {
            errors.add(o("name", facility.equals("card") ? "cardNumber" : "phone", "error", "Check the number"));
        }
        if (!facility.equals("card") && !facility.equals("wallet")) return js(1, "unknown payment facility " + facility);
        if (errors.size() > 0) return o("errorCode", 302, "errorMessage", "Check the fields", "version", "1", "items", errors);
        account.balance = StandInBackend.round2(account.balance + amount);
        return o("errorCode", 0, "version", "1", "location", "meldalor://paySuccess",
                "form", o("title", "Payment", "topNotices", a("The deposit of " + amount + " " + account.currency + " is done")));
    }
}
