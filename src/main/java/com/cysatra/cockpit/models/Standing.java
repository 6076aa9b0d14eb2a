/*
 * Builds leaderboard rows from JSON: createStandings parses each element with createStanding,
 * which requires points. It fills team, angler and boat only for keys that are present and not
 * null. The getters return those parts as stored, null where absent.
 */
package com.cysatra.cockpit.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One leaderboard row: a team, an angler (with its boat or team for the subtitle) or a boat.
 */
public class Standing {
    public Team team;
    public Angler angler;
    public Boat boat;
    public String points;

    public static Standing createStanding(JSONObject object) throws JSONException {
        Standing standing = new Standing();
        // points is kept as a string, not a number, and a missing key throws before any part is
        // parsed.
        standing.points = object.getString("points");
        if (object.has("team") && !object.isNull("team")) {
            standing.team = Team.createTeam(object.getJSONObject("team"));
        }
        if (object.has("angler") && !object.isNull("angler")) {
            standing.angler = Angler.createAngler(object.getJSONObject("angler"));
        }
        if (object.has("boat") && !object.isNull("boat")) {
            standing.boat = Boat.createBoat(object.getJSONObject("boat"));
        }
        return standing;
    }

    public static ArrayList<Standing> createStandings(JSONArray array) throws JSONException {
        ArrayList<Standing> standings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Rows keep the array order; nothing here sorts by points.
            standings.add(Standing.createStanding(array.getJSONObject(i)));
        }
        return standings;
    }

    public Team getTeam() {
        return team;
    }

    public Angler getAngler() {
        return angler;
    }

    public Boat getBoat() {
        return boat;
    }
}
