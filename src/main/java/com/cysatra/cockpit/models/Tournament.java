/*
 * Holds a tournament's settings, built once from a JSON object by createTournament and passed
 * between Android components as a Parcelable. createTournament reads six required strings, then
 * optional strings, counts, flags, lists and sponsors, keeping field defaults for anything missing
 * or null. Getters and small derived checks expose these values: showForum and showStore test for
 * a non-empty URL, and the participant checks look for a substring of participantType.
 * getStartDate and getEndDate parse the stored date strings on each call. writeToParcel and the
 * Parcel constructor carry every field, with sponsors going through Sponsor's own CREATOR.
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

/**
 * The tournament settings from the `data` object of GET tournaments/{id}.json. Parcel order in
 * writeToParcel and the Parcel constructor must match field for field.
 */
public class Tournament implements Parcelable {
    public String tournamentId;
    public String name;
    public String shortName;
    public String code;
    public String dates;
    public String startDate;
    public String endDate;
    public int fishingDays;
    public String primaryColor;
    public String accentColor;
    public String textColor;
    /**
     * seriesCode, audioUrl and videoUrl start as the empty string, unlike coverUrl, forumUrl and
     * storeUrl, so their getters give "" rather than null when the key is missing or null.
     */
    public String seriesCode = "";
    public String coverUrl;
    public String audioUrl = "";
    public String videoUrl = "";
    public String forumUrl;
    public String storeUrl;
    /**
     * These four titles default to English labels and change only when the JSON has a non-null
     * value for them.
     */
    public String videosTitle = "Videos";
    public String forumTitle = "Forums";
    public String storeTitle = "Store";
    public String prizesTitle = "Prizes";
    // "boats", "anglers" or "boats_and_anglers"
    public String participantType = "";
    public boolean ispublic;
    public boolean lockedToParticipantsOnly;
    public boolean multipleTournaments;
    public boolean hasLeaderboards;
    public boolean hasLaydays;
    public boolean showVideos;
    public boolean publicPayouts;
    public boolean hasTrips;
    public boolean tripAnglers;
    public boolean requiresTripEvidence;
    public boolean tripVideoEvidence;
    /**
     * Stays 0 when max_trip_hours is missing or null.
     */
    public double maxTripHours;
    public boolean allowsUserScores;
    public boolean allowsUserScoreUploadsOnly;
    public boolean decimalWeight;
    /**
     * The three lists start empty and stay so when their keys are missing or null, which keeps
     * them non-null after createTournament.
     */
    public ArrayList<String> statTypes = new ArrayList<>();
    public ArrayList<String> userActions = new ArrayList<>();
    public ArrayList<Sponsor> sponsors = new ArrayList<>();

    public Tournament() {}

    /**
     * id, name, code and the three colors are required; every other key is optional and keeps
     * its default when missing or JSON null.
     */
    public static Tournament createTournament(JSONObject data) throws JSONException {
        Tournament tournament = new Tournament();
        // A missing required key throws JSONException here, before any optional field is read, and
        // the caller gets no Tournament.
        tournament.tournamentId = data.getString("id");
        tournament.name = data.getString("name");
        tournament.code = data.getString("code");
        tournament.primaryColor = data.getString("primary_color");
        tournament.accentColor = data.getString("accent_color");
        tournament.textColor = data.getString("text_color");

        // Each optional key is checked with both has and isNull, so an absent key and an explicit
        // JSON null are handled alike and the field keeps its default.
        if (data.has("short_name") && !data.isNull("short_name")) {
            tournament.shortName = data.getString("short_name");
        }
        if (data.has("formatted_dates") && !data.isNull("formatted_dates")) {
            tournament.dates = data.getString("formatted_dates");
        }
        if (data.has("start_date") && !data.isNull("start_date")) {
            tournament.startDate = data.getString("start_date");
        }
        if (data.has("end_date") && !data.isNull("end_date")) {
            tournament.endDate = data.getString("end_date");
        }
        if (data.has("fishing_days") && !data.isNull("fishing_days")) {
            // getInt throws when fishing_days cannot be read as a number, which fails the whole
            // parse.
            tournament.fishingDays = data.getInt("fishing_days");
        }
        if (data.has("series_code") && !data.isNull("series_code")) {
            tournament.seriesCode = data.getString("series_code");
        }
        if (data.has("cover_url") && !data.isNull("cover_url")) {
            tournament.coverUrl = data.getString("cover_url");
        }
        if (data.has("audio_url") && !data.isNull("audio_url")) {
            tournament.audioUrl = data.getString("audio_url");
        }
        if (data.has("video_url") && !data.isNull("video_url")) {
            tournament.videoUrl = data.getString("video_url");
        }
        if (data.has("forum_url") && !data.isNull("forum_url")) {
            tournament.forumUrl = data.getString("forum_url");
        }
        if (data.has("store_url") && !data.isNull("store_url")) {
            tournament.storeUrl = data.getString("store_url");
        }
        if (data.has("videos_title") && !data.isNull("videos_title")) {
            tournament.videosTitle = data.getString("videos_title");
        }
        if (data.has("forum_title") && !data.isNull("forum_title")) {
            tournament.forumTitle = data.getString("forum_title");
        }
        if (data.has("store_title") && !data.isNull("store_title")) {
            tournament.storeTitle = data.getString("store_title");
        }
        if (data.has("prizes_title") && !data.isNull("prizes_title")) {
            tournament.prizesTitle = data.getString("prizes_title");
        }
        if (data.has("participant_type") && !data.isNull("participant_type")) {
            tournament.participantType = data.getString("participant_type");
        }

        // optBoolean maps a missing, null or unreadable flag to false, so every feature stays off
        // unless the JSON turns it on.
        tournament.ispublic = data.optBoolean("is_public");
        tournament.lockedToParticipantsOnly = data.optBoolean("locked_to_participants_only");
        tournament.multipleTournaments = data.optBoolean("multiple_tournaments");
        tournament.hasLeaderboards = data.optBoolean("has_leaderboards");
        tournament.hasLaydays = data.optBoolean("has_laydays");
        tournament.showVideos = data.optBoolean("show_videos");
        tournament.publicPayouts = data.optBoolean("public_payouts");
        tournament.hasTrips = data.optBoolean("has_trips");
        // The JSON key here is has_trip_anglers, while the field is tripAnglers.
        tournament.tripAnglers = data.optBoolean("has_trip_anglers");
        tournament.requiresTripEvidence = data.optBoolean("requires_trip_evidence");
        tournament.tripVideoEvidence = data.optBoolean("trip_video_evidence");
        tournament.allowsUserScores = data.optBoolean("allows_user_scores");
        tournament.allowsUserScoreUploadsOnly = data.optBoolean("allows_user_score_uploads_only");
        tournament.decimalWeight = data.optBoolean("decimal_weight");

        if (data.has("max_trip_hours") && !data.isNull("max_trip_hours")) {
            // getDouble also accepts whole numbers, so 12 is stored as 12.0.
            tournament.maxTripHours = data.getDouble("max_trip_hours");
        }

        // Only present, non-null values are read, and getJSONArray throws if the value is not an
        // array.
        if (data.has("stat_types") && !data.isNull("stat_types")) {
            JSONArray statTypes = data.getJSONArray("stat_types");
            for (int i = 0; i < statTypes.length(); i++) {
                // Elements are appended in array order, with no check for duplicates.
                tournament.statTypes.add(statTypes.getString(i));
            }
        }

        if (data.has("user_actions") && !data.isNull("user_actions")) {
            JSONArray userActions = data.getJSONArray("user_actions");
            for (int i = 0; i < userActions.length(); i++) {
                tournament.userActions.add(userActions.getString(i));
            }
        }

        if (data.has("sponsors") && !data.isNull("sponsors")) {
            // The parsed list replaces the empty default; one bad sponsor throws and fails the
            // whole tournament.
            tournament.sponsors = Sponsor.createSponsors(data.getJSONArray("sponsors"));
        }

        return tournament;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDates() {
        return dates;
    }

    public int getFishingDays() {
        return fishingDays;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getSeriesCode() {
        return seriesCode;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideosTitle() {
        return videosTitle;
    }

    public String getForumTitle() {
        return forumTitle;
    }

    public String getStoreTitle() {
        return storeTitle;
    }

    public String getPrizesTitle() {
        return prizesTitle;
    }

    public List<Sponsor> getSponsors() {
        // Returns the field itself, not a copy, so changes made by the caller change this
        // tournament's sponsors.
        return sponsors;
    }

    public boolean showForum() {
        // forumUrl has no default, so a missing key gives null and hides the forum, just as an
        // empty string does.
        return forumUrl != null && forumUrl.length() > 0;
    }

    public boolean showStore() {
        return storeUrl != null && storeUrl.length() > 0;
    }

    public boolean isLockedToParticipantsOnly() {
        return lockedToParticipantsOnly;
    }

    public boolean hasAnglerParticipants() {
        // This is a substring test: "boats_and_anglers" makes both this and hasBoatParticipants
        // true, "boats" makes only the other one true, and the empty default makes neither true.
        return participantType.contains("anglers");
    }

    public boolean hasBoatParticipants() {
        return participantType.contains("boats");
    }

    public boolean hasTripAnglers() {
        return tripAnglers;
    }

    public boolean requiresTripEvidence() {
        return requiresTripEvidence;
    }

    public boolean hasTripVideoEvidence() {
        return tripVideoEvidence;
    }

    /**
     * Midnight of start_date in the device zone, or null when it is missing or not "yyyy-MM-dd".
     */
    public Date getStartDate() {
        // The string is parsed again on each call, so every call returns a new Date object.
        return parseDate(startDate);
    }

    public Date getEndDate() {
        // Same parsing as getStartDate, applied to end_date.
        return parseDate(endDate);
    }

    private static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat per call avoids sharing one, since the class is not
            // thread-safe. Parsing is lenient by default and stops after the pattern, so trailing
            // text such as a time part is ignored.
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            // The failure is only printed as a stack trace; the method then falls through to
            // return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild a Tournament from a
     * parcel.
     */
    public static final Parcelable.Creator<Tournament> CREATOR = new Parcelable.Creator<Tournament>() {
        public Tournament createFromParcel(Parcel in) {
            return new Tournament(in);
        }

        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };

    public Tournament(Parcel in) {
        // Fields are read in the same sequence writeToParcel uses: the three colors sit between
        // fishingDays and seriesCode, not with the other required fields.
        this.tournamentId = in.readString();
        this.name = in.readString();
        this.shortName = in.readString();
        this.code = in.readString();
        this.dates = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.fishingDays = in.readInt();
        this.primaryColor = in.readString();
        this.accentColor = in.readString();
        this.textColor = in.readString();
        this.seriesCode = in.readString();
        this.coverUrl = in.readString();
        this.audioUrl = in.readString();
        this.videoUrl = in.readString();
        this.forumUrl = in.readString();
        this.storeUrl = in.readString();
        this.videosTitle = in.readString();
        this.forumTitle = in.readString();
        this.storeTitle = in.readString();
        this.prizesTitle = in.readString();
        this.participantType = in.readString();
        // Each flag comes back from an int, with any nonzero value read as true.
        this.ispublic = in.readInt() != 0;
        this.lockedToParticipantsOnly = in.readInt() != 0;
        this.multipleTournaments = in.readInt() != 0;
        this.hasLeaderboards = in.readInt() != 0;
        this.hasLaydays = in.readInt() != 0;
        this.showVideos = in.readInt() != 0;
        this.publicPayouts = in.readInt() != 0;
        this.hasTrips = in.readInt() != 0;
        this.tripAnglers = in.readInt() != 0;
        this.requiresTripEvidence = in.readInt() != 0;
        this.tripVideoEvidence = in.readInt() != 0;
        // maxTripHours is a double placed between the trip flags and allowsUserScores; a new field
        // must go in the same slot on both sides.
        this.maxTripHours = in.readDouble();
        this.allowsUserScores = in.readInt() != 0;
        this.allowsUserScoreUploadsOnly = in.readInt() != 0;
        this.decimalWeight = in.readInt() != 0;
        // createStringArrayList rebuilds the two lists written by writeStringList, and
        // createTypedArrayList uses Sponsor.CREATOR to rebuild each sponsor.
        this.statTypes = in.createStringArrayList();
        this.userActions = in.createStringArrayList();
        this.sponsors = in.createTypedArrayList(Sponsor.CREATOR);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads; Parcel values carry no field names,
        // so order is the only link between the two sides.
        dest.writeString(this.tournamentId);
        dest.writeString(this.name);
        dest.writeString(this.shortName);
        dest.writeString(this.code);
        dest.writeString(this.dates);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeInt(this.fishingDays);
        dest.writeString(this.primaryColor);
        dest.writeString(this.accentColor);
        dest.writeString(this.textColor);
        dest.writeString(this.seriesCode);
        dest.writeString(this.coverUrl);
        dest.writeString(this.audioUrl);
        dest.writeString(this.videoUrl);
        dest.writeString(this.forumUrl);
        dest.writeString(this.storeUrl);
        dest.writeString(this.videosTitle);
        dest.writeString(this.forumTitle);
        dest.writeString(this.storeTitle);
        dest.writeString(this.prizesTitle);
        dest.writeString(this.participantType);
        // Booleans are written as ints, 1 or 0, matching the nonzero test on the read side.
        dest.writeInt(this.ispublic ? 1 : 0);
        dest.writeInt(this.lockedToParticipantsOnly ? 1 : 0);
        dest.writeInt(this.multipleTournaments ? 1 : 0);
        dest.writeInt(this.hasLeaderboards ? 1 : 0);
        dest.writeInt(this.hasLaydays ? 1 : 0);
        dest.writeInt(this.showVideos ? 1 : 0);
        dest.writeInt(this.publicPayouts ? 1 : 0);
        dest.writeInt(this.hasTrips ? 1 : 0);
        dest.writeInt(this.tripAnglers ? 1 : 0);
        dest.writeInt(this.requiresTripEvidence ? 1 : 0);
        dest.writeInt(this.tripVideoEvidence ? 1 : 0);
        dest.writeDouble(this.maxTripHours);
        dest.writeInt(this.allowsUserScores ? 1 : 0);
        dest.writeInt(this.allowsUserScoreUploadsOnly ? 1 : 0);
        dest.writeInt(this.decimalWeight ? 1 : 0);
        dest.writeStringList(this.statTypes);
        dest.writeStringList(this.userActions);
        // writeTypedList calls each Sponsor's writeToParcel, so the sponsor format is set by
        // Sponsor.
        dest.writeTypedList(this.sponsors);
    }
}
