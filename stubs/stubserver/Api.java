// Part of the stand-in for the tournament server, written for this project (see TournamentServer).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.*;
import static stubserver.TournamentServer.ApiError;
import static stubserver.TournamentServer.Auth.*;
import static stubserver.TournamentServer.Req;
import static stubserver.TournamentServer.route;

/** The routes and the JSON shapes of the answers (keys as the app's parsers read them). */
class Api {

    interface Ser {
        Object of(JSONObject o) throws Exception;
    }

    static void register() {
        if (!TournamentServer.ROUTES.isEmpty()) return;
        // ---- v1, "Authorization: Token <key>" ----
        route("GET", "v1/tournaments/{id}.json", KEY, r -> data(tournament(t(r))));
        route("GET", "v1/tournaments/{id}/passcode.json", KEY, r -> data(new JSONObject().put("success",
                !s(t(r), "passcode").isEmpty() && s(t(r), "passcode").equals(r.v("passcode")))));
        route("GET", "v1/tournaments/{id}/anglers.json", KEY, r -> page(r,
                where("anglers", "tournament_id", t(r).optString("id"), "team_id", r.v("team_id"), "boat_id", r.v("boat_id")), Api::angler));
        route("GET", "v1/tournaments/{id}/teams/{id}/anglers.json", KEY, r -> page(r,
                where("anglers", "tournament_id", t(r).optString("id"), "team_id", get("teams", r.p[1]).optString("id")), Api::angler));
        route("GET", "v1/tournaments/{id}/boats/{id}/anglers.json", KEY, r -> page(r,
                where("anglers", "tournament_id", t(r).optString("id"), "boat_id", get("boats", r.p[1]).optString("id")), Api::angler));
        route("GET", "v1/tournaments/{id}/boats/{id}/crew.json", KEY, r -> data(crew(get("boats", r.p[1]), new JSONObject())));
        route("GET", "v1/tournaments/{id}/teams/{id}.json", KEY, r -> data(team(get("teams", r.p[1]))
                .put("anglers", list(where("anglers", "team_id", r.p[1]), Api::angler))));
        route("GET", "v1/tournaments/{id}/leaderboards.json", KEY, r -> data(list(
                where("leaderboards", "tournament_id", t(r).optString("id")), o -> copy(o))));
        route("GET", "v1/leaderboards/{id}.json", KEY, Api::leaderboard);
        route("GET", "v1/tournaments/{id}/statistics.json", KEY, Api::statistics);
        route("GET", "v1/tournaments/{id}/(angler|team|boat)s/{id}/stats.json", KEY, Api::stats);
        route("GET", "v1/tournaments/{id}/photos.json", KEY, r -> page(r, latest(where("photos", "tournament_id", t(r).optString("id"))), o -> copy(o)));
        route("GET", "v1/tournaments/{id}/videos.json", KEY, r -> page(r, where("videos", "tournament_id", t(r).optString("id")), o -> copy(o)));
        route("GET", "v1/tournaments/{id}/laydays.json", KEY, Api::laydays);
        route("GET", "v1/tournaments/{id}/payouts.json", KEY, r -> data(list(where("payouts", "tournament_id", t(r).optString("id")), Api::payout)));
        route("GET", "v1/tournaments/{id}/payouts/{id}.json", KEY, r -> data(list(
                where("payout_leaderboards", "payout_id", get("payouts", r.p[1]).optString("id")), o -> payoutBoard(o, 1))));
        route("GET", "v1/tournaments/{id}/payout_leaderboards/{id}.json", KEY, r -> data(payoutBoard(get("payout_leaderboards", r.p[1]), r.i("day", 1))));
        route("GET", "v1/tournaments/{id}/divisions/{id}.json", KEY, r -> data(division(get("divisions", r.p[1]))
                .put("boats", list(ids("boats", get("divisions", r.p[1]).optJSONArray("boat_ids")), o -> boat(o, false)))));
        route("GET", "v1/tournaments/{id}/fantasy_team/{id}.json", KEY, Api::fantasyTeam);
        route("GET", "v1/tournaments/{id}/participants.json", KEY, Api::participants);
        route("GET", "v1/tournaments/{id}/overall_money.json", KEY, Api::overallMoney);
        route("GET", "v1/tournaments/{id}/boats/{id}/divisions.json", KEY, r -> data(list(
                where("divisions", "tournament_id", t(r).optString("id")), o -> contains(o.optJSONArray("boat_ids"), s(get("boats", r.p[1]), "id")) ? division(o) : null)));
        route("GET", "v1/tournaments/{id}/fantasy_standings.json", KEY, Api::fantasyStandings);

        // ---- v2: "Authorization: Bearer <token>" for a user's calls ----
        route("POST", "v2/oauth/token", NONE, Api::token);
        route("POST", "v2/users.json", NONE, Api::signup);
        route("POST", "v2/users/password.json", NONE, r -> {
            if (r.fld("user", "email") == null || r.fld("user", "email").trim().isEmpty()) throw new ApiError(422, "email", "can't be blank");
            JSONObject u = userByEmail(r.fld("user", "email"));
            if (u != null) u.put("reset_password_sent_at", now());
            return new JSONObject().put("message", "If the email is registered, instructions to reset the password have been sent.");
        });
        route("GET", "v2/me.json", USER, r -> data(user(r.user)));
        route("PUT", "v2/me.json", USER, Api::updateMe);
        route("GET", "v2/tournaments/{id}/dashboard.json", USER, Api::dashboard);
        route("POST", "v2/tournaments/{id}/photos.json", USER, Api::createPhoto);
        route("GET", "v2/tournaments/{id}/users/{id}/anglers.json", USER, r -> page(r, userAnglers(r.p[1], t(r).optString("id")), Api::angler));
        route("GET", "v2/tournaments/{id}/score_types.json", ANY, r -> data(list(sorted(where("score_types", "tournament_id", t(r).optString("id"))), Api::scoreType)));
        route("GET", "v2/tournaments/{id}/feed.json", ANY, Api::feed);
        route("GET", "v2/tournaments/{id}/schedules.json", ANY, Api::schedules);
        route("GET", "v2/tournaments/{id}/scores.json", USER, r -> scores(r, where("scores", "tournament_id", t(r).optString("id"))));
        route("GET", "v2/tournaments/{id}/(boat|team|trip)s/{id}/scores.json", USER, r -> scores(r,
                where("scores", "tournament_id", t(r).optString("id"), r.p[1] + "_id", get(r.p[1] + "s", r.p[2]).optString("id"))));
        route("GET", "v2/tournaments/{id}/users/{id}/scores.json", USER, r -> scores(r, userScores(r.p[1], t(r).optString("id"))));
        route("POST", "v2/scores.json", USER, r -> data(score(saveScore(r, new JSONObject()))));
        route("PUT", "v2/tournaments/{id}/scores/{id}.json", USER, r -> data(score(saveScore(r, get("scores", r.p[1])))));
        route("POST", "v2/tournaments/{id}/scores/{id}/upload_file.json", USER, r -> data(score(saveScore(r, get("scores", r.p[1])))));
        route("DELETE", "v2/tournaments/{id}/scores/{id}.json", USER, r -> {
            delete("scores", get("scores", r.p[1]));
            return data(new JSONObject().put("id", r.p[1]));
        });
        route("POST", "v2/tournaments/{id}/boats/{id}/trips.json", USER, Api::startTrip);
        route("POST", "v2/tournaments/{id}/trips/{id}/upload_end_video.json", USER, r -> data(trip(saveTrip(r, get("trips", r.p[1])))));
        route("PUT", "v2/tournaments/{id}/trips/{id}.json", USER, r -> data(trip(saveTrip(r, get("trips", r.p[1])))));

        // Forms of the account screens.
        route("POST", "v2/tournaments/{id}/(boat|user)s/{id}/anglers.json", USER, r -> data(angler(saveAngler(r, new JSONObject()))));
        route("PUT", "v2/tournaments/{id}/(boat|user)s/{id}/anglers/{id}.json", USER, r -> data(angler(saveAngler(r, get("anglers", r.p[3])))));
        route("POST", "v2/tournaments/{id}/boats/{id}/(captain|mate)s.json", USER, r -> data(copy(saveCrew(r, new JSONObject()))));
        route("PUT", "v2/tournaments/{id}/boats/{id}/(captain|mate)s/{id}.json", USER, r -> data(copy(saveCrew(r, get("crew", r.p[3])))));
        route("PUT", "v2/tournaments/{id}/boats/{id}.json", USER, Api::updateBoat);
        route("POST", "v2/tournaments/{id}/boats/{id}/laydays.json", USER, Api::saveLayday);
        route("POST", "v2/tournaments/{id}/fantasy_selections.json", USER, Api::saveSelection);

        route("POST", "graphql", KEY, Api::graphql);
    }

    // ---- helpers ----

    static JSONObject data(Object o) throws Exception {
        return new JSONObject().put("data", o);
    }

    /** The tournament of the path. */
    static JSONObject t(Req r) {
        return get("tournaments", r.p[0]);
    }

    static JSONObject copy(JSONObject o, String... drop) throws Exception {
        JSONObject c = new JSONObject(o.toString());
        for (String d : drop) c.remove(d);
        return c;
    }

    static JSONArray list(List<JSONObject> items, Ser ser) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) {
            Object x = ser.of(o);
            if (x != null) a.put(x);
        }
        return a;
    }

    /** One page (page is 1-based, per_page 25 by default) of the list, under "data". */
    static JSONObject page(Req r, List<JSONObject> items, Ser ser) throws Exception {
        int per = Math.max(1, r.i("per_page", 25)), from = (Math.max(1, r.i("page", 1)) - 1) * per;
        return data(list(items.subList(Math.min(from, items.size()), Math.min(from + per, items.size())), ser));
    }

    static List<JSONObject> ids(String coll, JSONArray ids) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) if (find(coll, ids.optString(i)) != null) l.add(find(coll, ids.optString(i)));
        return l;
    }

    static List<JSONObject> sorted(List<JSONObject> l) {
        l.sort((a, b) -> Integer.compare(a.optInt("sort_order"), b.optInt("sort_order")));
        return l;
    }

    /** Last created first. */
    static List<JSONObject> latest(List<JSONObject> l) {
        l.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        return l;
    }

    static List<JSONObject> newest(List<JSONObject> l) {
        l.sort((a, b) -> stamp(b).compareTo(stamp(a)));
        return l;
    }

    /** "yyyy-MM-dd'T'HH:mm:ss" of a score, trip, message or photo. */
    static String stamp(JSONObject o) {
        String st = o.has("official_date") ? s(o, "official_date") + "T" + s(o, "official_time")
                : o.has("start_date") ? (s(o, "end_date").isEmpty() ? s(o, "start_date") : s(o, "end_date")) : s(o, "created_at");
        return st.length() >= 19 ? st.substring(0, 19) : st.length() == 16 ? st + ":00" : st;
    }

    /** A trip time; the offset may come as "-05:00" or "-0500". */
    static OffsetDateTime time(String s) {
        return OffsetDateTime.parse(s.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2"));
    }

    /** Copies the checked changes into the stored record. */
    static JSONObject merge(JSONObject stored, JSONObject changed) throws Exception {
        for (String k : changed.keySet()) stored.put(k, changed.get(k));
        return stored;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    /** A score's time as the app reads it: "02:30 PM" for a stored "14:30:00". */
    static String clock(String t) {
        try {
            return java.time.LocalTime.parse(t).format(DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.US));
        } catch (Exception e) {
            return t;
        }
    }

    static Object number(String v) {
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            return v;
        }
    }

    // ---- shapes ----

    static JSONObject tournament(JSONObject t) throws Exception {
        return copy(t, "passcode");
    }

    static JSONObject user(JSONObject u) throws Exception {
        return copy(u, "password", "admin_tournament_ids").put("name", s(u, "first_name") + " " + s(u, "last_name"));
    }

    static JSONObject team(JSONObject t) throws Exception {
        return copy(t);
    }

    static JSONObject boat(JSONObject b, boolean deep) throws Exception {
        JSONObject c = copy(b);
        JSONObject t = find("tournaments", s(b, "tournament_id"));
        if (t != null && t.optDouble("max_trip_hours", 0) > 0) {
            double used = 0;
            for (JSONObject tr : where("trips", "boat_id", s(b, "id"))) {
                try {
                    used += Duration.between(time(s(tr, "start_date")), time(s(tr, "end_date"))).toMinutes() / 60.0;
                } catch (Exception notEnded) {
                    // An active trip (or one with an unreadable date) uses no hours yet.
                }
            }
            c.put("hours_remaining", Math.max(0, round(t.optDouble("max_trip_hours") - used)));
        }
        if (deep) c.put("anglers", list(where("anglers", "boat_id", s(b, "id")), Api::angler));
        return c;
    }

    static JSONObject angler(JSONObject a) throws Exception {
        JSONObject c = copy(a, "avatar").put("name", s(a, "first_name") + " " + s(a, "last_name"));
        if (!s(a, "avatar").isEmpty()) c.put("avatar", new JSONObject().put("original", s(a, "avatar")));
        if (find("users", s(a, "user_id")) != null) c.put("user", user(find("users", s(a, "user_id"))));
        if (find("teams", s(a, "team_id")) != null) c.put("team", team(find("teams", s(a, "team_id"))));
        if (find("boats", s(a, "boat_id")) != null) c.put("boat", boat(find("boats", s(a, "boat_id")), false));
        return c;
    }

    static JSONObject crew(JSONObject boat, JSONObject into) throws Exception {
        into.put("captains", list(where("crew", "boat_id", s(boat, "id"), "role", "captain"), o -> copy(o)));
        return into.put("mates", list(where("crew", "boat_id", s(boat, "id"), "role", "mate"), o -> copy(o)));
    }

    static JSONObject scoreType(JSONObject st) throws Exception {
        JSONObject t = find("tournaments", s(st, "tournament_id"));
        JSONArray dates = new JSONArray();
        for (int d = 0; t != null && d < t.optInt("fishing_days"); d++) {
            dates.put(LocalDate.parse(s(t, "start_date")).plusDays(d).toString());
        }
        return copy(st).put("dates", dates);
    }

    static JSONObject score(JSONObject sc) throws Exception {
        JSONObject c = copy(sc, "inches");
        c.put("status", s(sc, "status").isEmpty() ? "7" : s(sc, "status"));
        c.put("message", s(sc, "message")).put("official_time", clock(s(sc, "official_time")));
        c.put("pounds", sc.optDouble("pounds", 0)).put("ounces", sc.optDouble("ounces", 0));
        if (!c.has("files")) c.put("files", new JSONArray());
        if (!s(sc, "inches").isEmpty()) c.put("inches", num(sc.optDouble("inches", 0)));
        c.put("points", num(points(sc)));
        if (find("boats", s(sc, "boat_id")) != null) c.put("boat", boat(find("boats", s(sc, "boat_id")), false));
        if (find("anglers", s(sc, "angler_id")) != null) c.put("angler", angler(find("anglers", s(sc, "angler_id"))));
        if (find("teams", s(sc, "team_id")) != null) c.put("team", team(find("teams", s(sc, "team_id"))));
        if (find("score_types", s(sc, "score_type_id")) != null) c.put("score_type", scoreType(find("score_types", s(sc, "score_type_id"))));
        return c;
    }

    static JSONObject trip(JSONObject tr) throws Exception {
        JSONObject c = copy(tr, "angler_ids");
        for (String k : new String[]{"start_video", "end_video", "start_video_cover", "end_video_cover"}) c.put(k, s(tr, k));
        List<JSONObject> scores = where("scores", "trip_id", s(tr, "id"));
        double pts = 0;
        for (JSONObject sc : scores) pts += points(sc);
        c.put("points", (int) Math.round(pts)).put("scores", list(scores, Api::score));
        c.put("anglers", list(tr.has("angler_ids") ? ids("anglers", tr.optJSONArray("angler_ids"))
                : where("anglers", "boat_id", s(tr, "boat_id")), Api::angler));
        if (find("boats", s(tr, "boat_id")) != null) c.put("boat", boat(find("boats", s(tr, "boat_id")), false));
        return c;
    }

    static JSONObject division(JSONObject d) throws Exception {
        JSONArray boats = d.optJSONArray("boat_ids");
        return copy(d, "boat_ids").put("entries", boats == null ? 0 : boats.length());
    }

    static JSONObject payout(JSONObject p) throws Exception {
        JSONObject c = copy(p, "division_id").put("prize_money", prizeMoney(p));
        if (find("divisions", s(p, "division_id")) != null) c.put("division", division(find("divisions", s(p, "division_id"))));
        return c;
    }

    /** A payout leaderboard with its boats ranked for the day (1-based). */
    static JSONObject payoutBoard(JSONObject b, int day) throws Exception {
        JSONArray rows = new JSONArray();
        for (Store.Standing st : payoutStandings(b, day)) rows.put(new JSONObject().put("points", num(st.points)).put("boat", boat(st.who, false)));
        return copy(b, "score_type_ids", "payout_id").put("standings", rows);
    }

    static JSONObject standing(Store.Standing st, String kind) throws Exception {
        JSONObject who = kind.equals("angler") ? angler(st.who) : kind.equals("boat") ? boat(st.who, false) : team(st.who);
        JSONObject row = new JSONObject().put("points", num(st.points)).put(kind, who);
        return kind.equals("angler") && find("boats", s(st.who, "boat_id")) != null ? row.put("boat", boat(find("boats", s(st.who, "boat_id")), false)) : row;
    }

    // ---- v1 handlers ----

    /** Standings of a leaderboard: type "boats"/"anglers"/"teams" picks the rows, any other type is a category. */
    static Object leaderboard(Req r) throws Exception {
        JSONObject lb = get("leaderboards", r.p[0]);
        String type = r.v("type") == null ? "" : r.v("type").toLowerCase();
        String kind = s(lb, "kind").isEmpty() ? "boat" : s(lb, "kind"), category = type;
        if (type.matches("boats|anglers|teams")) {
            kind = type.substring(0, type.length() - 1);
            category = "";
        }
        List<Store.Standing> rows = standings(s(lb, "tournament_id"), kind, r.i("day", 0), lb.optJSONArray("score_type_ids"), category);
        JSONArray a = new JSONArray();
        int per = r.i("per_page", 25), from = (Math.max(1, r.i("page", 1)) - 1) * per;
        for (int i = from; i < rows.size() && i < from + per; i++) a.put(standing(rows.get(i), kind));
        return data(a);
    }

    /**
     * The statistics of the day (0 = all days): releases (scores of types not weighed) and catches
     * per score type, the heaviest weight and longest length per type caught, and the participants.
     */
    static Object statistics(Req r) throws Exception {
        String tid = t(r).optString("id");
        List<JSONObject> types = sorted(where("score_types", "tournament_id", tid)), scores = Store.scores(tid, r.i("day", 0), null);
        int[] counts = counts(scores, types);
        JSONObject releases = new JSONObject(), catches = new JSONObject(), weights = new JSONObject(), lengths = new JSONObject();
        for (int i = 0; i < types.size(); i++) {
            JSONObject type = types.get(i), best = type.optBoolean("is_weight") ? weights : type.optBoolean("is_length") ? lengths : null;
            catches.put(s(type, "name"), counts[i]);
            if (!type.optBoolean("is_weight")) releases.put(s(type, "name"), counts[i]);
            for (JSONObject sc : scores) {
                if (best != null && s(sc, "score_type_id").equals(s(type, "id")) && points(sc) > best.optDouble(s(type, "name"), 0)) best.put(s(type, "name"), num(points(sc)));
            }
        }
        JSONObject participants = new JSONObject();
        for (String kind : new String[]{"Boats", "Anglers", "Teams"}) participants.put(kind, where(kind.toLowerCase(), "tournament_id", tid).size());
        return data(new JSONObject().put("releases", releases).put("catches", catches).put("weights", weights).put("lengths", lengths).put("participants", participants));
    }

    /** An angler's, team's or boat's catches per score type. */
    static Object stats(Req r) throws Exception {
        String tid = t(r).optString("id");
        get(r.p[1] + "s", r.p[2]);
        List<JSONObject> mine = where("scores", "tournament_id", tid, r.p[1] + "_id", r.p[2]);
        List<JSONObject> types = sorted(where("score_types", "tournament_id", tid));
        int[] counts = counts(mine, types);
        JSONArray a = new JSONArray();
        for (int i = 0; i < types.size(); i++) a.put(new JSONObject().put("name", s(types.get(i), "name")).put("value", counts[i]));
        return data(a);
    }

    /** Boats that fished (is_fishing=true) or took a layday (false) on the day. */
    static Object laydays(Req r) throws Exception {
        List<JSONObject> rows = where("laydays", "tournament_id", t(r).optString("id"), "day", r.v("day"), "is_fishing", r.v("is_fishing"));
        return page(r, rows, l -> {
            JSONObject p = new JSONObject().put("id", s(l, "id")).put("day", l.optInt("day")).put("is_fishing", l.optBoolean("is_fishing"));
            if (find("boats", s(l, "boat_id")) != null) p.put("boat", boat(find("boats", s(l, "boat_id")), false));
            return p;
        });
    }

    /** Boats, anglers or both, as the tournament's participant_type says, as Participant rows. */
    static Object participants(Req r) throws Exception {
        JSONObject t = t(r);
        List<JSONObject> rows = new ArrayList<>();
        if (s(t, "participant_type").contains("boats")) rows.addAll(where("boats", "tournament_id", s(t, "id")));
        if (s(t, "participant_type").contains("anglers")) rows.addAll(where("anglers", "tournament_id", s(t, "id")));
        return page(r, rows, o -> o.has("make") ? new JSONObject().put("boat", boat(o, false)) : new JSONObject().put("angler", angler(o)));
    }

    /** Boats by total prize money won, most first. */
    static Object overallMoney(Req r) throws Exception {
        List<Store.Standing> rows = winnings(t(r).optString("id"));
        JSONArray a = new JSONArray();
        for (Store.Standing st : rows) a.put(new JSONObject().put("boat", boat(st.who, false)).put("winnings", st.points));
        return data(a);
    }

    /** Users with fantasy picks, by their points over all days, most first. */
    static Object fantasyStandings(Req r) throws Exception {
        String tid = t(r).optString("id");
        List<Store.Standing> rows = new ArrayList<>();
        for (JSONObject u : all("users")) {
            if (where("fantasy_selections", "tournament_id", tid, "user_id", s(u, "id")).isEmpty()) continue;
            Store.Standing st = new Store.Standing();
            st.who = u;
            st.points = fantasyPoints(tid, s(u, "id"), 0);
            rows.add(st);
        }
        rows.sort((a, b) -> Double.compare(b.points, a.points));
        JSONArray a = new JSONArray();
        for (Store.Standing st : rows) a.put(new JSONObject().put("user", user(st.who)).put("points", st.points));
        return data(a);
    }

    /**
     * Every angler and boat of the tournament with the points it scored that day, most first; the
     * user's picks of the day are "selected" and carry the pick's id (the app's choices for a slot).
     */
    static Object fantasyTeam(Req r) throws Exception {
        String tid = t(r).optString("id");
        int day = r.i("day", 1);
        JSONArray a = new JSONArray();
        for (String kind : new String[]{"angler", "boat"}) {
            for (Store.Standing st : standings(tid, kind, day, null, "")) {
                List<JSONObject> picks = where("fantasy_selections", "tournament_id", tid, "user_id", r.p[1], "day", String.valueOf(day), kind + "_id", s(st.who, "id"));
                JSONObject c = new JSONObject().put("points", st.points).put("selected", !picks.isEmpty())
                        .put(kind, kind.equals("angler") ? angler(st.who) : boat(st.who, false));
                a.put(picks.isEmpty() ? c : c.put("id", s(picks.get(0), "id")));
            }
        }
        return data(new JSONObject().put("points", fantasyPoints(tid, r.p[1], day)).put("selections", a));
    }

    // ---- v2 handlers ----

    static Object token(Req r) throws Exception {
        JSONObject u = userByEmail(r.v("username"));
        if (u == null || !s(u, "password").equals(r.v("password")) || !"cockpit-android".equals(r.v("client_id"))
                || !"cockpit-android-secret".equals(r.v("client_secret"))) {
            throw new ApiError(401, "credentials", "are invalid");
        }
        return new JSONObject().put("access_token", issueToken(u)).put("token_type", "Bearer").put("scope", "public");
    }

    static Object updateMe(Req r) throws Exception {
        JSONObject u = fields(r, "user", copy(r.user), "first_name", "last_name");
        required(u, "first_name", "last_name");
        return data(user(merge(r.user, u)));
    }

    /** POST users.json: a new account from user[first_name], user[last_name], user[email], user[password]. */
    static Object signup(Req r) throws Exception {
        JSONObject u = fields(r, "user", new JSONObject(), "first_name", "last_name", "email", "password");
        required(u, "first_name", "last_name", "email", "password");
        if (!s(u, "email").matches("[^@\\s]+@[^@\\s]+")) throw new ApiError(422, "email", "is invalid");
        if (userByEmail(s(u, "email")) != null) throw new ApiError(422, "email", "has already been taken");
        return data(user(insert("users", u)));
    }

    /** Copies the sent entity[name] fields (trimmed) into the record. */
    static JSONObject fields(Req r, String entity, JSONObject into, String... names) throws Exception {
        for (String k : names) if (r.fld(entity, k) != null) into.put(k, r.fld(entity, k).trim());
        return into;
    }

    static void required(JSONObject o, String... names) {
        for (String k : names) if (s(o, k).isEmpty()) throw new ApiError(422, k, "can't be blank");
    }

    /** An angler of a boat (boats/{id}/anglers) or of a user without a boat (users/{id}/anglers). */
    static JSONObject saveAngler(Req r, JSONObject stored) throws Exception {
        JSONObject a = fields(r, "angler", copy(stored), "first_name", "last_name", "email", "phone", "gender", "age");
        required(a, "first_name", "last_name");
        if (s(a, "age").isEmpty()) a.remove("age");
        else if (!s(a, "age").matches("\\d+")) throw new ApiError(422, "age", "is not a number");
        else a.put("age", Integer.parseInt(s(a, "age")));
        if (stored.has("id")) return merge(stored, a);
        JSONObject owner = get(r.p[1] + "s", r.p[2]);
        a.put("tournament_id", t(r).optString("id")).put("created_by", s(r.user, "id"));
        if (r.p[1].equals("boat")) a.put("boat_id", s(owner, "id")).put("team_id", s(owner, "team_id"));
        return insert("anglers", a);
    }

    static JSONObject saveCrew(Req r, JSONObject stored) throws Exception {
        JSONObject c = fields(r, r.p[2], copy(stored), "name").put("role", r.p[2]);
        required(c, "name");
        if (stored.has("id")) return merge(stored, c);
        return insert("crew", c.put("boat_id", s(get("boats", r.p[1]), "id")));
    }

    static Object updateBoat(Req r) throws Exception {
        JSONObject boat = get("boats", r.p[1]);
        JSONObject b = fields(r, "boat", copy(boat), "name", "make", "loa", "owner_name", "year", "port_city", "port_state", "port_country");
        required(b, "name");
        b.put("subtitle", s(b, "loa") + "' " + s(b, "make"));
        return data(boat(merge(boat, b), true));
    }

    /** A boat's layday answer for a day (layday[day], layday[is_fishing]); a new answer replaces the old one. */
    static Object saveLayday(Req r) throws Exception {
        JSONObject t = t(r), boat = get("boats", r.p[1]);
        String fishing = String.valueOf(r.fld("layday", "is_fishing"));
        int day = String.valueOf(r.fld("layday", "day")).matches("\\d+") ? Integer.parseInt(r.fld("layday", "day")) : 0;
        if (day < 1 || day > t.optInt("fishing_days")) throw new ApiError(422, "day", "is invalid");
        if (!fishing.matches("true|false")) throw new ApiError(422, "is_fishing", "is invalid");
        for (JSONObject old : where("laydays", "boat_id", s(boat, "id"), "day", String.valueOf(day))) delete("laydays", old);
        JSONObject l = new JSONObject().put("tournament_id", s(t, "id")).put("boat_id", s(boat, "id")).put("day", day)
                .put("is_fishing", Boolean.parseBoolean(fishing));
        return data(copy(insert("laydays", l)));
    }

    /** A fantasy pick of an angler or a boat for a day; replaces_id removes the pick it replaces. */
    static Object saveSelection(Req r) throws Exception {
        String tid = t(r).optString("id"), uid = r.fld("fantasy_selection", "user_id");
        JSONObject pick = fields(r, "fantasy_selection", new JSONObject(), "day", "angler_id", "boat_id");
        required(pick, "day");
        if (find("anglers", s(pick, "angler_id")) == null && find("boats", s(pick, "boat_id")) == null) throw new ApiError(422, "selection", "must be an angler or a boat");
        pick.put("tournament_id", tid).put("user_id", uid == null || uid.isEmpty() ? s(r.user, "id") : uid).put("day", pick.optInt("day"));
        JSONObject old = find("fantasy_selections", r.fld("fantasy_selection", "replaces_id"));
        if (old != null) delete("fantasy_selections", old);
        return data(copy(insert("fantasy_selections", pick)));
    }

    /** The signed-in user's boat: one it owns, else the boat of its angler. */
    static JSONObject userBoat(JSONObject u, String tid) {
        List<JSONObject> owned = where("boats", "tournament_id", tid, "user_id", s(u, "id"));
        if (!owned.isEmpty()) return owned.get(0);
        for (JSONObject a : where("anglers", "tournament_id", tid, "user_id", s(u, "id"))) if (find("boats", s(a, "boat_id")) != null) return find("boats", s(a, "boat_id"));
        return null;
    }

    /** Anglers of the user: its own, those of its boat, and those it created. */
    static List<JSONObject> userAnglers(String uid, String tid) {
        JSONObject u = get("users", uid), boat = userBoat(u, tid);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : where("anglers", "tournament_id", tid)) {
            if (s(a, "user_id").equals(uid) || s(a, "created_by").equals(uid) || (boat != null && s(a, "boat_id").equals(s(boat, "id")))) l.add(a);
        }
        return l;
    }

    /** Scores the user entered or that belong to its anglers. */
    static List<JSONObject> userScores(String uid, String tid) {
        List<String> mine = new ArrayList<>();
        for (JSONObject a : userAnglers(uid, tid)) mine.add(s(a, "id"));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject sc : where("scores", "tournament_id", tid)) if (s(sc, "user_id").equals(uid) || mine.contains(s(sc, "angler_id"))) l.add(sc);
        return l;
    }

    static Object dashboard(Req r) throws Exception {
        String tid = t(r).optString("id");
        JSONObject boat = userBoat(r.user, tid), d = new JSONObject();
        List<JSONObject> own = where("anglers", "tournament_id", tid, "user_id", s(r.user, "id"));
        JSONObject team = boat != null ? find("teams", s(boat, "team_id")) : own.isEmpty() ? null : find("teams", s(own.get(0), "team_id"));
        List<JSONObject> trips = boat == null ? new ArrayList<>() : newest(where("trips", "boat_id", s(boat, "id")));
        if (boat != null) d.put("tournament_boat", crew(boat, boat(boat, true)).put("trips", list(trips, Api::trip)));
        if (team != null) d.put("tournament_team", team(team));
        d.put("anglers", list(userAnglers(s(r.user, "id"), tid), Api::angler));
        d.put("trips", list(trips, Api::trip));
        boolean admin = isAdmin(r.user, tid);
        d.put("user", user(r.user).put("is_tournament_admin", admin));
        d.put("is_participant", boat != null || team != null || !own.isEmpty());
        return data(d);
    }

    static Object createPhoto(Req r) throws Exception {
        String url = r.files.get("photo[attachment]");
        if (url == null) throw new ApiError(422, "attachment", "can't be blank");
        JSONObject photo = new JSONObject().put("tournament_id", t(r).optString("id")).put("user_id", s(r.user, "id"))
                .put("original", url + "?fit=max").put("thumbnail", url + "?w=300").put("created_at", now());
        return data(copy(insert("photos", photo)));
    }

    static Object scores(Req r, List<JSONObject> l) throws Exception {
        return page(r, newest(l), Api::score);
    }

    /** Creates or updates a score from score[...] fields and score[score_assets_attributes][i][file] files. */
    static JSONObject saveScore(Req r, JSONObject stored) throws Exception {
        boolean created = !stored.has("id");
        JSONObject sc = copy(stored);
        for (String k : new String[]{"official_date", "official_time", "tournament_id", "status", "angler_id", "team_id",
                "boat_id", "trip_id", "score_type_id", "message"}) {
            if (r.fld("score", k) != null) sc.put(k, r.fld("score", k));
        }
        for (String k : new String[]{"inches", "pounds", "ounces", "girth"}) {
            if (r.fld("score", k) != null) sc.put(k, number(r.fld("score", k)));
        }
        if (r.fld("score", "weight") != null && !r.fld("score", "weight").isEmpty()) sc.put("pounds", number(r.fld("score", "weight"))).put("ounces", 0);
        if (created) {
            get("tournaments", s(sc, "tournament_id"));
            for (String k : new String[]{"boat_id", "team_id"}) {
                if (s(sc, k).isEmpty() && find("anglers", s(sc, "angler_id")) != null) sc.put(k, s(find("anglers", s(sc, "angler_id")), k));
            }
            sc.put("user_id", s(r.user, "id")).put("created_at", now());
        }
        JSONObject type = find("score_types", s(sc, "score_type_id"));
        if (!s(sc, "score_type_id").isEmpty() && type == null) throw new ApiError(422, "score_type", "is invalid");
        if (s(sc, "official_date").isEmpty()) throw new ApiError(422, "official_date", "can't be blank");
        if (type != null && type.optBoolean("weight_required") && sc.optDouble("pounds", 0) + sc.optDouble("ounces", 0) <= 0) throw new ApiError(422, "weight", "can't be blank");
        if (type != null && type.optBoolean("length_required") && sc.optDouble("inches", 0) <= 0) throw new ApiError(422, "length", "can't be blank");
        JSONArray files = sc.optJSONArray("files") == null ? new JSONArray() : sc.optJSONArray("files");
        for (int i = 0; r.files.containsKey("score[score_assets_attributes][" + i + "][file]"); i++) {
            String url = r.files.get("score[score_assets_attributes][" + i + "][file]");
            boolean video = url.matches("(?i).*\\.(mp4|mov|3gp|m4v|webm)");
            JSONObject asset = new JSONObject().put("original", url + "?fit=max").put("is_video", video);
            files.put(video ? asset.put("video_thumbnail", TournamentServer.BASE + "/media/video-cover.png?fit=max") : asset);
        }
        sc.put("files", files);
        return created ? insert("scores", sc) : merge(stored, sc);
    }

    static Object startTrip(Req r) throws Exception {
        JSONObject boat = get("boats", r.p[1]);
        JSONObject tr = new JSONObject().put("tournament_id", t(r).optString("id")).put("boat_id", s(boat, "id"))
                .put("trip_number", String.valueOf(where("trips", "boat_id", s(boat, "id")).size() + 1)).put("status", "active");
        return data(trip(insert("trips", saveTrip(r, tr))));
    }

    /** Trip fields: status, start/end date, latitude, longitude, and the start/end video files. */
    static JSONObject saveTrip(Req r, JSONObject stored) throws Exception {
        JSONObject tr = copy(stored);
        for (String k : new String[]{"status", "start_date", "end_date", "start_latitude", "start_longitude", "end_latitude", "end_longitude", "message"}) {
            if (r.fld("trip", k) != null) tr.put(k, r.fld("trip", k));
        }
        for (String k : new String[]{"start", "end"}) {
            String url = r.files.get("trip[" + k + "_video]");
            if (url != null) tr.put(k + "_video", url + "?fit=max").put(k + "_video_cover", TournamentServer.BASE + "/media/video-cover.png?fit=max");
        }
        if (!tr.optString("status").matches("active|ended|completed")) throw new ApiError(422, "status", "is invalid");
        if (tr.optString("status").equals("ended") && s(tr, "end_date").isEmpty()) tr.put("end_date", OffsetDateTime.now().withNano(0).toString());
        return merge(stored, tr);
    }

    /** Scores, trips and messages, newest first; type=all|messages|scores, day, team_id/angler_id/boat_id. */
    static Object feed(Req r) throws Exception {
        JSONObject t = t(r);
        String tid = t.optString("id"), type = r.v("type") == null ? "all" : r.v("type");
        String team = r.v("team_id"), angler = r.v("angler_id"), boat = r.v("boat_id");
        boolean who = team != null || angler != null || boat != null;
        List<JSONObject> items = new ArrayList<>();
        if (!type.equals("messages")) {
            items.addAll(where("scores", "tournament_id", tid, "team_id", team, "angler_id", angler, "boat_id", boat));
        }
        if (type.equals("all")) {
            for (JSONObject tr : where("trips", "tournament_id", tid, "boat_id", boat)) {
                JSONObject b = find("boats", s(tr, "boat_id"));
                boolean anglerOn = angler == null || (tr.has("angler_ids") ? contains(tr.optJSONArray("angler_ids"), angler)
                        : s(find("anglers", angler), "boat_id").equals(s(tr, "boat_id")));
                if (anglerOn && (team == null || s(b, "team_id").equals(team))) items.add(tr);
            }
        }
        if (!type.equals("scores") && !who) items.addAll(where("messages", "tournament_id", tid));
        int day = r.i("day", 0);
        items.removeIf(o -> day > 0 && dayOf(t, stamp(o)) != day);
        return page(r, newest(items), o -> {
            JSONObject item = new JSONObject().put("updated_at", stamp(o));
            if (o.has("official_date")) return item.put("score", score(o));
            if (o.has("start_date")) return item.put("trip", trip(o));
            return item.put("message", s(o, "message")).put("files", o.has("files") ? o.getJSONArray("files") : new JSONArray());
        });
    }

    /** The schedule days in date order, each with its events. */
    static Object schedules(Req r) throws Exception {
        List<JSONObject> events = where("events", "tournament_id", t(r).optString("id"));
        events.sort((a, b) -> (s(a, "date") + s(a, "start_time")).compareTo(s(b, "date") + s(b, "start_time")));
        JSONArray days = new JSONArray();
        JSONObject day = null;
        for (JSONObject e : events) {
            if (day == null || !s(day, "date").equals(s(e, "date"))) days.put(day = new JSONObject().put("date", s(e, "date")).put("events", new JSONArray()));
            day.getJSONArray("events").put(copy(e, "tournament_id"));
        }
        return data(days);
    }

    /**
     * SearchTournaments: startDate (ends on or after), endDate (starts on or before), seriesCode, isFishOn, page (10 a page).
     * A "search_error" in the data makes it answer as a GraphQL server that cannot run the query: that error and no data.
     */
    static Object graphql(Req r) throws Exception {
        if (Store.db.has("search_error")) {
            return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", Store.db.getString("search_error"))));
        }
        String start = r.v("variables[startDate]"), end = r.v("variables[endDate]"), series = r.v("variables[seriesCode]"), fishOn = r.v("variables[isFishOn]");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : all("tournaments")) {
            if (start != null && s(t, "end_date").compareTo(start) < 0) continue;
            if (end != null && s(t, "start_date").compareTo(end) > 0) continue;
            if (series != null && !s(t, "series_code").equals(series)) continue;
            if (fishOn != null && t.optBoolean("fish_on") != Boolean.parseBoolean(fishOn)) continue;
            found.add(t);
        }
        found.sort((a, b) -> s(a, "start_date").compareTo(s(b, "start_date")));
        int from = (Math.max(1, r.i("variables[page]", 1)) - 1) * 10;
        JSONArray a = new JSONArray();
        for (JSONObject t : found.subList(Math.min(from, found.size()), Math.min(from + 10, found.size()))) {
            JSONObject g = new JSONObject().put("__typename", "Tournament");
            for (String k : new String[]{"id", "code", "name", "start_date", "end_date", "fishing_days", "formatted_dates", "logo"}) {
                g.put(k, t.isNull(k) ? JSONObject.NULL : s(t, k));
            }
            a.put(g);
        }
        return data(new JSONObject().put("tournaments", a));
    }
}
