/*
 * Parses the rows of the fantasy standings, each holding the user who owns a team.
 */
package com.cysatra.cockpit.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the fantasy standings: the user whose team it is.
 */
public class FantasyStanding {
    public User user;

    public static FantasyStanding createStanding(JSONObject object) throws JSONException {
        FantasyStanding standing = new FantasyStanding();
        // "user" is required. One row without it throws, and then createStandings returns nothing
        // for the whole array.
        standing.user = User.createUser(object.getJSONObject("user"));
        return standing;
    }

    public static ArrayList<FantasyStanding> createStandings(JSONArray array) throws JSONException {
        ArrayList<FantasyStanding> standings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            standings.add(FantasyStanding.createStanding(array.getJSONObject(i)));
        }
        return standings;
    }

    public User getUser() {
        return user;
    }
}
