/*
 * Holds one trip: ids, start and end dates and media references stored as raw strings, a status,
 * points, a message, and nested anglers, scores and a boat. createTrip builds it from a JSON
 * object and passes the nested parts to Angler.createAnglers, Score.createScores and
 * Boat.createBoat, while createTrips maps a JSON array through it. The status predicates compare
 * the status text case-insensitively. writeToParcel and the Parcel constructor share one field
 * order, with the boat and both lists written after the strings and points.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trip implements Parcelable {
    public String tripId;
    public String startDate;
    public String endDate;
    public String status;
    /**
     * Stays 0 when the JSON has no "points" key or its value is null.
     */
    public int points = 0;
    public String tripNumber;
    public String startVideo;
    public String startVideoCoverUrl;
    public String endVideo;
    public String endVideoCoverUrl;
    public String startPhoto;
    public String endPhoto;
    public String message;
    /**
     * After createTrip, anglers and scores are null when their keys are absent or null.
     */
    public ArrayList<Angler> anglers;
    public ArrayList<Score> scores;
    public Boat boat;

    public Trip() {
    }

    /**
     * Reads in writeToParcel's order, which differs from the declaration order (message comes
     * before startPhoto, and points comes after all the strings), so both methods must change
     * together.
     */
    public Trip(Parcel in) {
        this.tripId = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.status = in.readString();
        this.tripNumber = in.readString();
        this.startVideo = in.readString();
        this.startVideoCoverUrl = in.readString();
        this.endVideo = in.readString();
        this.endVideoCoverUrl = in.readString();
        this.message = in.readString();
        this.startPhoto = in.readString();
        this.endPhoto = in.readString();
        this.points = in.readInt();
        // Reads the boat with Boat's class loader so the Parcel can rebuild that type; the result
        // is null when a null boat was written.
        this.boat = in.readParcelable(Boat.class.getClassLoader());
        this.anglers = new ArrayList<>();
        // readTypedList fills the list it is given, which is why a fresh list is created just
        // before each call.
        in.readTypedList(this.anglers, Angler.CREATOR);
        this.scores = new ArrayList<>();
        in.readTypedList(this.scores, Score.CREATOR);
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public String getStartVideo() {
        return startVideo;
    }

    public void setStartVideo(String startVideo) {
        this.startVideo = startVideo;
    }

    public String getEndVideo() {
        return endVideo;
    }

    public void setEndVideo(String endVideo) {
        this.endVideo = endVideo;
    }

    public ArrayList<Angler> getAnglers() {
        return anglers;
    }

    public void setAnglers(ArrayList<Angler> anglers) {
        this.anglers = anglers;
    }

    public ArrayList<Score> getScores() {
        return scores;
    }

    public void setScores(ArrayList<Score> scores) {
        this.scores = scores;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boat getBoat() {
        return boat;
    }

    public void setBoat(Boat boat) {
        this.boat = boat;
    }

    public String getStartVideoCoverUrl() {
        return startVideoCoverUrl;
    }

    public void setStartVideoCoverUrl(String startVideoCoverUrl) {
        this.startVideoCoverUrl = startVideoCoverUrl;
    }

    public String getEndVideoCoverUrl() {
        return endVideoCoverUrl;
    }

    public void setEndVideoCoverUrl(String endVideoCoverUrl) {
        this.endVideoCoverUrl = endVideoCoverUrl;
    }

    /**
     * "id", "trip_number", "start_date", "start_video", "end_video", "status", "start_video_cover"
     * and "end_video_cover" are required, and a missing one throws a JSONException. The other keys
     * are optional and leave their fields at null or 0.
     */
    public static Trip createTrip(JSONObject object) throws JSONException {
        Trip trip = new Trip();
        trip.setTripId(object.getString("id"));
        trip.setTripNumber(object.getString("trip_number"));
        trip.setStartDate(object.getString("start_date"));
        if (object.has("end_date") && !object.isNull("end_date"))
            trip.setEndDate(object.getString("end_date"));
        trip.setStartVideo(object.getString("start_video"));
        trip.setEndVideo(object.getString("end_video"));
        trip.setStatus(object.getString("status"));
        if (object.has("message") && !object.isNull("message"))
            trip.setMessage(object.getString("message"));
        if (object.has("points") && !object.isNull("points"))
            trip.points = object.getInt("points");
        if (object.has("start_photo") && !object.isNull("start_photo"))
            trip.startPhoto = object.getString("start_photo");
        if (object.has("end_photo") && !object.isNull("end_photo"))
            trip.endPhoto = object.getString("end_photo");
        trip.setStartVideoCoverUrl(object.getString("start_video_cover"));
        trip.setEndVideoCoverUrl(object.getString("end_video_cover"));

        // Any JSONException from the nested builders propagates and aborts the whole trip.
        if (object.has("anglers") && !object.isNull("anglers"))
            trip.setAnglers(Angler.createAnglers(object.getJSONArray("anglers")));

        if (object.has("scores") && !object.isNull("scores"))
            trip.setScores(Score.createScores(object.getJSONArray("scores")));

        if (object.has("boat") && !object.isNull("boat"))
            trip.setBoat(Boat.createBoat(object.getJSONObject("boat")));

        return trip;
    }

    /**
     * Builds one Trip per element, in array order; a single malformed element aborts the whole
     * list.
     */
    public static ArrayList<Trip> createTrips(JSONArray jsonArray) throws JSONException {
        ArrayList<Trip> trips = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            trips.add(createTrip(jsonArray.getJSONObject(i)));
        }

        return trips;
    }

    /**
     * The four predicates match the status case-insensitively, so "Started" and "STARTED" both
     * count. They need a non-null status, which createTrip always sets because it reads "status"
     * with getString.
     */
    public boolean isStarted() {
        return status.equalsIgnoreCase("started");
    }

    public boolean isActive() {
        return status.equalsIgnoreCase("active");
    }

    public boolean isEnded() {
        return status.equalsIgnoreCase("ended");
    }

    public boolean isCompleted() {
        return status.equalsIgnoreCase("completed");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tripId);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(status);
        dest.writeString(tripNumber);
        dest.writeString(startVideo);
        dest.writeString(startVideoCoverUrl);
        dest.writeString(endVideo);
        dest.writeString(endVideoCoverUrl);
        dest.writeString(message);
        dest.writeString(startPhoto);
        dest.writeString(endPhoto);
        dest.writeInt(points);
        // writeParcelable stores the boat's class name along with its data, and the constructor's
        // readParcelable relies on that to rebuild it.
        dest.writeParcelable(boat, flags);
        // The typed lists are written last, in the same angler-then-score order that the
        // constructor reads them with each type's CREATOR.
        dest.writeTypedList(anglers);
        dest.writeTypedList(scores);
    }

    public static final Parcelable.Creator<Trip> CREATOR
            = new Parcelable.Creator<Trip>() {
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        public Trip[] newArray(int size) {

            return new Trip[size];
        }
    };
}
