/*
 * Mate is a CrewMember read either from a JSON object, through the parse method it gets from
 * CrewMember, or from a Parcel, through CrewMember's Parcel constructor.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Mate extends CrewMember {

    public Mate() {}

    /**
     * Parses the boat's "mates" array; one bad entry throws and no mates are returned.
     */
    public static ArrayList<Mate> crewMembersFromObjects(JSONArray jsonObjects) throws JSONException {
        ArrayList<Mate> mates = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            Mate mate = new Mate();
            mate.parse(jsonObjects.getJSONObject(i));
            mates.add(mate);
        }
        return mates;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild Mate objects from a
     * parcel.
     */
    public static final Parcelable.Creator<Mate> CREATOR = new Parcelable.Creator<Mate>() {
        public Mate createFromParcel(Parcel in) {
            return new Mate(in);
        }

        public Mate[] newArray(int size) {
            return new Mate[size];
        }
    };

    /**
     * Mate adds no parcel fields of its own; CrewMember reads everything.
     */
    public Mate(Parcel in) {
        super(in);
    }
}
