/*
 * Models a submitted score parsed from server JSON and passed between components as a Parcelable.
 * It carries pounds, ounces, inches and girth values, optional boat, team, angler and score type
 * objects, and a list of attached assets. createScore needs id, official_date, official_time,
 * message, status, pounds, ounces and files. formattedOfficialTime turns the official date and
 * time strings into a short display label. The Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Score implements Parcelable {
    public String record_id;
    public String captain;
    public boolean released;
    public int status;
    public String time;
    public String date;
    public String official_date;
    public String official_time;
    public String message;
    public String inches;
    public double pounds;
    public double ounces;
    public double girth;
    public Boat boat;
    public Team team;
    public Angler angler;
    public ScoreType scoreType;
    public ArrayList<ScoreAsset> assets;

    public Score() {}

    public static Score createScore(JSONObject object) throws JSONException {
        Score score = new Score();
        score.record_id = object.getString("id");
        score.official_date = object.getString("official_date");
        score.official_time = object.getString("official_time");
        score.message = object.getString("message");
        // status arrives as a string and is parsed here. A non-numeric value throws
        // NumberFormatException, not JSONException.
        score.status = Integer.parseInt(object.getString("status"));
        score.pounds = object.getDouble("pounds");
        score.ounces = object.getDouble("ounces");
        score.assets = ScoreAsset.createScoreAssets(object.getJSONArray("files"));
        // These checks use has() only, so an explicit JSON null for boat, angler, team or
        // score_type reaches getJSONObject, which throws JSONException.
        if (object.has("boat")) {
            score.boat = Boat.createBoat(object.getJSONObject("boat"));
        }
        if (object.has("angler")) {
            score.angler = Angler.createAngler(object.getJSONObject("angler"));
        }
        if (object.has("team")) {
            score.team = Team.createTeam(object.getJSONObject("team"));
        }
        if (object.has("score_type")) {
            score.scoreType = ScoreType.createScoreType(object.getJSONObject("score_type"));
        }
        // inches is kept as the raw string and is not converted to a number.
        if (object.has("inches")) {
            score.inches = object.getString("inches");
        }
        // girth stays 0.0 when the key is absent or null.
        if (object.has("girth") && !object.isNull("girth")) {
            score.girth = object.getDouble("girth");
        }
        return score;
    }

    public static ArrayList<Score> createScores(JSONArray array) throws JSONException {
        ArrayList<Score> scores = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            scores.add(Score.createScore(array.getJSONObject(i)));
        }
        return scores;
    }

    /**
     * Parses official_time with "h:mm a" and official_date with "yyyy-MM-dd", then returns the
     * pattern "MMM d - h:mm a". Reformatting the time with the same pattern normalizes input such
     * as "03:05 PM" to "3:05 PM". Month names and AM/PM follow the device's default locale.
     * Returns null when either string fails to parse.
     */
    public String formattedOfficialTime() {
        SimpleDateFormat dbTimeFormat = new SimpleDateFormat("h:mm a");
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parsedTime = dbTimeFormat.parse(this.official_time);
            Date parsedDate = dbDateFormat.parse(this.official_date);

            SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
            SimpleDateFormat formatterDate = new SimpleDateFormat("MMM d");
            String time = formatter.format(parsedTime);
            String date = formatterDate.format(parsedDate);
            return String.format("%s - %s", date, time);
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {
        public Score createFromParcel(Parcel in) {
            return new Score(in);
        }

        public Score[] newArray(int size) {
            return new Score[size];
        }
    };

    /**
     * captain, time, date and released are never set by createScore, so a score built from JSON
     * parcels them as null, null, null and false.
     */
    public Score(Parcel in) {
        this.captain = in.readString();
        this.record_id = in.readString();
        this.time = in.readString();
        this.date = in.readString();
        this.official_date = in.readString();
        this.official_time = in.readString();
        this.message = in.readString();
        this.inches = in.readString();
        this.released = in.readInt() != 0;
        this.status = in.readInt();
        this.pounds = in.readDouble();
        this.ounces = in.readDouble();
        this.girth = in.readDouble();
        this.boat = in.readParcelable(Boat.class.getClassLoader());
        this.team = in.readParcelable(Team.class.getClassLoader());
        this.angler = in.readParcelable(Angler.class.getClassLoader());
        this.scoreType = in.readParcelable(ScoreType.class.getClassLoader());
        // A fresh list is always allocated, so assets is non-null after unparceling.
        this.assets = new ArrayList<ScoreAsset>();
        in.readTypedList(this.assets, ScoreAsset.CREATOR);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.captain);
        dest.writeString(this.record_id);
        dest.writeString(this.time);
        dest.writeString(this.date);
        dest.writeString(this.official_date);
        dest.writeString(this.official_time);
        dest.writeString(this.message);
        dest.writeString(this.inches);
        dest.writeInt(this.released ? 1 : 0);
        dest.writeInt(this.status);
        dest.writeDouble(this.pounds);
        dest.writeDouble(this.ounces);
        dest.writeDouble(this.girth);
        dest.writeParcelable(this.boat, flags);
        dest.writeParcelable(this.team, flags);
        dest.writeParcelable(this.angler, flags);
        dest.writeParcelable(this.scoreType, flags);
        dest.writeTypedList(this.assets);
    }
}
