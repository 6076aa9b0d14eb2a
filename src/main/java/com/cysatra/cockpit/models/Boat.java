/*
 * Models a boat parsed from server JSON and carried as a Parcelable. createBoat needs id, name,
 * make and loa, and reads the remaining fields only when they are present and not null. A boat can
 * hold anglers built by Angler.createAnglers, so parceling a Boat also parcels its anglers, and an
 * angler's own boat, through writeTypedList. arrayFromObjects converts a JSON array and, unlike
 * Angler.createAnglers, fails as a whole on the first bad element. The read order in the Parcel
 * constructor must stay identical to the write order in writeToParcel.
 */
package com.cysatra.cockpit.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Boat implements Parcelable {
    public String name;
    public String owner;
    public String boatID;
    public String make;
    public String length;
    public String avatar;
    public String subtitle;
    public String city;
    public String state;
    public String country;
    public String year;
    /**
     * Stays 0.0 when hours_remaining is absent or null.
     */
    public double hoursLeft;
    public ArrayList<Angler> anglers;

    public Boat() {}

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getName() {
        return name;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String boatID() {
        return boatID;
    }

    public void setBoatID(String boatID) {
        this.boatID = boatID;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns null rather than an empty Uri when no retina value was parsed.
     */
    public Uri getAvatarUri() {
        if (this.avatar != null) {
            return Uri.parse(this.avatar);
        }
        return null;
    }

    public static Boat createBoat(JSONObject object) throws JSONException {
        Boat boat = new Boat();
        boat.setBoatID(object.getString("id"));
        boat.setName(object.getString("name"));
        boat.setMake(object.getString("make"));
        // The loa value is stored in length as text and is not parsed as a number.
        boat.setLength(object.getString("loa"));

        if (object.has("owner_name") && !object.isNull("owner_name")) {
            boat.owner = object.getString("owner_name");
        }

        if (object.has("hours_remaining") && !object.isNull("hours_remaining")) {
            boat.hoursLeft = object.getDouble("hours_remaining");
        }

        if (object.has("year") && !object.isNull("year")) {
            boat.year = object.getString("year");
        }

        if (object.has("port_city") && !object.isNull("port_city")) {
            boat.city = object.getString("port_city");
        }

        if (object.has("port_state") && !object.isNull("port_state")) {
            boat.state = object.getString("port_state");
        }

        if (object.has("port_country") && !object.isNull("port_country")) {
            boat.country = object.getString("port_country");
        }

        // The retina key is the only source for avatar; no other image key is read.
        if (object.has("retina") && !object.isNull("retina")) {
            boat.setAvatar(object.getString("retina"));
        }

        if (object.has("subtitle") && !object.isNull("subtitle")) {
            boat.setSubtitle(object.getString("subtitle"));
        }

        // anglers stays null when this key is absent. Malformed entries inside it are dropped by
        // createAnglers instead of failing the boat.
        if (object.has("anglers") && !object.isNull("anglers")) {
            JSONArray anglers = object.getJSONArray("anglers");
            boat.anglers = Angler.createAnglers(anglers);
        }

        return boat;
    }

    /**
     * An exception from any element propagates, and the boats already parsed are discarded.
     */
    public static ArrayList<Boat> arrayFromObjects(JSONArray jsonObjects) throws JSONException {
        ArrayList<Boat> boats = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            boats.add(Boat.createBoat(jsonObjects.getJSONObject(i)));
        }
        return boats;
    }

    /**
     * For example, boatID "7" gives "boat_7".
     */
    public String channelName() {
        return "boat_" + this.boatID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.owner);
        dest.writeString(this.boatID);
        dest.writeString(this.make);
        dest.writeString(this.length);
        dest.writeString(this.avatar);
        dest.writeString(this.subtitle);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.country);
        dest.writeString(this.year);
        dest.writeDouble(this.hoursLeft);
        dest.writeTypedList(this.anglers);
    }

    public static final Parcelable.Creator<Boat> CREATOR = new Parcelable.Creator<Boat>() {
        public Boat createFromParcel(Parcel in) {
            return new Boat(in);
        }

        public Boat[] newArray(int size) {
            return new Boat[size];
        }
    };

    public Boat(Parcel in) {
        this.name = in.readString();
        this.owner = in.readString();
        this.boatID = in.readString();
        this.make = in.readString();
        this.length = in.readString();
        this.avatar = in.readString();
        this.subtitle = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.country = in.readString();
        this.year = in.readString();
        this.hoursLeft = in.readDouble();
        // A fresh list is always allocated before readTypedList, so an unparceled Boat has a
        // non-null anglers list even if the sender's list was null.
        this.anglers = new ArrayList<Angler>();
        in.readTypedList(this.anglers, Angler.CREATOR);
    }
}
