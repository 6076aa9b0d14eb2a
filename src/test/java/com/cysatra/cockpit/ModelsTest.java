/*
 * Checks the app's model classes against JSON samples: each test parses a sample through the
 * model's own factory and then asserts derived fields and accessors. Three of the four tests also
 * round-trip the result through an Android Parcel, to show the copy keeps its nested objects. The
 * sample strings are built from each other: the angler embeds the boat, and the trip embeds the
 * angler, the score and the boat. Robolectric provides Parcel and org.json on the JVM.
 */
package com.cysatra.cockpit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON rules of the data layer, through the app's own parsers. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * Reused inside ANGLER and inside the trip JSON, so any change here reaches every nested parse
     * in the file.
     */
    private static final String BOAT = "{\"id\":7,\"name\":\"Reel Time\",\"make\":\"Viking\",\"loa\":\"54\"}";
    /**
     * Nested user, team, boat and avatar objects; the test expects the user id as a string, the
     * team name as the subtitle and the name reversed as "Last, First".
     */
    private static final String ANGLER = "{\"id\":3,\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
            + "\"user\":{\"id\":9,\"first_name\":\"Ann\",\"last_name\":\"Lee\"},\"team\":{\"id\":2,\"name\":\"Blue Water\"},"
            + "\"boat\":" + BOAT + ",\"avatar\":{\"original\":\"http://x/a.png\"}}";
    /**
     * Leaves out boat, angler, score type and inches, and gives status as the string "7", which
     * the parser must turn into the int 7.
     */
    private static final String SCORE = "{\"id\":5,\"official_date\":\"2027-06-11\",\"official_time\":\"4:07 PM\","
            + "\"message\":\"Dolphin 30 lbs\",\"status\":\"7\",\"pounds\":30,\"ounces\":4,"
            + "\"files\":[{\"original\":\"http://x/p.png?a=1\",\"is_video\":false}]}";

    /**
     * Writes the object, then rewinds to position 0 so the creator reads from the start; without
     * the rewind it would read past the written data.
     */
    private static <T> T parcelled(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void anglerCarriesItsUserTeamAndBoat_andAMalformedOneIsDropped() throws JSONException {
        Angler angler = Angler.createAngler(new JSONObject(ANGLER));
        assertEquals("9", angler.user.userId);
        assertEquals("Blue Water", angler.subtitle());
        assertEquals("Reel Time", angler.boat.getName());
        assertTrue(angler.hasAvatar());
        assertEquals("Lee, Ann", angler.getReversedName());

        Angler back = parcelled(angler, Angler.CREATOR);
        assertEquals("9", back.user.userId);
        assertEquals("Reel Time", back.boat.getName());

        // The second element has only an id and a name; createAnglers returns a list of one, so
        // the malformed entry is dropped rather than failing the whole array.
        ArrayList<Angler> anglers = Angler.createAnglers(new JSONArray("[" + ANGLER + ",{\"id\":4,\"name\":\"No Names\"}]"));
        assertEquals(1, anglers.size());
    }

    @Test
    public void tripCarriesItsScoresAndAssets_throughAParcelToo() throws JSONException {
        JSONObject json = new JSONObject("{\"id\":2,\"trip_number\":\"2\",\"start_date\":\"2027-06-11T07:00:00.000-04:00\","
                + "\"end_date\":null,\"start_video\":\"http://x/s.mp4\",\"end_video\":\"\",\"status\":\"ended\","
                + "\"start_video_cover\":\"http://x/s.png\",\"end_video_cover\":\"\",\"points\":300,"
                + "\"anglers\":[" + ANGLER + "],\"scores\":[" + SCORE + "],\"boat\":" + BOAT + "}");
        Trip trip = Trip.createTrip(json);
        assertTrue(trip.isEnded());
        // A JSON null for end_date becomes a Java null, not the text "null".
        assertNull(trip.endDate);
        assertEquals(1, trip.anglers.size());
        assertEquals("http://x/p.png?a=1", trip.scores.get(0).assets.get(0).originalUrl);

        Trip back = parcelled(trip, Trip.CREATOR);
        assertEquals("Reel Time", back.boat.getName());
        assertEquals(300, back.points);
        assertEquals("Dolphin 30 lbs", back.scores.get(0).message);
        assertFalse(back.scores.get(0).assets.get(0).isVideo);
    }

    @Test
    public void scoreWithoutItsOptionalPartsParses() throws JSONException {
        Score score = Score.createScore(new JSONObject(SCORE));
        assertEquals(7, score.status);
        assertNull(score.boat);
        assertNull(score.angler);
        assertNull(score.scoreType);
        assertNull(score.inches);
        // The official date is shown as a short month and day, with no year, joined to the
        // official time by " - ".
        assertEquals("Jun 11 - 4:07 PM", score.formattedOfficialTime());
    }

    @Test
    public void tournamentDefaultsAndParcel() throws JSONException {
        Tournament tournament = Tournament.createTournament(new JSONObject("{\"id\":101,\"name\":\"Classic\",\"code\":\"MONGO\","
                + "\"primary_color\":\"#0D47A1\",\"accent_color\":\"#FF6F00\",\"text_color\":\"#FFFFFF\",\"is_public\":true,"
                + "\"fishing_days\":3,\"start_date\":\"2027-06-10\",\"participant_type\":\"boats\","
                + "\"sponsors\":[{\"web_url\":\"http://s\",\"retina_url\":\"http://s.png\",\"category\":\"weigh station\"}]}"));
        // The numeric id 101 is read back as the string "101"; an absent audio_url or series code
        // yields an empty string, not null, and no forum URL means no forum.
        assertEquals("101", tournament.getTournamentId());
        assertEquals("", tournament.getAudioUrl());
        assertEquals("", tournament.getSeriesCode());
        assertFalse(tournament.showForum());
        // participant_type "boats" marks boat participants only.
        assertTrue(tournament.hasBoatParticipants());
        assertFalse(tournament.hasAnglerParticipants());

        Tournament back = parcelled(tournament, Tournament.CREATOR);
        assertTrue(back.ispublic);
        assertEquals(3, back.getFishingDays());
        // The start date must compare equal after the parcel, so the date is written and read at
        // full value.
        assertEquals(tournament.getStartDate(), back.getStartDate());
        assertEquals("weigh station", back.getSponsors().get(0).category);
    }
}
