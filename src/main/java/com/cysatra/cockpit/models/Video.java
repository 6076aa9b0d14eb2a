/*
 * Turns the server's video JSON into Video values, either one object at a time or a whole array in
 * order. Only video_url is required; title and thumbnail stay null when they are absent or set to
 * JSON null.
 */
package com.cysatra.cockpit.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video {
    public String videoURL;
    public String title;
    public String thumbnail;

    /**
     * video_url is required; title and thumbnail are optional.
     */
    public static Video createVideo(JSONObject object) throws JSONException {
        Video video = new Video();
        // A missing video_url throws JSONException here, and that aborts createVideos for the
        // whole array.
        video.videoURL = object.getString("video_url");
        if (object.has("title") && !object.isNull("title")) {
            video.title = object.getString("title");
        }
        if (object.has("thumbnail") && !object.isNull("thumbnail")) {
            video.thumbnail = object.getString("thumbnail");
        }
        return video;
    }

    /**
     * Keeps the array's order, and an empty array gives an empty list; one bad element throws, so
     * no partial list is returned.
     */
    public static ArrayList<Video> createVideos(JSONArray array) throws JSONException {
        ArrayList<Video> videos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            videos.add(Video.createVideo(array.getJSONObject(i)));
        }
        return videos;
    }
}
