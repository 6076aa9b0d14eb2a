/*
 * Turns a feed item's files array into MessageAsset values, one per JSON object and in array
 * order; original is required, while is_video and video_thumbnail are optional.
 */
package com.cysatra.cockpit.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo or video attached to a feed message (feed item "files"), shaped like ScoreAsset.
 */
public class MessageAsset {
    public String originalUrl;
    public boolean isVideo;
    public String videoThumbnail;

    public static MessageAsset createMessageAsset(JSONObject object) throws JSONException {
        MessageAsset asset = new MessageAsset();
        asset.originalUrl = object.getString("original");
        // optBoolean yields false when is_video is absent or not a boolean, so an asset counts as
        // a photo by default.
        asset.isVideo = object.optBoolean("is_video");
        if (object.has("video_thumbnail") && !object.isNull("video_thumbnail")) {
            asset.videoThumbnail = object.getString("video_thumbnail");
        }
        return asset;
    }

    public static ArrayList<MessageAsset> createMessageAssets(JSONArray array) throws JSONException {
        ArrayList<MessageAsset> assets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // One bad element throws, and the partly built list is dropped.
            assets.add(MessageAsset.createMessageAsset(array.getJSONObject(i)));
        }
        return assets;
    }
}
