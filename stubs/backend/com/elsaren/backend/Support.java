/*
 * Part of the stand-in betting backend (see StandInBackend): support tickets (the v3 calls on the
 * payment host and the legacy ones), news, feedback (an empty text is refused), push registration
 * and event subscriptions.
 * A ticket posted from a subject's form lists under its type; comments and files added to it show
 * when it is loaded again.
 */
package com.elsaren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.elsaren.backend.StandInBackend.a;
import static com.elsaren.backend.StandInBackend.js;
import static com.elsaren.backend.StandInBackend.mobileError;
import static com.elsaren.backend.StandInBackend.now;
import static com.elsaren.backend.StandInBackend.num;
import static com.elsaren.backend.StandInBackend.o;
import static com.elsaren.backend.StandInBackend.str;

public class Support {

    private static final class Ticket {
        long id, clientId, date;
        String type, theme, status = "active";
        final List<JsonObject> fields = new ArrayList<>();
        final JsonArray comments = new JsonArray();
        final JsonArray files = new JsonArray();
    }

    /** Subjects per ticket type: id and name. */
    private static final String[][] GENERAL = {{"account", "My account"}, {"bets", "Bets"}};
    private static final String[][] WITHDRAW = {{"card", "To a bank card"}};

    private final StandInBackend backend;
    private final Map<Long, Ticket> tickets = new LinkedHashMap<>();
    private final Map<Long, JsonObject> files = new LinkedHashMap<>();
    private final List<JsonObject> news = new ArrayList<>();
    private final Map<Long, String> pushTokens = new LinkedHashMap<>();
    private final Set<String> subscriptions = new LinkedHashSet<>();
    private long nextId = 9001;

    Support(StandInBackend backend) {
        this.backend = backend;
        news.add(o("id", "1", "title", "Welcome", "content", "The line is open.", "published", System.currentTimeMillis()));
    }

    // ---- test controls ----

    /** Publishes a news item now (the app asks for the items published after its last fetch). */
    public void addNews(String title, String content) {
        synchronized (backend) {
            news.add(o("id", String.valueOf(news.size() + 1), "title", title, "content", content,
                    "published", System.currentTimeMillis()));
        }
    }

    /** Moves a ticket's date the given number of days back, as if it had been filed then. */
    public void backdate(long ticketId, int days) {
        synchronized (backend) {
            tickets.get(ticketId).date -= days * 86400L;
        }
    }

    /** The push token registered for a client, or null. */
    public String pushToken(long clientId) {
        synchronized (backend) {
            return pushTokens.get(clientId);
        }
    }

    /** Current subscriptions as "deviceId type id" (id: event id, marker or custom id). */
    public Set<String> subscriptions() {
        synchronized (backend) {
            return new LinkedHashSet<>(subscriptions);
        }
    }

    // ---- routes ----

    void routes() {
        String v3 = "/api/v3/ticket/";
        backend.route("POST " + v3 + "*/filter", c -> filter(c.seg(3), c.obj()));
        backend.route("POST " + v3 + "*/subject/load", c -> subjects(c.seg(3), c.obj()));
        backend.route("POST " + v3 + "*/subject/*/load", c -> subject(c.seg(3), c.seg(5), c.obj(), null));
        backend.route("POST " + v3 + "*/post", c -> post(c.seg(3), c.obj()));
        backend.route("POST " + v3 + "*/file/upload", c -> upload(c.obj()));
        backend.route("POST " + v3 + "*/file/*/load", c -> {
            JsonObject file = backend.accounts.session(c.obj()) == null ? null : files.get(Long.parseLong(c.seg(5)));
            return file == null ? js(16, "no such file") : o("errorCode", 0, "item", file);
        });
        backend.route("POST " + v3 + "*/*/load", c -> ticketAction(c.seg(3), c.seg(4), "load", c.obj()));
        backend.route("POST " + v3 + "*/*/comment", c -> ticketAction(c.seg(3), c.seg(4), "comment", c.obj()));
        backend.route("POST " + v3 + "*/*/resume", c -> ticketAction(c.seg(3), c.seg(4), "resume", c.obj()));
        backend.route("POST " + v3 + "*/*/close", c -> ticketAction(c.seg(3), c.seg(4), "close", c.obj()));
        // legacy ticket calls (mobile)
        backend.route("POST /getTickets", c -> legacyTickets(c.obj(), "true".equals(c.q("all"))));
        backend.route("POST /getTicketTypes", c -> o("objects", a(o("id", "general", "name", "Support"), o("id", "withdraw", "name", "Withdrawal"))));
        backend.route("POST /getTicketThemes", c -> legacyThemes("true".equals(c.q("withdraw")) ? "withdraw" : "general"));
        backend.route("POST /getTicketFields", c -> o("objects", a(o("name", "message", "type", "text", "required", true))));
        backend.route("POST /createTicket", c -> legacyCreate(c.obj()));
        backend.route("POST /getTicketLog", c -> legacyLog(c.obj(), c.q("ticketId", 0), null));
        backend.route("POST /commentTicket", c -> legacyLog(c.obj(), c.q("ticketId", 0), str(c.obj(), "comment", "message")));
        // news, feedback, push and subscriptions (mobile)
        backend.route("GET /news/latest", c -> latestNews(c.q("from", 0)));
        backend.route("POST /review", c -> {
            String message = c.s("message");
            // FeedbackApi reads no answer (Void): none is sent
            if (message != null && !message.trim().isEmpty()) return new StandInBackend.Reply(200, "application/json", new byte[0]);
            return new StandInBackend.Reply(400, "application/json", backend.gson.toJson(mobileError(2, "Write your feedback"))
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        backend.route("POST /push/register", c -> push(c.obj(), true));
        backend.route("POST /push/logout", c -> push(c.obj(), false));
        backend.route("GET /subscribe", c -> subscribe(c.q("deviceId"), c.q("type"), c.q("eventId") != null ? c.q("eventId") : c.q("marker"), true));
        backend.route("GET /unsubscribe", c -> subscribe(c.q("deviceId"), c.q("type"), c.q("eventId") != null ? c.q("eventId") : c.q("marker"), false));
        backend.route("POST /subscribe/custom", c -> subscribe(c.s("deviceId"), c.s("type"), c.s("customId"), true));
        backend.route("GET /info/**", c -> StandInBackend.text("text/html", "<html><body>" + c.path + "</body></html>"));
    }

    // ---- v3 tickets ----

    private static String[][] subjectsOf(String type) {
        return type.equals("withdraw") ? WITHDRAW : GENERAL;
    }

    private static String subjectName(String type, String id) {
        for (String[] s : subjectsOf(type)) {
            if (s[0].equals(id)) return s[1];
        }
        return null;
    }

    private JsonObject summary(Ticket t) {
        boolean unread = false;
        for (JsonElement c : t.comments) unread |= c.getAsJsonObject().get("unread").getAsBoolean();
        return o("id", t.id, "date", t.date, "unread", unread, "type", t.type, "theme", t.theme,
                "typeName", t.type.equals("withdraw") ? "Withdrawal" : "Support", "themeName", subjectName(t.type, t.theme),
                "status", t.status);
    }

    private JsonObject filter(String type, JsonObject body) {
        Accounts.Account a = backend.accounts.session(body);
        if (a == null) return js(17, "session expired");
        List<String> statuses = new ArrayList<>();
        JsonElement list = body.get("status");
        if (list != null && list.isJsonArray()) for (JsonElement s : list.getAsJsonArray()) statuses.add(s.getAsString());
        long since = (long) num(body, 0, "since"), till = (long) num(body, Long.MAX_VALUE, "till");
        JsonArray items = new JsonArray();
        List<Ticket> newestFirst = new ArrayList<>(tickets.values());
        newestFirst.sort((x, y) -> Long.compare(y.date, x.date));
        for (Ticket t : newestFirst) {
            if (t.clientId == a.id && t.type.equals(type) && (statuses.isEmpty() || statuses.contains(t.status))
                    && t.date >= since && t.date <= till) {
                items.add(summary(t));
            }
        }
        return o("errorCode", 0, "items", items);
    }

    private JsonObject subjects(String type, JsonObject body) {
        if (backend.accounts.session(body) == null) return js(17, "session expired");
        JsonArray items = new JsonArray();
        for (String[] s : subjectsOf(type)) items.add(o("id", s[0], "name", s[1]));
        return o("errorCode", 0, "version", "1", "item", o("id", type, "name", type.equals("withdraw") ? "Withdrawal" : "Support", "items", items));
    }

    /** A subject's form; a draft being resumed comes back with its values filled in. */
    private JsonObject subject(String type, String id, JsonObject body, Ticket draft) {
        if (backend.accounts.session(body) == null) return js(17, "session expired");
        String name = subjectName(type, id);
        if (name == null) return js(16, "no such subject " + id);
        JsonArray fields = a(o("name", "theme", "type", "hidden", "value", id));
        if (draft != null) fields.add(o("name", "ticketId", "type", "hidden", "value", String.valueOf(draft.id)));
        if (type.equals("withdraw")) {
            fields.add(o("name", "amount", "type", "amount", "caption", "Amount", "validation", o("optional", false)));
            fields.add(o("name", "cardNumber", "type", "number", "caption", "Card number", "validation", o("optional", false)));
        }
        fields.add(o("name", "message", "type", "textarea", "caption", "Message", "validation", o("optional", type.equals("withdraw"))));
        if (type.equals("general")) {
            fields.add(o("name", "documents", "type", "upload", "caption", "Documents", "maxLen", 5 << 20, "validation", o("optional", true)));
        }
        if (draft != null) {
            for (JsonElement f : fields) {
                for (JsonObject value : draft.fields) {
                    if (value.get("name").equals(f.getAsJsonObject().get("name")) && value.has("value")) {
                        f.getAsJsonObject().add("value", value.get("value"));
                    }
                }
            }
        }
        return o("errorCode", 0, "version", "1", "item", o("id", id, "name", name,
                "form", o("title", name, "action", "/api/v3/ticket/" + type + "/post", "method", "POST", "fields", fields)));
    }

    /** Opens a ticket from a subject's form (or sends a resumed draft); "draft": true keeps it a draft. */
    private JsonObject post(String type, JsonObject values) {
        Accounts.Account a = backend.accounts.session(values);
        if (a == null) return js(17, "session expired");
        String theme = str(values, "theme");
        if (subjectName(type, theme == null ? "" : theme) == null) return js(16, "no such subject " + theme);
        JsonArray errors = new JsonArray();
        String message = str(values, "message");
        if (type.equals("withdraw")) {
            double amount = num(values, 0, "amount");
            if (amount <= 0 || amount > a.balance) errors.add(o("name", "amount", "error", "Up to " + a.balance + " " + a.currency));
            String card = str(values, "cardNumber");
            if (card == null || card.replaceAll("\\D", "").length() < 16) errors.add(o("name", "cardNumber", "error", "Check the number"));
        } else if (message == null || message.trim().isEmpty()) {
            errors.add(o("name", "message", "error", "Write a message"));
        }
        if (errors.size() > 0) return o("errorCode", 302, "errorMessage", "Check the fields", "items", errors);
        Ticket t = tickets.get((long) num(values, 0, "ticketId"));
        if (t == null || t.clientId != a.id || !t.status.equals("draft")) {
            t = new Ticket();
            t.id = nextId++;
            t.clientId = a.id;
            t.type = type;
            t.theme = theme;
            tickets.put(t.id, t);
        }
        t.date = now();
        t.status = "true".equals(str(values, "draft")) ? "draft" : "active";
        t.fields.clear();
        JsonElement documents = values.get("documents");
        if (documents != null && documents.isJsonArray()) t.files.addAll(attached(documents.getAsJsonArray()));
        for (String key : new String[]{"amount", "cardNumber", "message"}) {
            if (values.has(key)) t.fields.add(o("name", key, "caption", key.equals("cardNumber") ? "Card number"
                    : key.substring(0, 1).toUpperCase() + key.substring(1), "value", str(values, key)));
        }
        return o("errorCode", 0, "ticketId", t.id, "activeTicketId", t.id,
                "item", o("ticketId", t.id, "activeTicketId", t.id), "topNotices", a("Request " + t.id + " is registered"));
    }

    private JsonObject upload(JsonObject body) {
        if (backend.accounts.session(body) == null) return js(17, "session expired");
        long id = nextId++;
        files.put(id, o("id", id, "name", str(body, "name"), "base64", str(body, "base64"), "date", now()));
        return o("errorCode", 0, "item", o("id", String.valueOf(id), "name", str(body, "name")));
    }

    /** The uploaded files of the given ids, as a ticket or comment lists them. */
    private JsonArray attached(JsonArray ids) {
        JsonArray attached = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject file = files.get(id.getAsLong());
            if (file != null) attached.add(o("id", file.get("id"), "name", file.get("name"), "date", file.get("date")));
        }
        return attached;
    }

    private JsonObject ticketAction(String type, String idText, String action, JsonObject body) {
        Accounts.Account a = backend.accounts.session(body);
        if (a == null) return js(17, "session expired");
        Ticket t = tickets.get(Long.parseLong(idText));
        if (t == null || t.clientId != a.id || !t.type.equals(type)) return js(16, "no such ticket " + idText);
        switch (action) {
            case "load": {
                JsonObject item = summary(t);
                item.add("fields", a(t.fields));
                item.addProperty("supportCommentUpload", true);
                item.add("comments", t.comments.deepCopy());
                item.add("files", t.files.deepCopy());
                for (JsonElement c : t.comments) c.getAsJsonObject().addProperty("unread", false);
                return o("errorCode", 0, "version", String.valueOf(t.date), "item", item);
            }
            case "comment": {
                String message = str(body, "message");
                if (t.status.equals("closed")) return o("errorCode", 310, "errorMessage", "The ticket is closed");
                if (message == null || message.trim().isEmpty()) return o("errorCode", 302, "errorMessage", "Write a message");
                JsonElement ids = body.get("files");
                JsonArray attached = ids != null && ids.isJsonArray() ? attached(ids.getAsJsonArray()) : new JsonArray();
                long id = nextId++;
                t.comments.add(o("id", id, "date", now(), "author", a.name, "message", message, "unread", false, "files", attached));
                if (t.status.equals("draft")) t.status = "active";
                return o("errorCode", 0, "id", String.valueOf(id));
            }
            case "resume":
                if (!t.status.equals("draft")) return o("errorCode", 303, "errorMessage", "Only a draft can be resumed");
                return subject(t.type, t.theme, body, t);
            default:
                t.status = "closed";
                return o("errorCode", 0, "item", o("ticketId", t.id));
        }
    }

    // ---- legacy tickets ----

    private JsonObject legacyTickets(JsonObject body, boolean all) {
        Accounts.Account a = backend.accounts.mobileAccount(body);
        if (a == null) return mobileError(1, "authorization failed");
        JsonArray list = new JsonArray();
        for (Ticket t : tickets.values()) {
            if (t.clientId == a.id && (all || !t.status.equals("closed"))) list.add(summary(t));
        }
        return o("errorCode", 0, "objects", list);
    }

    private static JsonObject legacyThemes(String type) {
        JsonArray list = new JsonArray();
        for (String[] s : subjectsOf(type)) list.add(o("id", s[0], "name", s[1]));
        return o("errorCode", 0, "objects", list);
    }

    private JsonObject legacyCreate(JsonObject body) {
        Accounts.Account a = backend.accounts.mobileAccount(body);
        if (a == null) return mobileError(1, "authorization failed");
        JsonObject filled = body.has("ticket") && body.get("ticket").isJsonObject() ? body.getAsJsonObject("ticket") : body;
        Ticket t = new Ticket();
        t.id = nextId++;
        t.clientId = a.id;
        t.date = now();
        t.type = "general";
        t.theme = str(filled, "theme") == null ? GENERAL[0][0] : str(filled, "theme");
        for (Map.Entry<String, JsonElement> f : filled.entrySet()) {
            if (f.getValue().isJsonPrimitive()) t.fields.add(o("name", f.getKey(), "value", f.getValue().getAsString()));
        }
        tickets.put(t.id, t);
        return o("object", String.valueOf(t.id), "objects", a());
    }

    private JsonObject legacyLog(JsonObject body, long ticketId, String comment) {
        Accounts.Account a = backend.accounts.mobileAccount(body);
        if (a == null) return mobileError(1, "authorization failed");
        Ticket t = tickets.get(ticketId);
        if (t == null || t.clientId != a.id) return mobileError(3, "no such ticket");
        if (comment != null) {
            t.comments.add(o("id", nextId++, "date", now(), "author", a.name, "message", comment, "unread", false, "files", a()));
            return o("object", summary(t));
        }
        return o("ticket", summary(t), "comments", t.comments);
    }

    // ---- news, push, subscriptions ----

    /** from: the time (ms) of the app's last fetch, as NewsFetcher sends it; none gives every item. */
    private JsonObject latestNews(long from) {
        JsonArray list = new JsonArray();
        for (JsonObject item : news) {
            if (item.get("published").getAsLong() > from) list.add(item);
        }
        return o("data", list);
    }

    private JsonObject push(JsonObject body, boolean register) {
        long client = (long) num(body, 0, "clientCode", "clientId");
        String token = str(body, "token");
        if (token == null) return js(1, "no token");
        if (register) pushTokens.put(client, token);
        else pushTokens.remove(client);
        return o("result", "ok", "errorCode", 0);
    }

    private JsonObject subscribe(String deviceId, String type, String id, boolean on) {
        if (deviceId == null || id == null) return js(1, "deviceId and an event id, marker or custom id are needed");
        String key = deviceId + " " + type + " " + id;
        if (on) subscriptions.add(key);
        else subscriptions.remove(key);
        return o("result", "ok", "errorCode", 0);
    }
}
