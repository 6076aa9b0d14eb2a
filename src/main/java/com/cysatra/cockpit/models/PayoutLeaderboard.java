package com.cysatra.cockpit.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A leaderboard of a payout, with the standings of one day. selectedDayIndex is the 0-based day
 * tab the app asked for; it is not in the JSON.
 */
public class PayoutLeaderboard {
    public String serverID;
    public String name;
    public int days;
    public ArrayList<Standing> standings = new ArrayList<>();
    /**
     * create never sets this, so it stays 0, the first day, until the caller assigns it.
     */
    public int selectedDayIndex;

    /**
     * id and name are required. When their keys are missing or null, days stays 0 and standings
     * stays an empty list, never null.
     */
    public static PayoutLeaderboard create(JSONObject object) throws JSONException {
        PayoutLeaderboard leaderboard = new PayoutLeaderboard();
        leaderboard.serverID = object.getString("id");
        leaderboard.name = object.getString("name");
        if (object.has("days") && !object.isNull("days")) {
            leaderboard.days = object.getInt("days");
        }
        if (object.has("standings") && !object.isNull("standings")) {
            leaderboard.standings = Standing.createStandings(object.getJSONArray("standings"));
        }
        return leaderboard;
    }

    /**
     * One bad entry throws and no leaderboards are returned.
     */
    public static ArrayList<PayoutLeaderboard> arrayFromObjects(JSONArray jsonObjects) throws JSONException {
        ArrayList<PayoutLeaderboard> leaderboards = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            leaderboards.add(PayoutLeaderboard.create(jsonObjects.getJSONObject(i)));
        }
        return leaderboards;
    }
}
