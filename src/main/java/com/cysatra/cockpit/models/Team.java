/*
 * Holds a team's id, its name, and an optional identifier, subtitle and two avatar strings.
 * createTeam fills it from a JSON object, and the helper methods derive an avatar check, an avatar
 * Uri and a channel name from the stored fields. writeToParcel and the Parcel constructor copy the
 * six strings in one shared order so the object can pass between Android components.
 */
package com.cysatra.cockpit.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Team implements Parcelable {
    public String teamID;
    public String name;
    public String identifier;
    public String subtitle;
    public String retinaAvatar;
    public String originalAvatar;

    public Team() {
    }

    /**
     * Reads the six strings in the order writeToParcel writes them; changing only one of the two
     * orders would swap values between fields.
     */
    public Team(Parcel in) {
        this.teamID = in.readString();
        this.name = in.readString();
        this.identifier = in.readString();
        this.subtitle = in.readString();
        this.retinaAvatar = in.readString();
        this.originalAvatar = in.readString();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTeamID() {
        return teamID;
    }

    public void setTeamID(String teamID) {
        this.teamID = teamID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getRetinaAvatar() {
        return retinaAvatar;
    }

    public void setRetinaAvatar(String retinaAvatar) {
        this.retinaAvatar = retinaAvatar;
    }

    public String getOriginalAvatar() {
        return originalAvatar;
    }

    public void setOriginalAvatar(String originalAvatar) {
        this.originalAvatar = originalAvatar;
    }

    /**
     * "id" and "name" must be present or a JSONException is thrown; the other four keys are
     * optional and leave their fields null when absent or JSON null.
     */
    public static Team createTeam(JSONObject object) throws JSONException {
        Team team = new Team();
        team.setTeamID(object.getString("id"));
        team.setName(object.getString("name"));
        if (object.has("identifier") && !object.isNull("identifier"))
            team.setIdentifier(object.getString("identifier"));
        if (object.has("retina") && !object.isNull("retina"))
            team.setRetinaAvatar(object.getString("retina"));
        if (object.has("original") && !object.isNull("original"))
            team.setOriginalAvatar(object.getString("original"));
        if (object.has("subtitle") && !object.isNull("subtitle"))
            team.setSubtitle(object.getString("subtitle"));

        return team;
    }

    /**
     * True only when originalAvatar is set and does not contain "missing" anywhere, so a path
     * ending in "missing.png" gives false; retinaAvatar is not checked.
     */
    public Boolean hasAvatar() {
        return (originalAvatar != null && !originalAvatar.contains("missing"));
    }

    /**
     * Prefixes the id, so id "42" gives "team_42"; a null id gives "team_null" through string
     * concatenation.
     */
    public String channelName() {
        return "team_" + teamID;
    }

    /**
     * Parses originalAvatar without checking hasAvatar, so a value containing "missing" still
     * gives a Uri; the result is null only when the field is null.
     */
    public Uri getAvatarUri() {
        if (originalAvatar != null)
            return Uri.parse(originalAvatar);

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(teamID);
        dest.writeString(name);
        dest.writeString(identifier);
        dest.writeString(subtitle);
        dest.writeString(retinaAvatar);
        dest.writeString(originalAvatar);
    }

    public static final Parcelable.Creator<Team> CREATOR
            = new Parcelable.Creator<Team>() {
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        public Team[] newArray(int size) {

            return new Team[size];
        }
    };
}
