/*
 * Models an angler parsed from server JSON and handed between Android components as a Parcelable.
 * createAngler needs name, first_name, last_name and id, and copies the other fields only when
 * they are present and not null. Nested user, team and boat objects go to those classes' own
 * factories. createAnglers builds a list from an array and skips entries that fail. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. isSelected is not parceled and comes back false on the receiving side.
 */
package com.cysatra.cockpit.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Angler implements Parcelable {
    public String anglerID;
    public String firstName;
    public String lastName;
    public String gender;
    public String name;
    public String originalAvatar;
    public String email;
    public String phone;
    public int age;
    public Boat boat;
    public Team team;
    public User user;
    public Boolean isSelected = false;

    public Angler() {}

    public Boat getBoat() {
        return boat;
    }

    public void setBoat(Boat boat) {
        this.boat = boat;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnglerID() {
        return anglerID;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAnglerID(String anglerID) {
        this.anglerID = anglerID;
    }

    public static Angler createAngler(JSONObject object) throws JSONException {
        Angler angler = new Angler();
        // getString throws JSONException if any of these four keys is absent, which aborts the
        // whole angler.
        angler.setName(object.getString("name"));
        angler.setFirstName(object.getString("first_name"));
        angler.setLastName(object.getString("last_name"));
        angler.setAnglerID(object.getString("id"));
        // has() is still true for a key whose value is an explicit JSON null, so each optional key
        // is also checked with isNull before it is read.
        if (object.has("gender") && !object.isNull("gender")) {
            angler.setGender(object.getString("gender"));
        }

        if (object.has("email") && !object.isNull("email")) {
            angler.email = object.getString("email");
        }

        if (object.has("phone") && !object.isNull("phone")) {
            angler.phone = object.getString("phone");
        }

        if (object.has("age") && !object.isNull("age")) {
            // age stays 0 when the key is absent or null, so 0 cannot be told apart from an
            // unknown age.
            angler.age = object.getInt("age");
        }

        if (object.has("user") && !object.isNull("user")) {
            angler.user = User.createUser(object.getJSONObject("user"));
        }

        if (object.has("team") && !object.isNull("team")) {
            angler.team = Team.createTeam(object.getJSONObject("team"));
        }

        if (object.has("boat") && !object.isNull("boat")) {
            angler.boat = Boat.createBoat(object.getJSONObject("boat"));
        }

        // Only the avatar's original URL is kept. An avatar object without a usable original
        // leaves originalAvatar null.
        if (object.has("avatar") && !object.isNull("avatar")) {
            JSONObject avatarObject = object.getJSONObject("avatar");
            if (avatarObject.has("original") && !avatarObject.isNull("original")) {
                angler.originalAvatar = avatarObject.getString("original");
            }

        }

        return angler;
    }

    /**
     * For example, anglerID "42" gives "angler_42". A null ID gives "angler_null" through string
     * concatenation.
     */
    public String channelName() {
        return "angler_" + this.anglerID;
    }

    /**
     * Any URL that contains the substring "missing" counts as no avatar, even though getAvatarUri
     * would still parse and return it.
     */
    public Boolean hasAvatar() {
        return this.originalAvatar != null && !this.originalAvatar.contains("missing");
    }

    /**
     * The team name wins over the boat name. With neither set, the result is the empty string, not
     * null.
     */
    public String subtitle() {
        if (this.getTeam() != null) {
            return this.getTeam().getName();
        } else if (this.getBoat() != null) {
            return this.getBoat().getName();
        }
        return "";
    }

    public Uri getAvatarUri() {
        if (this.originalAvatar != null) {
            return Uri.parse(this.originalAvatar);
        }
        return null;
    }

    /**
     * A malformed element is printed and skipped, so the list can be shorter than the array and
     * this method never throws JSONException.
     */
    public static ArrayList<Angler> createAnglers(JSONArray array) {
        ArrayList<Angler> anglers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                anglers.add(Angler.createAngler(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return anglers;
    }

    /**
     * For example, last name "Smith" and first name "Ann" give "Smith, Ann". Without a first name,
     * only the last name is returned, and that can itself be null.
     */
    public String getReversedName() {
        String myName = this.getLastName();
        if (this.firstName != null) {
            myName = String.format("%s, %s", this.getLastName(), this.firstName);
        }
        return myName;
    }

    public static final Parcelable.Creator<Angler> CREATOR = new Parcelable.Creator<Angler>() {
        public Angler createFromParcel(Parcel in) {
            return new Angler(in);
        }

        public Angler[] newArray(int size) {
            return new Angler[size];
        }
    };

    /**
     * A null boat, team or user written by writeParcelable reads back as null. Each nested object
     * is read with its own class's loader.
     */
    public Angler(Parcel in) {
        this.anglerID = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.gender = in.readString();
        this.name = in.readString();
        this.originalAvatar = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.age = in.readInt();
        this.boat = in.readParcelable(Boat.class.getClassLoader());
        this.team = in.readParcelable(Team.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Returns name, which is null for an Angler that was built empty and never named.
        return this.getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.anglerID);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.gender);
        dest.writeString(this.name);
        dest.writeString(this.originalAvatar);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeInt(this.age);
        dest.writeParcelable(this.boat, flags);
        dest.writeParcelable(this.team, flags);
        dest.writeParcelable(this.user, flags);
    }
}
