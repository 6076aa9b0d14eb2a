/*
 * Represents a boat's captain as a CrewMember subclass. It is built from the boat's "captains"
 * JSON array through the inherited parse, and its own CREATOR restores it from a Parcel as a
 * Captain.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Captain extends CrewMember {

    public Captain() {}

    /**
     * Parses the boat's "captains" array; one bad entry throws and no captains are returned.
     */
    public static ArrayList<Captain> crewMembersFromObjects(JSONArray jsonObjects) throws JSONException {
        ArrayList<Captain> captains = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            Captain captain = new Captain();
            captain.parse(jsonObjects.getJSONObject(i));
            captains.add(captain);
        }
        return captains;
    }

    /**
     * Returns Captain instances, so a parceled list of captains does not come back as plain
     * CrewMember objects.
     */
    public static final Parcelable.Creator<Captain> CREATOR = new Parcelable.Creator<Captain>() {
        public Captain createFromParcel(Parcel in) {
            return new Captain(in);
        }

        public Captain[] newArray(int size) {
            return new Captain[size];
        }
    };

    /**
     * CrewMember(Parcel) reads every field, in the same order that writeToParcel writes them.
     */
    public Captain(Parcel in) {
        super(in);
    }
}
