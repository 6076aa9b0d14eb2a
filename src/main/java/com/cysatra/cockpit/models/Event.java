/*
 * Models an event parsed from server JSON and passed between components as a Parcelable.
 * createEvent needs id, title, subtitle and date, and reads category, start_time and end_time only
 * when they are not JSON null. createEvents converts an array. The Parcel constructor mirrors
 * writeToParcel field for field, with the two Boolean flags sent as ints.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable {
    public String eventId;
    public String category;
    public String subtitle;
    public String title;
    public String date;
    public String startTime;
    public String endTime;
    public Boolean isFishing;
    public Boolean sendsPush;

    public Event() {}

    public static Event createEvent(JSONObject jsonObject) throws JSONException {
        Event event = new Event();
        event.eventId = jsonObject.getString("id");
        // isNull is also true for a key that is missing, so this single check covers both the
        // absent case and the null case.
        if (!jsonObject.isNull("category")) {
            event.category = jsonObject.getString("category");
        }
        event.title = jsonObject.getString("title");
        event.subtitle = jsonObject.getString("subtitle");
        event.date = jsonObject.getString("date");
        if (!jsonObject.isNull("start_time")) {
            event.startTime = jsonObject.getString("start_time");
        }
        if (!jsonObject.isNull("end_time")) {
            event.endTime = jsonObject.getString("end_time");
        }
        return event;
    }

    /**
     * Stops at the first element that fails and throws, so the events parsed before it are lost.
     */
    public static ArrayList<Event> createEvents(JSONArray array) throws JSONException {
        ArrayList<Event> events = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            events.add(Event.createEvent(array.getJSONObject(i)));
        }
        return events;
    }

    public Event(Parcel in) {
        this.eventId = in.readString();
        this.category = in.readString();
        this.subtitle = in.readString();
        this.title = in.readString();
        this.date = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        // Any nonzero int reads back as true. After unparceling, both flags are non-null Booleans,
        // even though they were null before writing.
        this.isFishing = in.readInt() != 0;
        this.sendsPush = in.readInt() != 0;
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventId);
        dest.writeString(this.category);
        dest.writeString(this.subtitle);
        dest.writeString(this.title);
        dest.writeString(this.date);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        // the flags are never set when parsed from JSON, so treat null as false
        dest.writeInt(Boolean.TRUE.equals(this.isFishing) ? 1 : 0);
        dest.writeInt(Boolean.TRUE.equals(this.sendsPush) ? 1 : 0);
    }
}
