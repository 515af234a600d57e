/*
 * Part of the stand-in betting backend (see StandInBackend): deposits on the payment host. Three payment
 * facilities with their forms and the client's limits (a card; a wallet whose form takes a currency and a
 * code from a captcha picture; a bank whose form is external, opened in a browser), currency rates to the
 * rouble, a captcha image. A form sent within the limits puts the amount, in roubles at the rates, on the
 * balance and in the operation history.
 */
package com.elsaren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.elsaren.backend.StandInBackend.a;
import static com.elsaren.backend.StandInBackend.js;
import static com.elsaren.backend.StandInBackend.num;
import static com.elsaren.backend.StandInBackend.o;
import static com.elsaren.backend.StandInBackend.png;
import static com.elsaren.backend.StandInBackend.round2;
import static com.elsaren.backend.StandInBackend.str;
import static com.elsaren.backend.StandInBackend.text;

class Payments {

    static final double MIN = 100, MAX = 100000;
    /** Operation id of a deposit in the history. */
    static final String DEPOSIT = "21";

    private final StandInBackend backend;
    private final JsonObject rates = o("RUB", o("rate", 1, "scale", 1), "USD", o("rate", 90.5, "scale", 1),
            "EUR", o("rate", 98.2, "scale", 1));

    Payments(StandInBackend backend) {
        this.backend = backend;
    }

    void routes() {
        backend.route("POST /api/v3/ps/group/load", c -> facilities(c.obj()));
        backend.route("* /api/v3/captcha", c -> png());
        backend.route("GET /api/v3/currency/ratesToRub", c -> rates);
        backend.route("GET /ps/logo/*", c -> png());
        backend.route("* /api/v3/ps/pay/*", c -> {
            JsonObject answer = pay(c.seg(-1), c.method.equals("GET") ? query(c) : c.obj());
            // an external form is a page in the browser
            return c.method.equals("GET") ? text("text/html; charset=utf-8", "<html><body><p>"
                    + (answer.get("errorCode").getAsInt() == 0 ? "The payment is done" : str(answer, "errorMessage"))
                    + "</p></body></html>") : answer;
        });
    }

    private static JsonObject query(StandInBackend.Call c) {
        JsonObject values = new JsonObject();
        c.query.forEach((k, v) -> values.addProperty(k, v.get(0)));
        return values;
    }

    private static JsonObject field(String name, String type, String caption, Object... more) {
        JsonObject field = o(more);
        field.addProperty("name", name);
        field.addProperty("type", type);
        field.addProperty("caption", caption);
        field.add("validation", o("optional", false));
        return field;
    }

    private JsonObject item(String id, String name, boolean external, JsonObject... fields) {
        JsonArray all = a(field("amount", "amount", "Amount"));
        for (JsonObject f : fields) all.add(f);
        return o("id", id,
                "main", o("name", name, "shortname", name, "logo", backend.baseUrl() + "/ps/logo/" + id + ".png",
                        "accountSupported", false, "starred", id.equals("card"), "new", false),
                "form", o("title", name, "action", "/api/v3/ps/pay/" + id, "method", external ? "GET" : "POST",
                        "external", external, "fields", all),
                "personalLimits", o("min", MIN, "max", MAX, "currency", "RUB", "currencies", a(o("min", MIN, "max", MAX, "currency", "RUB"))),
                "limits", o("min", MIN, "max", MAX, "currency", "RUB"));
    }

    private JsonObject facilities(JsonObject body) {
        if (backend.accounts.session(body) == null) return js(17, "session expired");
        JsonArray currencies = a(o("text", "RUB", "value", "RUB", "selected", true), o("text", "USD", "value", "USD"),
                o("text", "EUR", "value", "EUR"));
        JsonArray groups = a(
                o("name", "Bank cards", "items", a(item("card", "Bank card", false, field("cardNumber", "number", "Card number")),
                        item("bank", "Internet bank", true))),
                o("name", "E-wallets", "items", a(item("wallet", "E-wallet", false, field("currency", "currency", "Currency", "values", currencies),
                        field("phone", "phone", "Wallet phone"), field("captcha", "captcha", "Code from the picture")))));
        return o("errorCode", 0, "version", "1", "items", groups);
    }

    /** Checks the form's fields (302 lists the wrong ones) and puts the amount, in roubles, on the balance. */
    private JsonObject pay(String facility, JsonObject values) {
        Accounts.Account account = backend.accounts.session(values);
        if (account == null) return js(17, "session expired");
        if (!facility.equals("card") && !facility.equals("wallet") && !facility.equals("bank")) {
            return js(1, "unknown payment facility " + facility);
        }
        JsonArray errors = new JsonArray();
        String currency = str(values, "currency") == null ? "RUB" : str(values, "currency");
        double amount = num(values, 0, "amount");
        double rubles = rates.has(currency) ? round2(amount * rates.getAsJsonObject(currency).get("rate").getAsDouble()) : -1;
        if (rubles < MIN || rubles > MAX) errors.add(o("name", "amount", "error", "From " + (long) MIN + " to " + (long) MAX + " RUB"));
        if (facility.equals("card")) {
            String number = str(values, "cardNumber");
            int digits = number == null ? 0 : number.replaceAll("\\D", "").length();
            if (digits < 16 || digits > 19) errors.add(o("name", "cardNumber", "error", "Check the number"));
        } else if (facility.equals("wallet")) {
            String phone = str(values, "phone");
            if (phone == null || phone.replaceAll("\\D", "").length() < 10) errors.add(o("name", "phone", "error", "Check the number"));
            String code = str(values, "captcha");
            if (code == null || code.trim().isEmpty()) errors.add(o("name", "captcha", "error", "Enter the code"));
        }
        if (errors.size() > 0) return o("errorCode", 302, "errorMessage", "Check the fields", "version", "1", "items", errors);
        backend.bets.book(account, DEPOSIT, 0, rubles);
        return o("errorCode", 0, "version", "1", "location", "meldalor://paySuccess",
                "form", o("title", "Payment", "topNotices", a("The deposit of " + rubles + " " + account.currency + " is done")));
    }
}
