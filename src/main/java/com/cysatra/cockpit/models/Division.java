/*
 * Parses payout divisions from JSON and formats how many boats entered each one. The class
 * implements java.io.Serializable, so a Division can be put into an Intent extra or a Bundle with
 * putSerializable.
 */
package com.cysatra.cockpit.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payout division; its entered boats come from divisions/{serverID}.json.
 */
public class Division implements java.io.Serializable {
    public String serverID;
    public String title;
    /**
     * Stays 0 when "entries" is missing or null; "id" and "title" are required and throw if
     * absent.
     */
    public int entries;

    public static Division createDivision(JSONObject object) throws JSONException {
        Division division = new Division();
        division.serverID = object.getString("id");
        division.title = object.getString("title");
        if (object.has("entries") && !object.isNull("entries")) {
            division.entries = object.getInt("entries");
        }
        return division;
    }

    public static ArrayList<Division> arrayFromObjects(JSONArray jsonObjects) throws JSONException {
        ArrayList<Division> divisions = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            divisions.add(Division.createDivision(jsonObjects.getJSONObject(i)));
        }
        return divisions;
    }

    /**
     * e.g. "12 Entries" or "1 Entry".
     */
    public String formattedEntries() {
        // 1 gives "1 Entry", 0 gives "0 Entries" and 12 gives "12 Entries"; only exactly 1 takes
        // the singular.
        return String.format("%d %s", entries, entries == 1 ? "Entry" : "Entries");
    }
}
