/*
 * Holds one score type's settings: an id, a title, a sort order, flags for showing or requiring
 * length, weight and girth, flags for photo and video upload and whether each is required, a
 * multiple-upload flag, an overall required flag, and an optional list of dates. createScoreType
 * builds one from a JSON object, and createScoreTypes maps a JSON array through it in order. The
 * object also crosses Android components as a Parcelable, where writeToParcel and the Parcel
 * constructor must write and read the same fields in the same sequence.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreType implements Parcelable {

    public String typeId;
    public String title;
    public int sortOrder;
    public boolean showLength;
    public boolean showWeight;
    public boolean uploadPhoto;
    public boolean uploadVideo;
    public boolean lengthRequired;
    public boolean weightRequired;
    public boolean photoRequired;
    public boolean videoRequired;
    public boolean isRequired;
    public boolean showGirth;
    public boolean girthRequired;
    public boolean allowMultipleUploads;
    /**
     * Stays null when the JSON has no "dates" key or its value is null; otherwise it holds only
     * the entries that parsed.
     */
    public List<Date> dates;

    /**
     * Empty constructor used by createScoreType, which then fills the fields through the setters.
     */
    public ScoreType() {

    }

    /**
     * Reads "id", "name" and "sort_order" and then the boolean keys with the strict getters, so if
     * any of those keys is missing or has the wrong type a JSONException is thrown and no object
     * is returned.
     */
    public static ScoreType createScoreType(JSONObject object) throws JSONException {
        ScoreType type = new ScoreType();
        type.setTypeId(object.getString("id"));
        type.setTitle(object.getString("name"));
        type.setSortOrder(object.getInt("sort_order"));

        // "is_length" is the one boolean key allowed to be absent or null; in that case showLength
        // keeps its default of false.
        if (object.has("is_length") && !object.isNull("is_length"))
            type.setShowLength(object.getBoolean("is_length"));
        type.setShowWeight(object.getBoolean("is_weight"));
        type.setUploadPhoto(object.getBoolean("upload_photo"));
        type.setUploadVideo(object.getBoolean("upload_video"));
        type.setLengthRequired(object.getBoolean("length_required"));
        type.setWeightRequired(object.getBoolean("weight_required"));
        type.setGirthRequired(object.getBoolean("require_girth"));
        type.setShowGirth(object.getBoolean("show_girth"));
        type.setPhotoRequired(object.getBoolean("photo_required"));
        type.setVideoRequired(object.getBoolean("video_required"));
        type.setAllowMultipleUploads(object.getBoolean("allow_multiple_uploads"));
        type.setRequired(object.getBoolean("is_required"));

        if (object.has("dates") && !object.isNull("dates")) {
            JSONArray datesArray = object.getJSONArray("dates");
            ArrayList<Date> dates = new ArrayList<>();
            Date date;
            // Each entry must be a four-digit year, a month and a day joined by hyphens, and it
            // becomes midnight of that day in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            for (int i = 0; i < datesArray.length(); i++) {
                try {
                    date = format.parse(datesArray.getString(i));
                    dates.add(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            type.setDates(dates);
        }


        return type;
    }

    /**
     * Builds one ScoreType per element, in array order; a JSONException from any element aborts
     * the whole call, and an empty array gives an empty list.
     */
    public static ArrayList<ScoreType> createScoreTypes(JSONArray jsonArray)
            throws JSONException {
        ArrayList<ScoreType> scoreTypes = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            scoreTypes.add(createScoreType(jsonArray.getJSONObject(i)));
        }

        return scoreTypes;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * The string form is the title alone, which is null if no title was set.
     */
    @Override
    public String toString() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setShowLength(boolean showLength) {
        this.showLength = showLength;
    }

    public void setShowWeight(boolean showWeight) {
        this.showWeight = showWeight;
    }

    public void setUploadPhoto(boolean uploadPhoto) {
        this.uploadPhoto = uploadPhoto;
    }

    public void setUploadVideo(boolean uploadVideo) {
        this.uploadVideo = uploadVideo;
    }

    public void setLengthRequired(boolean lengthRequired) {
        this.lengthRequired = lengthRequired;
    }

    public void setWeightRequired(boolean weightRequired) {
        this.weightRequired = weightRequired;
    }

    public void setPhotoRequired(boolean photoRequired) {
        this.photoRequired = photoRequired;
    }

    public void setVideoRequired(boolean videoRequired) {
        this.videoRequired = videoRequired;
    }

    /**
     * Stores the flag that createScoreType reads from "is_required".
     */
    public void setRequired(boolean required) {
        isRequired = required;
    }

    /**
     * Returns 0 because no special objects such as file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setShowGirth(boolean show) { this.showGirth = show; }

    public void setGirthRequired(boolean required) { this.girthRequired = required; }

    public void setAllowMultipleUploads(boolean allow) { this.allowMultipleUploads = allow; }

    public void setDates(List<Date> dates) { this.dates = dates; }

    /**
     * Booleans are written as the ints 1 or 0, with the dates list last. The Parcel constructor
     * reads this exact sequence, so adding a field means changing both methods at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeId);
        dest.writeString(title);
        dest.writeInt(sortOrder);
        dest.writeInt(showLength ? 1 : 0);
        dest.writeInt(showWeight ? 1 : 0);
        dest.writeInt(uploadPhoto ? 1 : 0);
        dest.writeInt(uploadVideo ? 1 : 0);
        dest.writeInt(lengthRequired ? 1 : 0);
        dest.writeInt(weightRequired ? 1 : 0);
        dest.writeInt(photoRequired ? 1 : 0);
        dest.writeInt(videoRequired ? 1 : 0);
        dest.writeInt(isRequired ? 1 : 0);
        dest.writeInt(showGirth ? 1 : 0);
        dest.writeInt(girthRequired ? 1 : 0);
        dest.writeInt(allowMultipleUploads ? 1 : 0);
        dest.writeList(dates);
    }

    public static final Parcelable.Creator<ScoreType> CREATOR
            = new Parcelable.Creator<ScoreType>() {
        public ScoreType createFromParcel(Parcel in) {
            return new ScoreType(in);
        }

        public ScoreType[] newArray(int size) {
            return new ScoreType[size];
        }
    };

    /**
     * Restores the fields in writeToParcel's order, and any nonzero int reads back as true.
     */
    public ScoreType(Parcel in) {
        this.typeId = in.readString();
        this.title = in.readString();
        this.sortOrder = in.readInt();
        this.showLength = in.readInt() != 0;
        this.showWeight = in.readInt() != 0;
        this.uploadPhoto = in.readInt() != 0;
        this.uploadVideo = in.readInt() != 0;
        this.lengthRequired = in.readInt() != 0;
        this.weightRequired = in.readInt() != 0;
        this.photoRequired = in.readInt() != 0;
        this.videoRequired = in.readInt() != 0;
        this.isRequired = in.readInt() != 0;
        this.showGirth = in.readInt() != 0;
        this.girthRequired = in.readInt() != 0;
        this.allowMultipleUploads = in.readInt() != 0;
        // A fresh list is created first because readList adds items into the list it is given.
        this.dates = new ArrayList<>();
        in.readList(this.dates, null);
    }
}
