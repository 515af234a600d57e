/*
 * Part of the stand-in betting backend (see StandInBackend): the line. A few sport kinds, sports and
 * events with their quotes, served alike through the mobile line (showSportKinds, showSports,
 * showEvents, showQuotes), the tablet's JS catalog and line packets, coupon checks, results, score
 * checks, translations and the express builder. Quotes are fixed numbers per event, not odds.
 */
package com.elsaren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
import static com.elsaren.backend.StandInBackend.text;

public class LineData {

    static final int F_WIN1 = 921, F_DRAW = 922, F_WIN2 = 923, F_HAND1 = 927, F_HAND2 = 928, F_OVER = 930, F_UNDER = 931,
            F_BOTH_YES = 940, F_BOTH_NO = 941;

    static final class Kind {
        final int id;
        final String name, code, sortOrder;
        final double total;

        Kind(int id, String name, String code, double total) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.total = total;
            this.sortOrder = String.format("%03d", id);
        }
    }

    static final class Sport {
        final int id;
        final Kind kind;
        final String name;

        Sport(int id, Kind kind, String name) {
            this.id = id;
            this.kind = kind;
            this.name = name;
        }
    }

    static final class Quote {
        final int factorId, subcategory;
        final String name, param;
        double value;
        boolean blocked;

        Quote(int factorId, int subcategory, String name, String param, double value) {
            this.factorId = factorId;
            this.subcategory = subcategory;
            this.name = name;
            this.param = param;
            this.value = value;
        }
    }

    static final class Ev {
        final int id;
        final Sport sport;
        final String team1, team2;
        final long start;
        boolean live, finished, blocked;
        String score, comment;
        /** Broadcast providers of a live event: 2, 3 video streams, 5 radio, 6 match center. */
        List<Integer> providers = new ArrayList<>();
        boolean streamBlocked;
        final Map<Integer, Quote> quotes = new LinkedHashMap<>();

        Ev(int id, Sport sport, String team1, String team2, long start) {
            this.id = id;
            this.sport = sport;
            this.team1 = team1;
            this.team2 = team2;
            this.start = start;
        }

        String name() {
            return team1 + " - " + team2;
        }
    }

    private final StandInBackend backend;
    final Map<Integer, Kind> kinds = new LinkedHashMap<>();
    final Map<Integer, Sport> sports = new LinkedHashMap<>();
    final Map<Integer, Ev> events = new LinkedHashMap<>();
    /** The first line version; the tablet's packets count their changes from it. */
    private static final long FIRST_VERSION = 1000;
    private long version = FIRST_VERSION;
    /** The version at which each event last changed: a packet from an older version carries it. */
    private final Map<Integer, Long> changedAt = new LinkedHashMap<>();

    LineData(StandInBackend backend) {
        this.backend = backend;
        Kind football = kind(1, "Football", "football", 2.5);
        Kind hockey = kind(2, "Hockey", "hockey", 4.5);
        Kind basketball = kind(3, "Basketball", "basketball", 160.5);
        Sport epl = sport(101, football, "England. Premier League");
        Sport liga = sport(102, football, "Spain. La Liga");
        Sport khl = sport(201, hockey, "KHL");
        Sport nba = sport(301, basketball, "NBA");
        long t = now();
        event(1001, epl, "Arsenal", "Chelsea", t - 30 * 60, "1:0");
        event(1002, liga, "Barcelona", "Sevilla", t - 75 * 60, "2:2");
        event(2001, khl, "CSKA", "SKA", t - 20 * 60, "0:1");
        event(1101, epl, "Liverpool", "Everton", t + 2 * 3600, null);
        event(1102, epl, "Tottenham", "Fulham", t + 25 * 3600, null);
        event(1201, liga, "Valencia", "Getafe", t + 48 * 3600, null);
        event(2101, khl, "Dynamo", "Spartak", t + 3 * 3600 + 600, null);
        event(3101, nba, "Lakers", "Celtics", t + 10 * 3600, null);
        finished(event(1901, epl, "Brighton", "Wolves", t - 50 * 3600, null), "2:1");
        finished(event(2901, khl, "Avangard", "Ak Bars", t - 48 * 3600, null), "3:4");
        finished(event(3901, nba, "Bulls", "Knicks", t - 25 * 3600, null), "101:99");
        events.get(1001).providers.add(6);
        events.get(1002).providers = new ArrayList<>(List.of(5));
    }

    private Kind kind(int id, String name, String code, double total) {
        Kind k = new Kind(id, name, code, total);
        kinds.put(id, k);
        return k;
    }

    private Sport sport(int id, Kind kind, String name) {
        Sport s = new Sport(id, kind, name);
        sports.put(id, s);
        return s;
    }

    private Ev event(int id, Sport sport, String team1, String team2, long start, String score) {
        Ev e = new Ev(id, sport, team1, team2, start);
        e.live = start <= now();
        if (e.live) e.providers = new ArrayList<>(List.of(2, 3));
        e.score = score;
        boolean draw = sport.kind.id != 3;
        int h = id * 31 + id / 100 * 17;
        quote(e, F_WIN1, 1, "1", null, 1.40 + (h % 20) * 0.05);
        if (draw) quote(e, F_DRAW, 1, "X", null, 3.10 + (h % 10) * 0.05);
        quote(e, F_WIN2, 1, "2", null, 1.60 + (h * 11 % 20) * 0.06);
        quote(e, F_HAND1, 2, "Handicap 1 (-1.5)", "-1.5", 1.70 + (h % 5) * 0.05);
        quote(e, F_HAND2, 2, "Handicap 2 (+1.5)", "+1.5", 2.15 - (h % 5) * 0.05);
        String total = String.valueOf(sport.kind.total);
        quote(e, F_OVER, 3, "Over (" + total + ")", total, 1.80 + (h % 4) * 0.05);
        quote(e, F_UNDER, 3, "Under (" + total + ")", total, 2.00 - (h % 4) * 0.05);
        if (draw) {
            quote(e, F_BOTH_YES, 4, "Yes", null, 1.75 + (h % 6) * 0.05);
            quote(e, F_BOTH_NO, 4, "No", null, 2.05 - (h % 6) * 0.05);
        }
        events.put(id, e);
        return e;
    }

    private static void quote(Ev e, int factorId, int subcategory, String name, String param, double value) {
        e.quotes.put(factorId, new Quote(factorId, subcategory, name, param, round2(value)));
    }

    private static void finished(Ev e, String score) {
        e.live = false;
        e.finished = true;
        e.score = score;
    }

    // ---- test controls ----

    /** Changes a quote's value (a bet with the old value is then answered with "quote changed"). */
    public void setQuote(int eventId, int factorId, double value) {
        synchronized (backend) {
            events.get(eventId).quotes.get(factorId).value = value;
            changed(eventId);
        }
    }

    /** Heads a subcategory's quotes with a group header: a quote with factor id 0 that names the group. */
    public void addGroupHeader(int eventId, int subcategory, String name) {
        synchronized (backend) {
            Ev e = events.get(eventId);
            Map<Integer, Quote> quotes = new LinkedHashMap<>(e.quotes);
            e.quotes.clear();
            quote(e, 0, subcategory, name, null, 0);
            e.quotes.putAll(quotes);
            changed(eventId);
        }
    }

    public void setBlocked(int eventId, boolean blocked) {
        synchronized (backend) {
            events.get(eventId).blocked = blocked;
            changed(eventId);
        }
    }

    /** Sets a live score; with finished the event leaves the line and shows in the results. */
    public void setScore(int eventId, String score, boolean finished) {
        synchronized (backend) {
            Ev e = events.get(eventId);
            e.score = score;
            if (finished) finished(e, score);
            changed(eventId);
        }
    }

    private void changed(int eventId) {
        changedAt.put(eventId, ++version);
    }

    /** Ids of the events on the live or the upcoming line. */
    public List<Integer> eventIds(boolean live) {
        synchronized (backend) {
            List<Integer> ids = new ArrayList<>();
            for (Ev e : open(live)) ids.add(e.id);
            return ids;
        }
    }

    /**
     * The broadcast providers an event lists: 2 and 3 are video streams behind a token, 5 radio,
     * 6 the match center, 7 a web page, others a direct stream.
     */
    public void setTranslationProviders(int eventId, Integer... providers) {
        synchronized (backend) {
            events.get(eventId).providers = new ArrayList<>(Arrays.asList(providers));
            changed(eventId);
        }
    }

    /** A blocked stream is refused to this region: provider 2's token has status -1, 3 gives no hlsUrl. */
    public void setStreamBlocked(int eventId, boolean blocked) {
        synchronized (backend) {
            events.get(eventId).streamBlocked = blocked;
        }
    }

    public double quote(int eventId, int factorId) {
        synchronized (backend) {
            return events.get(eventId).quotes.get(factorId).value;
        }
    }

    // ---- routes ----

    void routes() {
        backend.route("* /line/mobile/showSportKinds", c -> sportKinds(live(c.q("lineType"))));
        backend.route("* /line/mobile/showSports", c -> sports(live(c.q("lineType")), c.ints("skId")));
        backend.route("* /line/mobile/showEvents/announcements", c -> o("events", announcements(), "update", version));
        backend.route("* /line/mobile/showEvents", c -> o("events", eventsJson(live(c.q("lineType")), c.ints("sportId")), "update", version));
        backend.route("* /line/mobile/showQuotes", c -> quotes((int) c.q("eventId", 0), c.q("lineType")));
        backend.route("* /line/eventFactors", c -> eventFactors(c.obj()));
        backend.route("* /checkScore", c -> checkScore(c.json()));
        backend.route("* /showResults", c -> o("events", results()));
        backend.route("* /results/results.json.php", c -> resultsJson(c.q("locale")));
        backend.route("* /lineCatalog/noDeflateKab", c -> catalog());
        backend.route("* /*/updatesFromVersion/*/*", c -> linePacket("live".equals(c.seg(0)), Long.parseLong(c.seg(2))));
        backend.route("* /getTranslationUrl", c -> translationUrl(c));
        backend.route("GET /stream/*/*", c -> stream(Integer.parseInt(c.seg(1)), Integer.parseInt(c.seg(2))));
        // the media never change: a conditional request is answered 304 Not Modified
        backend.route("GET /media/**", c -> c.headers.containsKey("If-Modified-Since") ? new StandInBackend.Reply(304, "text/html", new byte[0])
                : c.path.endsWith(".html") ? text("text/html", "<html><body>" + c.path + "</body></html>")
                : text("application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-ENDLIST\n"));
        backend.route("GET /express/generate", c -> expressGenerate(c.q("desired_outcome"), c.ints("excluded_sports"), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        backend.route("POST /express/complete", c -> expressComplete(c.obj()));
    }

    private static boolean live(String lineType) {
        return lineType == null || lineType.startsWith("live");
    }

    private List<Ev> open(boolean live) {
        List<Ev> result = new ArrayList<>();
        for (Ev e : events.values()) {
            if (!e.finished && e.live == live) result.add(e);
        }
        return result;
    }

    private static long minutesTo(long start) {
        return Math.max(0, (start - now()) / 60);
    }

    private JsonObject sportKinds(boolean live) {
        JsonArray list = new JsonArray();
        for (Kind k : kinds.values()) {
            long first = Long.MAX_VALUE;
            List<String> translations = new ArrayList<>();
            for (Ev e : open(live)) {
                if (e.sport.kind == k) {
                    first = Math.min(first, e.start);
                    translations(e, translations);
                }
            }
            if (first != Long.MAX_VALUE) {
                list.add(o("id", k.id, "name", k.name, "sortOrder", k.sortOrder, "time", minutesTo(first),
                        "translations", translations));
            }
        }
        return o("sportKinds", list, "update", version);
    }

    private JsonObject sports(boolean live, List<Integer> kindIds) {
        JsonArray list = new JsonArray();
        for (Sport s : sports.values()) {
            if (!kindIds.isEmpty() && !kindIds.contains(s.kind.id)) continue;
            long first = Long.MAX_VALUE;
            List<String> translations = new ArrayList<>();
            for (Ev e : open(live)) {
                if (e.sport == s) {
                    first = Math.min(first, e.start);
                    translations(e, translations);
                }
            }
            if (first != Long.MAX_VALUE) {
                JsonObject sport = sportJson(s, minutesTo(first));
                sport.add("translations", a(translations));
                list.add(sport);
            }
        }
        return o("sports", list, "update", version);
    }

    /** Adds the kinds of broadcast an event has, as the line's translation filter names them. */
    private static void translations(Ev e, List<String> into) {
        for (int provider : e.providers) {
            String kind = provider == 6 ? "matchCenter" : provider == 5 ? "audio" : "video";
            if (!into.contains(kind)) into.add(kind);
        }
    }

    private static JsonObject sportJson(Sport s, long time) {
        return o("id", s.id, "name", s.name, "skId", s.kind.id, "sportKindId", s.kind.id, "skName", s.kind.name,
                "sportKind", s.kind.name, "sortOrder", String.format("%04d", s.id), "time", time);
    }

    private JsonArray eventsJson(boolean live, List<Integer> sportIds) {
        JsonArray list = new JsonArray();
        for (Ev e : open(live)) {
            if (sportIds.isEmpty() || sportIds.contains(e.sport.id)) list.add(eventJson(e, e.quotes.keySet()));
        }
        return list;
    }

    private JsonArray announcements() {
        JsonArray list = new JsonArray();
        for (Ev e : open(false)) {
            if (e.start - now() < 4 * 3600) list.add(eventJson(e, new ArrayList<>()));
        }
        return list;
    }

    private JsonArray results() {
        JsonArray list = new JsonArray();
        for (Ev e : events.values()) {
            if (e.finished) list.add(eventJson(e, new ArrayList<>()));
        }
        return list;
    }

    JsonObject eventJson(Ev e, Iterable<Integer> factorIds) {
        JsonObject json = o("id", e.id, "number", String.valueOf(e.id % 1000), "name", e.name(),
                "team1", e.team1, "team2", e.team2, "sportId", e.sport.id, "sportName", e.sport.name,
                "skId", e.sport.kind.id, "sportKind", e.sport.kind.id, "skName", e.sport.kind.name,
                "sportKindName", e.sport.kind.name, "skSortOrder", e.sport.kind.id,
                "sortOrder", String.format("%05d", e.id), "startTime", date(e.start), "date", date(e.start),
                "startTimestamp", e.start, "startTimeTimestamp", e.start, "time", minutesTo(e.start),
                "live", e.live, "line", !e.live && !e.finished, "place", e.live ? "live" : "line",
                "score", e.score, "scoreComment", e.comment, "blocked", e.blocked,
                "translation", e.live, "translationProviders", a(e.providers));
        if (e.live) {
            json.addProperty("timer", timer(e));
            json.addProperty("timerSeconds", now() - e.start);
            json.addProperty("timerDirection", 1);
            json.addProperty("timerTimestamp", now());
        }
        json.add("subcategories", subcategories(e, factorIds));
        return json;
    }

    /** A running timer as the app writes it: direction letter, separator, mm:ss. */
    private static String timer(Ev e) {
        long seconds = now() - e.start;
        return String.format("U-%02d:%02d", seconds / 60, seconds % 60);
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("dd.MM HH:mm").format(new Date(seconds * 1000));
    }

    private static final String[] SUBCATEGORY_NAMES = {"", "Result", "Handicap", "Total", "Both teams to score"};
    private static final int[] SUBCATEGORY_TYPES = {0, 0, 1, 2, 1};

    /**
     * Quotes grouped in subcategories: 1 main (type 0), 2 handicap (type 1), 3 total (type 2), and
     * 4 "both teams to score" (type 1), an extra market that the quote filter may hide.
     */
    private static JsonArray subcategories(Ev e, Iterable<Integer> factorIds) {
        JsonArray list = new JsonArray();
        for (int sub = 1; sub < SUBCATEGORY_NAMES.length; sub++) {
            JsonArray quotes = new JsonArray();
            for (int factorId : factorIds) {
                Quote q = e.quotes.get(factorId);
                if (q != null && q.subcategory == sub) quotes.add(quoteJson(e, q));
            }
            if (quotes.size() > 0) {
                list.add(o("id", sub, "name", SUBCATEGORY_NAMES[sub], "type", SUBCATEGORY_TYPES[sub],
                        "main", sub == 1, "hand", sub == 2, "total", sub == 3, "quotes", quotes));
            }
        }
        return list;
    }

    static JsonObject quoteJson(Ev e, Quote q) {
        // The cart's name of a quote: totals as "> 2.5" and "< 2.5", others as shown.
        String cartName = q.factorId == F_OVER ? "> " + q.param : q.factorId == F_UNDER ? "< " + q.param : q.name;
        return o("factorId", q.factorId, "name", q.name, "quote", String.format("%.2f", q.value).replace(',', '.'),
                "cartQuoteName", cartName, "cartEventName", e.name(),
                "value", q.value, "p", q.param, "pValue", q.param == null ? null : Math.round(Double.parseDouble(q.param) * 100),
                "blocked", e.blocked || q.blocked, "subcategotyId", q.subcategory);
    }

    private JsonObject quotes(int eventId, String lineType) {
        Ev e = events.get(eventId);
        if (e == null || e.finished) return js(16, "event " + eventId + " is not on the line");
        // The main quotes come as subcategory 1 (the app's main-quotes row is for events without it).
        JsonObject json = eventJson(e, e.quotes.keySet());
        json.addProperty("parentId", 0);
        json.addProperty("lineType", lineType);
        // "update" is left out: it is the refresh interval (ms), and without it the app keeps its own.
        if (e.live) json.add("progressBar", o("eventId", e.id, "position", Math.min(1.0, (now() - e.start) / 5400.0)));
        return json;
    }

    /** Current state of the quotes a cart or coupon holds: {events: [event with only those quotes]}. */
    private JsonObject eventFactors(JsonObject body) {
        Map<Integer, List<Integer>> wanted = new LinkedHashMap<>();
        JsonElement list = body.has("factors") ? body.get("factors") : body.get("quotes");
        if (list != null && list.isJsonArray()) {
            for (JsonElement f : list.getAsJsonArray()) {
                JsonObject fo = f.getAsJsonObject();
                int eventId = (int) num(fo, 0, "eventId", "e", "event");
                wanted.computeIfAbsent(eventId, k -> new ArrayList<>()).add((int) num(fo, 0, "factorId", "f", "quoteId"));
            }
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<Integer, List<Integer>> w : wanted.entrySet()) {
            Ev e = events.get(w.getKey());
            if (e == null) continue;
            JsonObject json = eventJson(e, w.getValue());
            if (e.finished) json.addProperty("blocked", true);
            JsonArray factors = new JsonArray();
            for (int factorId : w.getValue()) {
                Quote q = e.quotes.get(factorId);
                if (q != null) factors.add(o("e", e.id, "f", q.factorId, "v", q.value, "pt", q.param,
                        "p", q.param == null ? null : Math.round(Double.parseDouble(q.param) * 100), "isLive", e.live));
            }
            json.add("factors", factors);
            result.add(json);
        }
        return o("events", result);
    }

    /** Score changes of subscribed events: result 0 none, 1 score changed, 2 finished. */
    private JsonObject checkScore(JsonElement body) {
        JsonArray items = new JsonArray();
        if (body.isJsonArray()) {
            for (JsonElement item : body.getAsJsonArray()) {
                JsonObject io = item.getAsJsonObject();
                Ev e = events.get((int) num(io, 0, "eventId", "id"));
                if (e == null) continue;
                String known = str(io, "score");
                int result = e.finished ? 2 : (e.score != null && !e.score.equals(known) ? 1 : 0);
                items.add(o("eventId", e.id, "result", result, "eventName", e.name(), "score", e.score,
                        "timer", e.live ? timer(e) : null));
            }
        }
        return o("subscriptionResponse", items, "items", items);
    }

    /** The SDK's results feed: sports, sections (tournaments) and finished events. */
    private JsonObject resultsJson(String locale) {
        JsonArray disciplines = new JsonArray(), sections = new JsonArray(), list = new JsonArray();
        for (Kind k : kinds.values()) disciplines.add(o("id", String.valueOf(k.id), "name", k.name));
        for (Sport s : sports.values()) {
            JsonArray ids = new JsonArray();
            for (Ev e : events.values()) {
                if (e.sport == s && (e.finished || e.live)) ids.add(e.id);
            }
            if (ids.size() > 0) sections.add(o("id", String.valueOf(s.id), "name", s.name, "sport", String.valueOf(s.kind.id), "events", ids));
        }
        for (Ev e : events.values()) {
            if (e.finished || e.live) {
                list.add(o("id", String.valueOf(e.id), "name", e.name(), "startTime", e.start,
                        "status", e.finished ? 3 : 2, "score", e.score));
            }
        }
        return o("lang", locale == null ? "en" : locale, "generated", now(), "lineDate", now() - now() % 86400,
                "lastChangeTimeFromOffice", now(), "sports", disciplines, "sections", sections, "events", list);
    }

    // ---- the tablet's JS catalog and line ----

    private static JsonObject cell(String name) {
        return o("rus", name, "eng", name);
    }

    private static JsonObject entry(int factorId, String kind, int flags, String name) {
        return o("factorId", factorId, "kind", kind, "a", flags, "rus", name, "eng", name);
    }

    private JsonObject catalog() {
        JsonArray main = a(a(cell(""), cell("1"), cell("X"), cell("2")),
                a(cell("Result"), entry(F_WIN1, "value", 0, "1"), entry(F_DRAW, "value", 0, "X"), entry(F_WIN2, "value", 0, "2")));
        JsonArray hand = a(a(cell(""), cell("Handicap"), cell("Odds")),
                a(cell("1"), entry(F_HAND1, "param", 0x1000, "Handicap 1"), entry(F_HAND1, "value", 0x1000, "Handicap 1")),
                a(cell("2"), entry(F_HAND2, "param", 0x2000, "Handicap 2"), entry(F_HAND2, "value", 0x2000, "Handicap 2")));
        JsonArray total = a(a(cell(""), cell("Total"), cell("Over"), cell("Under")),
                a(cell("Total"), entry(F_OVER, "param", 0x20, "Total"), entry(F_OVER, "value", 0x20, "Over"), entry(F_UNDER, "value", 0x40, "Under")));
        JsonArray grids = a(o("num", 1, "name", "Result", "basic", true, "hasBuyFactor", false, "grid", main),
                o("num", 2, "name", "Handicap", "basic", true, "hasBuyFactor", false, "grid", hand),
                o("num", 3, "name", "Total", "basic", true, "hasBuyFactor", false, "grid", total));
        return o("catalogVersion", 1, "catalog", a(o("name", "Main", "grids", grids)));
    }

    /**
     * A full packet (fromVersion 0) for a client without a version of this stand-in, else the
     * events changed since its version (none when it holds the current one). A finished event
     * leaves its line in a change as an event of the place "results".
     */
    private JsonObject linePacket(boolean live, long fromVersion) {
        boolean changes = fromVersion >= FIRST_VERSION && fromVersion <= version;
        JsonObject packet = o("packetVersion", version, "fromVersion", changes ? fromVersion : 0,
                "factorsVersion", version);
        JsonArray sportList = new JsonArray(), eventList = new JsonArray(), blocks = new JsonArray(),
                miscs = new JsonArray(), factors = new JsonArray(), announced = new JsonArray();
        if (!changes || fromVersion < version) {
            for (Kind k : kinds.values()) sportList.add(o("id", k.id, "name", k.name, "sortOrder", k.sortOrder, "kind", "sport"));
            for (Sport s : sports.values()) {
                sportList.add(o("id", s.id, "parentId", s.kind.id, "name", s.kind.name + ". " + s.name,
                        "sortOrder", String.format("%04d", s.id), "kind", "segment"));
            }
            for (Ev e : events.values()) {
                // a finished event was on the live line when it had started
                boolean onThisLine = e.finished ? changes && live == e.start <= now() : e.live == live;
                if (!onThisLine || changes && changedAt.getOrDefault(e.id, 0L) <= fromVersion) continue;
                eventList.add(o("id", e.id, "sportId", e.sport.id, "team1", e.team1, "team2", e.team2, "name", "",
                        "startTime", e.start, "sortOrder", String.format("%05d", e.id), "kind", 1,
                        "place", e.finished ? "results" : live ? "live" : "line", "num", e.id % 1000,
                        "segmentName", e.sport.name, "segmentSortOrder", String.format("%04d", e.sport.id)));
                if (e.finished) continue;
                if (e.blocked || changes) blocks.add(o("eventId", e.id, "state", e.blocked ? "blocked" : "unblocked", "factors", a()));
                if (live) {
                    String[] score = e.score == null ? new String[0] : e.score.split(":");
                    miscs.add(o("id", e.id, "score1", score.length == 2 ? Integer.valueOf(score[0]) : null,
                            "score2", score.length == 2 ? Integer.valueOf(score[1]) : null, "comment", e.comment,
                            "timerDirection", 1, "timerSeconds", now() - e.start, "timerUpdateTimestamp", now(), "tv", a(e.providers)));
                }
                for (Quote q : e.quotes.values()) {
                    factors.add(o("e", e.id, "f", q.factorId, "v", q.value,
                            "p", q.param == null ? null : Math.round(Double.parseDouble(q.param) * 100),
                            "pt", q.param, "isLive", live));
                }
            }
            if (!live) {
                for (JsonElement e : announcements()) {
                    JsonObject eo = e.getAsJsonObject();
                    announced.add(o("id", eo.get("id"), "sportId", eo.get("sportId"), "team1", eo.get("team1"),
                            "team2", eo.get("team2"), "startTime", eo.get("startTimestamp"), "num", eo.get("number"),
                            "segmentName", eo.get("sportName"), "sortOrder", eo.get("sortOrder")));
                }
            }
        }
        packet.add("sports", sportList);
        packet.add("events", eventList);
        packet.add("announcements", announced);
        packet.add("eventBlocks", blocks);
        packet.add("eventMiscs", miscs);
        packet.add("customFactors", factors);
        return packet;
    }

    // ---- translations ----

    /**
     * The translation of one provider: 2 and 3 give the token URL that leads to the stream, 6 the
     * match center pages, 7 a web page, any other (5 is radio) the stream itself.
     */
    private JsonObject translationUrl(StandInBackend.Call c) {
        if (!backend.accounts.mobileAuth(c.obj())) return mobileError(1, "sign in to watch");
        int eventId = (int) c.q("eventId", 0);
        int provider = (int) c.q("providerId", 0);
        Ev e = events.get(eventId);
        if (e == null || !e.live || !e.providers.contains(provider)) {
            return mobileError(67, "no translation for event " + eventId);
        }
        String base = backend.baseUrl();
        switch (provider) {
            case 2:
            case 3:
                return o("translationUrl", base + "/stream/" + eventId + "/" + provider);
            case 6:
                return o("matchCenterUrls", a(base + "/media/center/" + eventId + ".html"));
            case 7:
                return o("pageUrl", base + "/media/" + eventId + ".html");
            default:
                return o("streamUrl", base + "/media/" + eventId + "/" + provider + (provider == 5 ? ".mp3.m3u" : ".m3u8"));
        }
    }

    /**
     * Provider 2 answers XML (<token status url/>; status 0 plays, -1 is refused to the region),
     * provider 3 JSON {"hlsUrl"}.
     */
    private Object stream(int eventId, int provider) {
        Ev e = events.get(eventId);
        String media = backend.baseUrl() + "/media/" + eventId + "/" + provider + ".m3u8";
        boolean on = e != null && e.live && e.providers.contains(provider) && !e.streamBlocked;
        if (provider == 2) {
            String status = on ? "0" : e != null && e.streamBlocked ? "-1" : "1";
            return text("text/xml", "<?xml version=\"1.0\"?><token status=\"" + status + "\" url=\""
                    + (on ? media : "") + "\"/>");
        }
        return on ? o("hlsUrl", media) : o("error", "no stream");
    }

    // ---- express builder ----

    private JsonObject expressComplete(JsonObject body) {
        List<Integer> have = new ArrayList<>();
        List<Integer> haveFactors = new ArrayList<>();
        JsonElement list = body.get("events");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                have.add((int) num(e.getAsJsonObject(), 0, "e", "eventId"));
                haveFactors.add((int) num(e.getAsJsonObject(), F_WIN1, "f", "factorId"));
            }
        }
        List<Integer> excluded = new ArrayList<>();
        JsonElement ex = body.get("excluded_events");
        if (ex != null && ex.isJsonArray()) for (JsonElement e : ex.getAsJsonArray()) excluded.add(e.getAsInt());
        List<Integer> excludedSports = new ArrayList<>();
        JsonElement exs = body.get("excluded_sports");
        if (exs != null && exs.isJsonArray()) for (JsonElement e : exs.getAsJsonArray()) excludedSports.add(e.getAsInt());
        return expressGenerate(str(body, "desired_outcome"), excludedSports, excluded, have, haveFactors);
    }

    /**
     * The express: the events already in it (given with their quotes), then line events' win
     * quotes, lowest first, until the product reaches the wanted outcome.
     */
    private JsonObject expressGenerate(String desired, List<Integer> excludedSports,
                                       List<Integer> excludedEvents, List<Integer> have, List<Integer> haveFactors) {
        double target = desired == null ? 3.0 : Double.parseDouble(desired);
        double product = 1;
        JsonArray result = new JsonArray();
        for (int i = 0; i < have.size(); i++) {
            Ev e = events.get(have.get(i));
            Quote q = e == null ? null : e.quotes.get(haveFactors.get(i));
            if (q == null) continue;
            product *= q.value;
            result.add(comboEvent(e, q));
        }
        for (Ev e : open(false)) {
            if (product >= target) break;
            if (have.contains(e.id) || excludedEvents.contains(e.id) || excludedSports.contains(e.sport.kind.id) || e.blocked) continue;
            Quote q = e.quotes.get(F_WIN1);
            product *= q.value;
            result.add(comboEvent(e, q));
        }
        return o("errorCode", 0, "events", result);
    }

    private static JsonObject comboEvent(Ev e, Quote q) {
        return o("event_name", e.name(), "bet_name", q.name, "event_start", e.start, "sport_id", e.sport.id,
                "sport_parent_id", e.sport.kind.id, "sport_name", e.sport.name,
                "factor", o("e", e.id, "f", q.factorId, "v", q.value, "isLive", false));
    }
}
