package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A crew member of a boat; the concrete kinds are Captain and Mate. Each subclass has its own
 * CREATOR so that it comes back from a parcel as the same class.
 */
public class CrewMember implements Parcelable {
    public String crewMemberID;
    public String name;

    public CrewMember() {}

    /**
     * id and name are required.
     */
    void parse(JSONObject object) throws JSONException {
        // getString throws on a missing key and turns a non-string value into text; for example,
        // an id of 42 becomes "42".
        this.crewMemberID = object.getString("id");
        this.name = object.getString("name");
    }

    public static final Parcelable.Creator<CrewMember> CREATOR = new Parcelable.Creator<CrewMember>() {
        public CrewMember createFromParcel(Parcel in) {
            return new CrewMember(in);
        }

        public CrewMember[] newArray(int size) {
            return new CrewMember[size];
        }
    };

    public CrewMember(Parcel in) {
        // The read order must match writeToParcel: id first, then name.
        this.crewMemberID = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this in step with the Parcel constructor; a new field must be written and read in
        // the same position.
        dest.writeString(this.crewMemberID);
        dest.writeString(this.name);
    }
}
