/*
 * Builds Participant rows from JSON, handing each present, non-null boat, angler or team object to
 * Boat, Angler or Team for parsing. The parts are independent, so a row may carry any mix of them,
 * or none, with the rest left null.
 */
package com.cysatra.cockpit.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One participant row: a boat, an angler or a team.
 */
public class Participant {
    public Boat boat;
    public Angler angler;
    public Team team;

    public static Participant createParticipant(JSONObject object) throws JSONException {
        Participant participant = new Participant();
        if (object.has("boat") && !object.isNull("boat")) {
            participant.boat = Boat.createBoat(object.getJSONObject("boat"));
        }
        if (object.has("angler") && !object.isNull("angler")) {
            participant.angler = Angler.createAngler(object.getJSONObject("angler"));
        }
        if (object.has("team") && !object.isNull("team")) {
            participant.team = Team.createTeam(object.getJSONObject("team"));
        }
        return participant;
    }

    public static ArrayList<Participant> createParticipants(JSONArray array) throws JSONException {
        ArrayList<Participant> participants = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Rows keep the array order; a non-object element or a failing part parse throws, and
            // no list is returned.
            participants.add(Participant.createParticipant(array.getJSONObject(i)));
        }
        return participants;
    }
}
