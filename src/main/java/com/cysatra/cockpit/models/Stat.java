package com.cysatra.cockpit.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics row: a label and its value. The tournament's statistics come as one object
 * holding an object per stat type, whose keys are the labels (e.g. {"catches": {"Blue Marlin": 3}});
 * other stats come as an array of {"name", "value"} objects.
 */
public class Stat {
    public String name;
    public String value;

    public Stat(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Each of these throws JSONException when its key is missing from data, rather than returning
     * an empty list.
     */
    public static ArrayList<Stat> createReleases(JSONObject data) throws JSONException {
        return fromObject(data.getJSONObject("releases"), "");
    }

    public static ArrayList<Stat> createCatches(JSONObject data) throws JSONException {
        return fromObject(data.getJSONObject("catches"), "");
    }

    /**
     * {"weights": {"Blue Marlin": "512"}} gives the row "Blue Marlin" / "512 lbs". Lengths append
     * " in" the same way; releases, catches and participants append nothing.
     */
    public static ArrayList<Stat> createWeights(JSONObject data) throws JSONException {
        return fromObject(data.getJSONObject("weights"), " lbs");
    }

    public static ArrayList<Stat> createLengths(JSONObject data) throws JSONException {
        return fromObject(data.getJSONObject("lengths"), " in");
    }

    public static ArrayList<Stat> createParticipants(JSONObject data) throws JSONException {
        return fromObject(data.getJSONObject("participants"), "");
    }

    /**
     * Each element needs both "name" and "value", and the values get no unit.
     */
    public static ArrayList<Stat> createStats(JSONArray data) throws JSONException {
        ArrayList<Stat> stats = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.getJSONObject(i);
            stats.add(new Stat(object.getString("name"), object.getString("value")));
        }
        return stats;
    }

    /**
     * One row per key, in the order of the JSON; the unit is appended to the value.
     */
    private static ArrayList<Stat> fromObject(JSONObject data, String unit) throws JSONException {
        ArrayList<Stat> stats = new ArrayList<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // An empty object yields an empty list.
            stats.add(new Stat(key, data.getString(key) + unit));
        }
        return stats;
    }
}
