/*
 * Builds Leaderboard values from JSON: createLeaderboards hands each array element to
 * createLeaderboard in order. createLeaderboard requires id and name and fills the optional
 * categories, days and show_overall. When an optional key is missing or null, the field keeps its
 * default: an empty category list, 0 days or false.
 */
package com.cysatra.cockpit.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A leaderboard of the tournament. Its rows come from leaderboards/{leaderboardID}.json per day
 * and category.
 */
public class Leaderboard implements java.io.Serializable {
    public String leaderboardID;
    public String name;
    public ArrayList<String> categories = new ArrayList<>();
    public int days;
    public boolean showOverall;

    public static Leaderboard createLeaderboard(JSONObject object) throws JSONException {
        Leaderboard leaderboard = new Leaderboard();
        leaderboard.leaderboardID = object.getString("id");
        leaderboard.name = object.getString("name");
        // Checking both has and isNull means an absent key and a JSON-null categories key are both
        // skipped without throwing, and the list then stays empty.
        if (object.has("categories") && !object.isNull("categories")) {
            JSONArray categories = object.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                leaderboard.categories.add(categories.getString(i));
            }
        }
        if (object.has("days") && !object.isNull("days")) {
            leaderboard.days = object.getInt("days");
        }
        leaderboard.showOverall = object.optBoolean("show_overall");
        return leaderboard;
    }

    public static ArrayList<Leaderboard> createLeaderboards(JSONArray array) throws JSONException {
        ArrayList<Leaderboard> leaderboards = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws on any element that is not an object, so one bad entry aborts
            // the whole list.
            leaderboards.add(Leaderboard.createLeaderboard(array.getJSONObject(i)));
        }
        return leaderboards;
    }
}
