/*
 * Parses activity feed entries from JSON. Only "updated_at" is required; any of score, trip,
 * message and files may be absent or null, and an absent one leaves its field at the default. A
 * JSONException from any entry aborts createFeedItems for the whole array.
 */
package com.cysatra.cockpit.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the activity feed: a score, a trip or a message (text with its files).
 */
public class FeedItem {
    public String updatedAt;
    public Score score;
    public Trip trip;
    public String message;
    /**
     * Starts as an empty list and is replaced only when "files" is present and not null, so an
     * item with no files still has an empty list.
     */
    public ArrayList<MessageAsset> messageAssets = new ArrayList<>();

    public static FeedItem createFeedItem(JSONObject object) throws JSONException {
        FeedItem item = new FeedItem();
        // Required: an entry without "updated_at" throws, and the whole feed array fails to parse.
        item.updatedAt = object.getString("updated_at");
        // The fields are checked one by one, so a single entry can carry, for example, both a
        // message and a score.
        if (object.has("score") && !object.isNull("score")) {
            item.score = Score.createScore(object.getJSONObject("score"));
        }
        if (object.has("trip") && !object.isNull("trip")) {
            item.trip = Trip.createTrip(object.getJSONObject("trip"));
        }
        if (object.has("message") && !object.isNull("message")) {
            item.message = object.getString("message");
        }
        if (object.has("files") && !object.isNull("files")) {
            item.messageAssets = MessageAsset.createMessageAssets(object.getJSONArray("files"));
        }
        return item;
    }

    public static ArrayList<FeedItem> createFeedItems(JSONArray array) throws JSONException {
        ArrayList<FeedItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(FeedItem.createFeedItem(array.getJSONObject(i)));
        }
        return items;
    }

    public Score getScore() {
        return score;
    }

    public Trip getTrip() {
        return trip;
    }

    /**
     * "yyyy-MM-dd'T'HH:mm:ss".
     */
    public String getUpdatedAt() {
        return updatedAt;
    }
}
