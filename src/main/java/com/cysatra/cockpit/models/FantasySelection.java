package com.cysatra.cockpit.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An angler or a boat that can fill a slot of a fantasy team for a day, with the points it scored;
 * selected ones are on the team, and only they have a selectionID.
 */
public class FantasySelection {
    public String selectionID;
    public Angler angler;
    public Boat boat;
    public double points;
    public boolean selected;

    public static FantasySelection createSelection(JSONObject object) throws JSONException {
        FantasySelection selection = new FantasySelection();
        // A missing id stays null rather than becoming an empty string.
        selection.selectionID = object.optString("id", null);
        // A missing "selected" reads as false.
        selection.selected = object.optBoolean("selected");
        // angler and boat are each optional and left null when absent, so callers check which one
        // is set.
        if (object.has("angler") && !object.isNull("angler")) {
            selection.angler = Angler.createAngler(object.getJSONObject("angler"));
        }
        if (object.has("boat") && !object.isNull("boat")) {
            selection.boat = Boat.createBoat(object.getJSONObject("boat"));
        }
        if (object.has("points") && !object.isNull("points")) {
            // Stays 0.0 when "points" is missing or null.
            selection.points = object.getDouble("points");
        }
        return selection;
    }

    public static ArrayList<FantasySelection> createSelections(JSONArray array) throws JSONException {
        ArrayList<FantasySelection> selections = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            selections.add(FantasySelection.createSelection(array.getJSONObject(i)));
        }
        return selections;
    }
}
