/*
 * Holds one user's details parsed from a server JSON object and lets them travel between Android
 * components as a Parcelable. createUser fills the fields from JSON, while the Parcel constructor
 * reads them back in the same order that writeToParcel writes them. isAdmin only ever travels
 * through the parcel, where it is written as an int.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user (me.json) or an angler's user. isAdmin is not in the JSON; the account
 * dashboard sets it.
 */
public class User implements Parcelable {
    public String userId;
    public String firstName;
    public String lastName;
    public String avatar;
    public boolean isAdmin;

    public User() {}

    /**
     * id, first_name and last_name are required; avatar is optional.
     */
    public static User createUser(JSONObject object) throws JSONException {
        User user = new User();
        // getString throws JSONException when a key is missing, so an object without id,
        // first_name or last_name fails the whole parse and no User is returned.
        user.userId = object.getString("id");
        user.firstName = object.getString("first_name");
        user.lastName = object.getString("last_name");
        // Checking isNull as well as has keeps avatar null both when the key is absent and when it
        // holds an explicit JSON null.
        if (object.has("avatar") && !object.isNull("avatar")) {
            user.avatar = object.getString("avatar");
        }
        return user;
    }

    public String fullName() {
        // A null part prints as the word null, so a user with only a first name "Ann" gives "Ann
        // null".
        return String.format("%s %s", firstName, lastName);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Reads must follow writeToParcel's order exactly (id, first, last, avatar, admin flag);
     * swapping two lines would put values into the wrong fields.
     */
    public User(Parcel in) {
        this.userId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.avatar = in.readString();
        // The flag is stored as an int, so any non-zero value reads back as true.
        this.isAdmin = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.avatar);
        dest.writeInt(this.isAdmin ? 1 : 0);
    }
}
