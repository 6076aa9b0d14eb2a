// Part of the stand-in for the tournament server, written for this project (see TournamentServer).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The data: the seed's collections kept in memory as JSON records (ids and foreign keys such as
 * tournament_id, boat_id compared as text), with the computations the answers need (days,
 * points, standings, statistics, payouts).
 */
class Store {

    static JSONObject db;
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, Integer> lastIds = new HashMap<>();

    static File seedFile() {
        return new File(System.getProperty("stubserver.seed", "stubs/stubserver/seed.json"));
    }

    /** The folder of the seed, which also holds media/. */
    static File dir() {
        File parent = seedFile().getAbsoluteFile().getParentFile();
        return new File(parent, "media").isDirectory() ? parent : new File("stubs/stubserver");
    }

    static synchronized void load() {
        try {
            db = new JSONObject(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8));
            tokens.clear();
            lastIds.clear();
            // A fleet: boats of one make and length entered together, each fishing on the given day.
            for (JSONObject f : all("fleets")) {
                for (int i = 0; i < f.getJSONArray("boats").length(); i++) {
                    JSONObject b = insert("boats", new JSONObject().put("tournament_id", f.get("tournament_id")).put("name", f.getJSONArray("boats").getString(i))
                            .put("make", f.get("make")).put("loa", f.get("loa")).put("subtitle", f.get("loa") + "' " + f.get("make")));
                    insert("laydays", new JSONObject().put("tournament_id", f.get("tournament_id")).put("boat_id", b.get("id"))
                            .put("day", f.get("fishing_day")).put("is_fishing", true));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot read the seed " + seedFile().getAbsolutePath(), e);
        }
    }

    // ---- records ----

    static String s(JSONObject o, String key) {
        return o == null || o.isNull(key) ? "" : o.optString(key, "");
    }

    static List<JSONObject> all(String coll) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = db.optJSONArray(coll);
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.optJSONObject(i));
        return list;
    }

    /** Records whose keys equal the given values (pairs key, value; a null or empty value is no filter). */
    static List<JSONObject> where(String coll, String... kv) {
        List<JSONObject> list = new ArrayList<>();
        outer:
        for (JSONObject o : all(coll)) {
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1] != null && !kv[i + 1].isEmpty() && !s(o, kv[i]).equals(kv[i + 1])) continue outer;
            }
            list.add(o);
        }
        return list;
    }

    static JSONObject find(String coll, String id) {
        if (id == null || id.isEmpty()) return null;
        List<JSONObject> l = where(coll, "id", id);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The record, or a 404 answer. */
    static JSONObject get(String coll, String id) {
        JSONObject o = find(coll, id);
        if (o == null) throw new TournamentServer.ApiError(404, coll, "not found");
        return o;
    }

    /** Adds a record with the next id of its collection (ids of deleted records are not given again). */
    static JSONObject insert(String coll, JSONObject o) throws Exception {
        int max = lastIds.getOrDefault(coll, 0);
        for (JSONObject x : all(coll)) max = Math.max(max, x.optInt("id"));
        lastIds.put(coll, max + 1);
        o.put("id", max + 1);
        if (!db.has(coll)) db.put(coll, new JSONArray());
        db.getJSONArray(coll).put(o);
        return o;
    }

    static void delete(String coll, JSONObject o) {
        JSONArray a = db.optJSONArray(coll);
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) == o) a.remove(i);
    }

    // ---- users ----

    static JSONObject userForToken(String token) {
        return find("users", tokens.get(token));
    }

    static String issueToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(user, "id"));
        return token;
    }

    static JSONObject userByEmail(String email) {
        for (JSONObject u : all("users")) if (s(u, "email").equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    static boolean isAdmin(JSONObject user, String tid) {
        JSONArray a = user.optJSONArray("admin_tournament_ids");
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(tid)) return true;
        return false;
    }

    // ---- days and points ----

    /** The fishing day (1-based) of a date within the tournament. */
    static int dayOf(JSONObject tournament, String date) {
        try {
            return (int) ChronoUnit.DAYS.between(LocalDate.parse(s(tournament, "start_date")),
                    LocalDate.parse(date.substring(0, 10))) + 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Points of a score: weight in pounds for a weight type, inches for a length type, else the type's fixed points. */
    static double points(JSONObject score) {
        JSONObject type = find("score_types", s(score, "score_type_id"));
        if (type == null) return 0;
        if (type.optBoolean("is_weight")) return round(score.optDouble("pounds", 0) + score.optDouble("ounces", 0) / 16);
        if (type.optBoolean("is_length")) return round(score.optDouble("inches", 0));
        return type.optDouble("points", 0);
    }

    static double round(double d) {
        return Math.round(d * 10) / 10.0;
    }

    /** Text of a number: "12" for whole numbers, else "12.5". */
    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** Scores of a tournament on a day (0 = all days), of the given score types (null = all). */
    static List<JSONObject> scores(String tid, int day, JSONArray typeIds) {
        JSONObject t = get("tournaments", tid);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject sc : where("scores", "tournament_id", tid)) {
            if (day > 0 && dayOf(t, s(sc, "official_date")) != day) continue;
            if (typeIds != null && !contains(typeIds, s(sc, "score_type_id"))) continue;
            list.add(sc);
        }
        return list;
    }

    static boolean contains(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(v)) return true;
        return false;
    }

    // ---- standings ----

    /** A ranked row: the participant record (angler, boat or team) and its points. */
    static class Standing {
        JSONObject who;
        double points;
    }

    /**
     * Points per participant of the kind ("angler", "boat", "team") summed from the scores of the
     * day (0 = all), of the score types (null = all), of participants in the category (empty or
     * "overall" = all); participants without scores have 0. Sorted by points, descending.
     */
    static List<Standing> standings(String tid, String kind, int day, JSONArray typeIds, String category) {
        Map<String, Standing> rows = new LinkedHashMap<>();
        for (JSONObject who : where(kind + "s", "tournament_id", tid)) {
            if (!category.isEmpty() && !category.equals("overall") && !s(who, "category").equalsIgnoreCase(category)) continue;
            Standing st = new Standing();
            st.who = who;
            rows.put(s(who, "id"), st);
        }
        for (JSONObject sc : scores(tid, day, typeIds)) {
            Standing st = rows.get(s(sc, kind + "_id"));
            if (st != null) st.points = round(st.points + points(sc));
        }
        List<Standing> list = new ArrayList<>(rows.values());
        list.sort((a, b) -> Double.compare(b.points, a.points));
        return list;
    }

    // ---- statistics ----

    /** How many of the scores are of each score type. */
    static int[] counts(List<JSONObject> scores, List<JSONObject> types) {
        int[] counts = new int[types.size()];
        for (JSONObject sc : scores) {
            for (int i = 0; i < types.size(); i++) if (s(sc, "score_type_id").equals(s(types.get(i), "id"))) counts[i]++;
        }
        return counts;
    }

    // ---- fantasy ----

    /** Points that a pick's angler or boat scored on the pick's day. */
    static double pickPoints(JSONObject pick) {
        String kind = s(pick, "angler_id").isEmpty() ? "boat" : "angler";
        for (Standing st : standings(s(pick, "tournament_id"), kind, pick.optInt("day"), null, "")) {
            if (s(st.who, "id").equals(s(pick, kind + "_id"))) return st.points;
        }
        return 0;
    }

    /** A user's fantasy points on a day (0 = all days). */
    static double fantasyPoints(String tid, String uid, int day) {
        double total = 0;
        for (JSONObject pick : where("fantasy_selections", "tournament_id", tid, "user_id", uid)) {
            if (day == 0 || pick.optInt("day") == day) total += pickPoints(pick);
        }
        return round(total);
    }

    // ---- payouts ----

    /**
     * Prize money per boat: each payout's pool is split evenly over its leaderboards' days, and
     * each day's share goes to the boats with the most points that day (ties share it).
     * Only boats that won something, most first.
     */
    static List<Standing> winnings(String tid) {
        Map<String, Standing> won = new LinkedHashMap<>();
        for (JSONObject payout : where("payouts", "tournament_id", tid)) {
            List<JSONObject> boards = where("payout_leaderboards", "payout_id", s(payout, "id"));
            int shares = 0;
            for (JSONObject b : boards) shares += Math.max(1, b.optInt("days"));
            for (JSONObject b : boards) {
                for (int day = 1; day <= Math.max(1, b.optInt("days")); day++) {
                    List<Standing> rows = payoutStandings(b, day);
                    if (rows.isEmpty() || rows.get(0).points <= 0) continue;
                    List<Standing> top = new ArrayList<>();
                    for (Standing st : rows) if (st.points == rows.get(0).points) top.add(st);
                    for (Standing st : top) {
                        Standing w = won.computeIfAbsent(s(st.who, "id"), k -> new Standing());
                        w.who = st.who;
                        w.points += prizeMoney(payout) / shares / top.size();
                    }
                }
            }
        }
        List<Standing> list = new ArrayList<>(won.values());
        for (Standing w : list) w.points = Math.round(w.points * 100) / 100.0;
        list.sort((a, b) -> Double.compare(b.points, a.points));
        return list;
    }


    /** Money in a payout's pool: its division's entry fee times the boats entered, or its fixed amount. */
    static double prizeMoney(JSONObject payout) {
        if (payout.has("amount")) return payout.optDouble("amount");
        JSONObject division = find("divisions", s(payout, "division_id"));
        JSONArray boats = division == null ? null : division.optJSONArray("boat_ids");
        return (boats == null ? 0 : boats.length()) * payout.optDouble("entry_fee", 0);
    }

    /** The boats of a division ranked on a payout leaderboard's score types for a day (0 = all). */
    static List<Standing> payoutStandings(JSONObject board, int day) {
        JSONObject payout = get("payouts", s(board, "payout_id"));
        JSONObject division = find("divisions", s(payout, "division_id"));
        List<Standing> list = new ArrayList<>();
        for (Standing st : standings(s(payout, "tournament_id"), "boat", day, board.optJSONArray("score_type_ids"), "")) {
            if (division == null || contains(division.optJSONArray("boat_ids"), s(st.who, "id"))) list.add(st);
        }
        return list;
    }
}
