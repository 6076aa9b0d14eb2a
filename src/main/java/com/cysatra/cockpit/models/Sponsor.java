/*
 * Parses sponsor banners from JSON and carries them through a Parcel. createSponsors parses each
 * array element with createSponsor, which requires web_url and retina_url. category stays the
 * empty string unless the JSON has a non-null one. The Parcel constructor reads the three strings
 * in the order writeToParcel writes them.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner sponsor of the tournament. Parcelable only because Tournament parcels its sponsors.
 */
public class Sponsor implements Parcelable {
    public String webURL;
    public String retinaURL;
    /**
     * The empty-string default means a sponsor built from JSON never has a null category.
     */
    public String category = "";

    public Sponsor() {}

    public static Sponsor createSponsor(JSONObject object) throws JSONException {
        Sponsor sponsor = new Sponsor();
        sponsor.webURL = object.getString("web_url");
        sponsor.retinaURL = object.getString("retina_url");
        if (object.has("category") && !object.isNull("category")) {
            sponsor.category = object.getString("category");
        }
        return sponsor;
    }

    public static ArrayList<Sponsor> createSponsors(JSONArray array) throws JSONException {
        ArrayList<Sponsor> sponsors = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // One bad sponsor throws, and no list is returned.
            sponsors.add(Sponsor.createSponsor(array.getJSONObject(i)));
        }
        return sponsors;
    }

    public static final Parcelable.Creator<Sponsor> CREATOR = new Parcelable.Creator<Sponsor>() {
        public Sponsor createFromParcel(Parcel in) {
            return new Sponsor(in);
        }

        public Sponsor[] newArray(int size) {
            return new Sponsor[size];
        }
    };

    public Sponsor(Parcel in) {
        this.webURL = in.readString();
        this.retinaURL = in.readString();
        // category comes back exactly as written, so the empty-string default survives a round
        // trip.
        this.category = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.webURL);
        dest.writeString(this.retinaURL);
        dest.writeString(this.category);
    }
}
