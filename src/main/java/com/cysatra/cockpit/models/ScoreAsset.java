/*
 * Parses score files from JSON into ScoreAsset values and lets them travel in a Parcel.
 * createScoreAssets maps each array element through createScoreAsset, which needs original and
 * defaults is_video to false and videoThumbnail to null. writeToParcel and the Parcel constructor
 * handle the three fields in the same order.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo or video attached to a score (score JSON "files"). For a video, originalUrl is the
 * video itself and videoThumbnail its image.
 */
public class ScoreAsset implements Parcelable {
    public String originalUrl;
    public boolean isVideo;
    public String videoThumbnail;

    public ScoreAsset() {}

    public static ScoreAsset createScoreAsset(JSONObject object) throws JSONException {
        ScoreAsset asset = new ScoreAsset();
        asset.originalUrl = object.getString("original");
        asset.isVideo = object.optBoolean("is_video");
        if (object.has("video_thumbnail") && !object.isNull("video_thumbnail")) {
            asset.videoThumbnail = object.getString("video_thumbnail");
        }
        return asset;
    }

    public static ArrayList<ScoreAsset> createScoreAssets(JSONArray array) throws JSONException {
        ArrayList<ScoreAsset> assets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            assets.add(ScoreAsset.createScoreAsset(array.getJSONObject(i)));
        }
        return assets;
    }

    public static final Parcelable.Creator<ScoreAsset> CREATOR = new Parcelable.Creator<ScoreAsset>() {
        public ScoreAsset createFromParcel(Parcel in) {
            return new ScoreAsset(in);
        }

        public ScoreAsset[] newArray(int size) {
            return new ScoreAsset[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: URL, video flag, thumbnail. Changing one side
     * without the other shifts every later value.
     */
    public ScoreAsset(Parcel in) {
        this.originalUrl = in.readString();
        // The flag travels as an int, 1 for true and 0 for false, so any nonzero value reads back
        // as true.
        this.isVideo = in.readInt() != 0;
        this.videoThumbnail = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.originalUrl);
        dest.writeInt(this.isVideo ? 1 : 0);
        dest.writeString(this.videoThumbnail);
    }
}
