/*
 * Parses gallery photos from a JSON array, one Photo per object in array order; original is
 * required, and thumbnail stays null when it is missing or JSON null.
 */
package com.cysatra.cockpit.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tournament gallery photo: the thumbnail fills a grid cell, the original shows full screen.
 */
public class Photo {
    public String originalUrl;
    public String thumbnailUrl;

    public static Photo createPhoto(JSONObject object) throws JSONException {
        Photo photo = new Photo();
        photo.originalUrl = object.getString("original");
        if (object.has("thumbnail") && !object.isNull("thumbnail")) {
            photo.thumbnailUrl = object.getString("thumbnail");
        }
        return photo;
    }

    public static ArrayList<Photo> createPhotos(JSONArray array) throws JSONException {
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // An element that is not an object, or one without original, throws, and no list is
            // returned.
            photos.add(Photo.createPhoto(array.getJSONObject(i)));
        }
        return photos;
    }
}
