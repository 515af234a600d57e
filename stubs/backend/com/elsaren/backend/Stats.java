/*
 * Part of the stand-in betting backend (see StandInBackend): the statistics host (/api/index.php?q=...).
 * One championship per sport with four teams and their played games; the tables, totals and series
 * are counted from those games.
 */
package com.elsaren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.elsaren.backend.StandInBackend.a;
import static com.elsaren.backend.StandInBackend.now;
import static com.elsaren.backend.StandInBackend.o;
import static com.elsaren.backend.StandInBackend.round2;

public class Stats {

    private static final class Champ {
        final String code, name, state;
        final long id, stateId;
        final double bound;
        final Map<Long, String> teams = new LinkedHashMap<>();
        final List<long[]> games = new ArrayList<>(); // id, team1, team2, score1, score2, day (seconds)

        Champ(String code, long id, String name, long stateId, String state, double bound, String... teamNames) {
            this.code = code;
            this.id = id;
            this.name = name;
            this.stateId = stateId;
            this.state = state;
            this.bound = bound;
            for (int i = 0; i < teamNames.length; i++) teams.put(id * 10 + i + 1, teamNames[i]);
            List<Long> ids = new ArrayList<>(teams.keySet());
            int n = 0;
            for (int i = 0; i < ids.size(); i++) {
                for (int k = i + 1; k < ids.size(); k++, n++) {
                    long base = code.equals("basketball") ? 90 : 0;
                    long home = n % 2 == 0 ? ids.get(i) : ids.get(k), away = n % 2 == 0 ? ids.get(k) : ids.get(i);
                    games.add(new long[]{id * 100 + n, home, away, base + (i * 3 + k * 5) % 4,
                            base + (i * 2 + k) % 3, now() - (40 - n * 5) * 86400L});
                }
            }
        }
    }

    private final Map<String, Champ> champs = new LinkedHashMap<>();
    private final Map<String, String[]> names = new LinkedHashMap<>();
    private final List<String> unnamedSports = new ArrayList<>();

    Stats() {
        add(new Champ("football", 11, "Premier League", 1, "England", 2.5, "Arsenal", "Chelsea", "Liverpool", "Everton"), "Футбол", "Football");
        add(new Champ("hockey", 21, "KHL", 2, "Russia", 4.5, "CSKA", "SKA", "Dynamo", "Spartak"), "Хоккей", "Hockey");
        add(new Champ("basketball", 31, "NBA", 3, "USA", 190.5, "Lakers", "Celtics", "Bulls", "Knicks"), "Баскетбол", "Basketball");
    }

    private void add(Champ champ, String nameRu, String nameEn) {
        champs.put(champ.code, champ);
        names.put(champ.code, new String[]{nameRu, nameEn});
    }

    /** Lists one more sport code, one that the sport names do not name (yet). */
    public synchronized void addUnnamedSport(String code) {
        unnamedSports.add(code);
    }

    void routes(StandInBackend backend) {
        backend.route("* /api/index.php", c -> answer(c.q("q"), c.q("sport"), c.q("champ", 0), c.q("bound"), c.q("gtype")));
    }

    private static JsonObject ok(Object... kv) {
        JsonObject json = o(kv);
        json.addProperty("ERROR", 0);
        json.addProperty("ERROR_MESSAGE", "");
        return json;
    }

    private synchronized JsonObject answer(String q, String sport, long champId, String bound, String gtype) {
        if ("sports".equals(q)) {
            List<String> codes = new ArrayList<>(champs.keySet());
            codes.addAll(unnamedSports);
            return ok("sports", a(codes));
        }
        if ("sport_names".equals(q)) {
            JsonObject map = new JsonObject();
            for (Map.Entry<String, String[]> n : names.entrySet()) map.add(n.getKey(), o("name_ru", n.getValue()[0], "name_en", n.getValue()[1]));
            return ok("sport_names", map);
        }
        Champ champ = champs.get(sport);
        if (champ == null) return o("ERROR", 1, "ERROR_MESSAGE", "unknown sport " + sport);
        if ("champs".equals(q)) {
            String season = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            return ok("champs", o(sport, a(o("id", champ.id, "name_en", champ.name, "name_ru", champ.name, "season", season,
                            "show_ov", sport.equals("hockey"), "state", champ.stateId))),
                    "states", o(sport, a(o("id", champ.stateId, "name_en", champ.state, "name_ru", champ.state))));
        }
        if (champ.id != champId) return o("ERROR", 1, "ERROR_MESSAGE", "unknown championship " + champId);
        double limit = bound == null ? champ.bound : Double.parseDouble(bound);
        switch (q) {
            case "champ_teams": {
                JsonArray teams = new JsonArray();
                for (Map.Entry<Long, String> t : champ.teams.entrySet()) {
                    teams.add(o("id", t.getKey(), "name_en", t.getValue(), "name_ru", t.getValue(), "stateId", champ.stateId));
                }
                return ok("champ_teams", teams);
            }
            case "champ_games": {
                JsonArray games = new JsonArray();
                for (long[] g : champ.games) {
                    games.add(o("id", g[0], "team1", g[1], "team2", g[2], "score1", g[3], "score2", g[4],
                            "day", new SimpleDateFormat("yyyy-MM-dd").format(new Date(g[5] * 1000)),
                            "winner", g[3] > g[4] ? "team1" : g[3] < g[4] ? "team2" : "none",
                            "status", "finished", "scoreText", g[3] + ":" + g[4]));
                }
                return ok("champ_games", games);
            }
            case "champ_results":
                return ok("champ_results", table(champ));
            case "champ_totals":
                return ok("champ_totals", totals(champ, limit));
            case "series":
                return ok("series", series(champ, limit, "home".equals(gtype) ? 1 : "guest".equals(gtype) ? 2 : 0));
            default:
                return o("ERROR", 1, "ERROR_MESSAGE", "unknown query " + q);
        }
    }

    /** Per team: [0] all games, [1] home (h_), [2] away (g_); each {played, won, draw, lose, scored, missed}. */
    private static int[][] count(Champ champ, long team) {
        int[][] c = new int[3][6];
        for (long[] g : champ.games) {
            int side = g[1] == team ? 1 : g[2] == team ? 2 : 0;
            if (side == 0) continue;
            long scored = side == 1 ? g[3] : g[4], missed = side == 1 ? g[4] : g[3];
            for (int[] part : new int[][]{c[0], c[side]}) {
                part[0]++;
                part[scored > missed ? 1 : scored == missed ? 2 : 3]++;
                part[4] += scored;
                part[5] += missed;
            }
        }
        return c;
    }

    private static JsonArray table(Champ champ) {
        List<JsonObject> rows = new ArrayList<>();
        for (long team : champ.teams.keySet()) {
            int[][] c = count(champ, team);
            JsonObject row = o("team", team);
            String[] prefix = {"", "h_", "g_"};
            for (int p = 0; p < 3; p++) {
                row.addProperty(prefix[p] + "played", c[p][0]);
                row.addProperty(prefix[p] + "won", c[p][1]);
                row.addProperty(prefix[p] + "draw", c[p][2]);
                row.addProperty(prefix[p] + "lose", c[p][3]);
                row.addProperty(prefix[p] + "goal_s", c[p][4]);
                row.addProperty(prefix[p] + "goal_m", c[p][5]);
                row.addProperty(prefix[p] + "points", c[p][1] * 3 + c[p][2]);
                row.addProperty(prefix[p] + "won_o", 0);
                row.addProperty(prefix[p] + "lose_o", 0);
            }
            rows.add(row);
        }
        rows.sort((x, y) -> y.get("points").getAsInt() - x.get("points").getAsInt());
        JsonArray result = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("place", i + 1);
            result.add(rows.get(i));
        }
        return result;
    }

    private static JsonArray totals(Champ champ, double bound) {
        JsonArray result = new JsonArray();
        int place = 1;
        for (long team : champ.teams.keySet()) {
            JsonObject row = o("team", team, "place", place++);
            String[] prefix = {"", "h_", "g_"};
            for (int p = 0; p < 3; p++) {
                int played = 0, scored = 0, missed = 0, above = 0, under = 0, is = 0, odd = 0;
                for (long[] g : champ.games) {
                    int side = g[1] == team ? 1 : g[2] == team ? 2 : 0;
                    if (side == 0 || (p != 0 && p != side)) continue;
                    long total = g[3] + g[4];
                    played++;
                    scored += side == 1 ? g[3] : g[4];
                    missed += side == 1 ? g[4] : g[3];
                    if (total > bound) above++;
                    else if (total < bound) under++;
                    else is++;
                    if (total % 2 == 1) odd++;
                }
                String pre = prefix[p];
                row.addProperty(pre + "played", played);
                row.addProperty(pre + "score", played == 0 ? 0 : round2((scored + missed) / (double) played));
                row.addProperty(pre + "goal_sum_won", scored);
                row.addProperty(pre + "goal_sum_lose", missed);
                row.addProperty(pre + "score_won", played == 0 ? 0 : round2(scored / (double) played));
                row.addProperty(pre + "score_lose", played == 0 ? 0 : round2(missed / (double) played));
                row.addProperty(pre + "above_bound", above);
                row.addProperty(pre + "under_bound", under);
                row.addProperty(pre + "is_bound", is);
                row.addProperty(pre + "odd", odd);
                row.addProperty(pre + "even", played - odd);
            }
            result.add(row);
        }
        return result;
    }

    /**
     * Current runs, counted from each team's latest game back: wins (1), draws (X), losses (2)...
     * side 1 counts only the team's home games, 2 its away games (gtype home / guest), 0 all.
     */
    private static JsonArray series(Champ champ, double bound, int side) {
        JsonArray result = new JsonArray();
        String[] keys = {"1", "X", "2", "1X", "12", "X2", "Above", "Under", "Even", "Odd"};
        for (long team : champ.teams.keySet()) {
            List<boolean[]> marks = new ArrayList<>();
            for (long[] g : champ.games) {
                int at = g[1] == team ? 1 : g[2] == team ? 2 : 0;
                if (at == 0 || (side != 0 && at != side)) continue;
                long s = at == 1 ? g[3] : g[4], m = at == 1 ? g[4] : g[3], total = g[3] + g[4];
                marks.add(new boolean[]{s > m, s == m, s < m, s >= m, s != m, s <= m, total > bound, total < bound,
                        total % 2 == 0, total % 2 == 1});
            }
            JsonObject row = o("team", team);
            for (int k = 0; k < keys.length; k++) {
                int run = 0;
                for (int i = marks.size() - 1; i >= 0 && marks.get(i)[k]; i--) run++;
                row.addProperty(keys[k], run);
            }
            result.add(row);
        }
        return result;
    }
}
