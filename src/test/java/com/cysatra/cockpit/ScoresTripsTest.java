/*
 * Drives the score form, the Manage Scores list and the trip screens under Robolectric against the
 * stub tournament server, then checks both what the screens show and what the server stored.
 * Before each test the captain signs in through the server's token endpoint: the token goes into
 * the app's preferences for the screens, and a Bearer copy is kept for the test's own reads
 * through call. Screens are reached either through account, which opens the account dashboard from
 * the drawer and taps a row, or by building an activity from an intent whose tournament flags can
 * be overridden. Helpers find views by exact visible text, answer dialogs and choosers, and return
 * photos or clips as activity results. device grants permissions and a GPS fix, and must run
 * before any step that needs the camera or a location.
 */
package com.cysatra.cockpit;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.location.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.MimeTypeMap;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;

import com.cysatra.cockpit.activities.*;
import com.cysatra.cockpit.adapters.TripsRecyclerViewAdapter;
import com.cysatra.cockpit.fragments.DatePickerFragment;
import com.cysatra.cockpit.fragments.account.UserScoresFragment;
import com.cysatra.cockpit.models.*;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import org.json.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import stubserver.TournamentServer;

/** Scores and trips. */
public class ScoresTripsTest extends AppTest {
    /**
     * These match Android's positive (-1) and negative (-2) dialog button ids, so they work both
     * with AlertDialog.getButton and as the press argument of dialog.
     */
    static final int OK = -1, NO = -2;
    String bearer;

    /**
     * Sends one request to the stub server and parses the whole response body as one JSON object.
     * A non-null form is written as the body, which makes the HTTP connection send a POST; with a
     * null form it stays a GET. The Authorization header is always set, even when auth is the
     * empty string used for the token request.
     */
    static JSONObject call(String path, String form, String auth) throws Exception {
        URLConnection c = new URL(TournamentServer.BASE + "/api/" + path).openConnection();
        c.setRequestProperty("Authorization", auth);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes());
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes()));
    }

    /** Keeps the captain's token as the login screen does. */
    @Before
    public void signIn() throws Exception {
        // The token endpoint gets the credentials as a form body with an empty Authorization
        // header, since no token exists yet.
        String token = call("v2/oauth/token", "username=captain@example.com&password=reelfish"
                + "&client_id=cockpit-android&client_secret=cockpit-android-secret", "").getString("access_token");
        // The app is given the bare token, while the test's own calls need the Bearer prefix, so
        // both forms are kept.
        new PreferencesManager(app()).setAccessToken(token);
        bearer = "Bearer " + token;
    }

    static Application app() { return RuntimeEnvironment.getApplication(); }
    static View root(Activity a) { return a.getWindow().getDecorView(); }
    static AlertDialog chooser() { return ShadowAlertDialog.getLatestAlertDialog(); }
    static TripActivity trip(Intent intent) { return Robolectric.buildActivity(TripActivity.class, intent).setup().get(); }
    /**
     * Every call fetches again, so later reads see what the screens have since changed on the
     * server.
     */
    JSONObject dashboard() throws Exception { return call("v2/tournaments/101/dashboard.json", null, bearer).getJSONObject("data"); }
    /**
     * The trip with id 4 is the one created by the trip tests, even though its screen label shows
     * number 3.
     */
    JSONObject trip4() throws Exception { return byId(dashboard().getJSONArray("trips"), "4"); }
    /**
     * Returns null once the score is gone from boat 1's list, which is how the delete is checked.
     */
    JSONObject score(String id) throws Exception { return byId(call("v2/tournaments/101/boats/1/scores.json", null, bearer).getJSONArray("data"), id); }

    /**
     * A linear scan that returns the first match or null. optString turns numeric ids into text,
     * so "4" also matches an id stored as the number 4.
     */
    static JSONObject byId(JSONArray a, String id) {
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString("id").equals(id)) return a.optJSONObject(i);
        return null;
    }

    /** As the callers give it, with tournament 101's flags changed. */
    Intent intent(Class<?> screen, Object... flags) throws Exception {
        JSONObject t = call("v1/tournaments/101.json", null, "Token cockpit-api-key").getJSONObject("data");
        // Flags come as name/value pairs, e.g. ("allows_user_score_uploads_only", true) sets that
        // one key; any other key keeps the server's value.
        for (int i = 0; i < flags.length; i += 2) t.put((String) flags[i], flags[i + 1]);
        return new Intent(app(), screen).putExtra("tournament", Tournament.createTournament(t))
                .putExtra("boat", Boat.createBoat(dashboard().getJSONObject("tournament_boat")));
    }

    /**
     * Waits for the landing screen to fill in, opens the account dashboard from the drawer, waits
     * for its "Manage Scores" row and clicks each row whose text equals item. The returned
     * activity lets callers take the intent that the row started.
     */
    static MainActivity account(String item) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(root(main)).size() > 4);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_login));
        see(root(main), "Manage Scores");
        ListView list = main.findViewById(R.id.accountListView);
        for (int i = 0; i < list.getCount(); i++) if (item.equals(list.getItemAtPosition(i))) list.performItemClick(list, i, i);
        waitFor(() -> true);
        return main;
    }

    /**
     * The form counts as ready only once its scroll view is visible, so tests never type into a
     * form that is still loading.
     */
    static ScoreFormActivity form(Intent intent) throws Exception {
        ScoreFormActivity form = Robolectric.buildActivity(ScoreFormActivity.class, intent).setup().get();
        waitFor(() -> form.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        return form;
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. A view that is
     * not VISIBLE hides its whole subtree, and the loop stops at the first match in child order.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        View found = null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found = find(((ViewGroup) v).getChildAt(i), text);
        return found;
    }

    static void see(View root, String text) throws Exception { waitFor(() -> find(root, text) != null); }

    /**
     * The text must already be on screen, because find returns null otherwise. The climb stops at
     * the nearest ancestor with a click listener, so tapping a label inside a row clicks the row
     * itself.
     */
    static void tap(View root, String text) throws Exception {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        waitFor(() -> true);
    }

    static void click(Activity a, int id) throws Exception { a.findViewById(id).performClick(); waitFor(() -> true); }

    /** The latest dialog's message; presses OK or NO if asked. */
    static String dialog(int press) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // button1 is the positive button and button2 the negative one.
        if (press != 0) d.findViewById(press == OK ? android.R.id.button1 : android.R.id.button2).performClick();
        waitFor(() -> true);
        return message;
    }

    /**
     * Index 1 selects the second entry, e.g. "Mia Harbor" among the anglers or "Dolphin" among the
     * score types in submitScore.
     */
    static void choose(int index) { shadowOf(chooser()).clickOnItem(index); chooser().getButton(OK).performClick(); }

    /** Picks a photo, or answers the camera that the screen opened with a clip. */
    static void answer(BaseActivity a, String media) throws Exception {
        // A name ending in ".mp4" is treated as a clip the screen has already asked the camera
        // for, so no attachment buttons are pressed; any other name goes through the camera roll.
        boolean clip = media.endsWith(".mp4");
        if (!clip) {
            click(a, R.id.photo_attachment_container);
            click(a, R.id.camera_roll);
        }
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // Checks that the screen really asked for video capture or for content before it is given
        // an answer.
        assertEquals(clip ? MediaStore.ACTION_VIDEO_CAPTURE : Intent.ACTION_GET_CONTENT, req.intent.getAction());
        // A clip is written to the path the activity gave the camera, and the result carries no
        // data; a photo is copied into the app's files and returned as a file Uri.
        File f = clip ? new File(a.mCurrentVideoPath) : new File(a.getFilesDir(), media);
        Files.copy(new File("stubs/stubserver/media/" + media).toPath(), f.toPath(), REPLACE_EXISTING);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, clip ? null : new Intent().setData(Uri.fromFile(f)));
        waitFor(() -> true);
    }

    /** The host's side: mp4, permissions, a GPS fix. */
    static void device() throws Exception {
        // Registers the mp4 extension so a clip resolves to video/mp4.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location("gps");
        here.setLatitude(26.75);
        here.setLongitude(-80.05);
        // "location" is the value of Context.LOCATION_SERVICE. The latitude 26.75 set here is the
        // value tripsFromStartToCompletion later finds as the trip's start latitude.
        shadowOf((LocationManager) app().getSystemService("location")).setLastKnownLocation("gps", here);
    }

    @Test
    public void submitScore() throws Exception {
        ScoreFormActivity form = form(shadowOf(account("Submit A Score")).getNextStartedActivity());
        click(form, R.id.action_button);
        // An empty submit must stop at the first missing field; NO closes the message.
        assertEquals("Angler is required", dialog(NO));

        click(form, R.id.angler_container);
        choose(1);
        click(form, R.id.score_type_container);
        choose(1);
        click(form, R.id.select_date_button);
        // The picker made again by the system, as after a rotation, still works.
        android.app.FragmentManager pickers = form.getFragmentManager();
        android.app.Fragment picker = pickers.findFragmentByTag("datePicker");
        DatePickerFragment remade = new DatePickerFragment();
        remade.setInitialSavedState(pickers.saveFragmentInstanceState(picker));
        ((DatePickerFragment) picker).dismiss();
        remade.show(pickers, "datePicker");
        waitFor(() -> true);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar firstDay = Calendar.getInstance();
        firstDay.setTimeInMillis(date.getDatePicker().getMinDate());
        // The picker's minimum date must fall on the 10th, so the tournament's opening day stays
        // selectable.
        assertEquals(10, firstDay.get(Calendar.DAY_OF_MONTH)); // the tournament's first day can be picked
        // Months count from zero here, so 5 is June and the form shows "June 11, 2027".
        date.updateDate(2027, 5, 11);
        date.getButton(OK).performClick();
        click(form, R.id.select_time_button);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(OK).performClick();
        ((TextView) form.findViewById(R.id.pounds_field)).setText("30");
        ((TextView) form.findViewById(R.id.ounces_field)).setText("4");
        answer(form, "fish-orange.png");
        assertTrue(texts(root(form)).containsAll(List.of("Mia Harbor", "Dolphin", "June 11, 2027", "02:30 PM", "Weight", "1 Photo Attached")));

        click(form, R.id.action_button);
        // Read without pressing, so the upload label can be checked while the success message is
        // still up.
        assertEquals("Your score was successfully submitted", dialog(0));
        assertEquals("Uploading 100%", ((TextView) form.findViewById(R.id.upload_label)).getText().toString());
        dialog(OK);
        JSONObject s = score("9");
        // The new score is expected at id 9. The scores API reports the time in 12-hour form with
        // the one photo attached.
        assertEquals("2027-06-11 02:30 PM 1", s.getString("official_date") + " " + s.getString("official_time") + " " + s.getJSONArray("files").length());
        // The server's raw data keeps the same time in 24-hour form, 14:30 for the 02:30 PM picked
        // above.
        assertEquals("14:30:00", byId(TournamentServer.data().getJSONArray("scores"), "9").getString("official_time"));
        assertTrue(call("v2/tournaments/101/feed.json", null, bearer).toString().contains("\"official_time\":\"02:30 PM\""));
        JSONObject first = call("v1/leaderboards/2.json?type=anglers", null, "Token cockpit-api-key").getJSONArray("data").getJSONObject(0);
        // The new weight must put Mia Harbor at the top of the anglers leaderboard with 102.3
        // points.
        assertEquals("Mia Harbor 102.3", first.getJSONObject("angler").getString("name") + " " + first.getString("points"));
    }

    @Test
    public void uploadsOnlyAsksForAnAttachment() throws Exception {
        // In upload-only mode the form must show only the video attachment and leave out angler,
        // score type and weight.
        ScoreFormActivity form = form(intent(ScoreFormActivity.class, "allows_user_score_uploads_only", true));
        List<String> shown = texts(root(form));
        assertTrue(shown.toString(), shown.contains("Video") && !shown.contains("Angler") && !shown.contains("Score Type") && !shown.contains("Weight"));
        click(form, R.id.action_button);
        assertEquals("You must attach an upload first.", dialog(NO));

        // Grants the camera permission before the camera is opened.
        device();
        click(form, R.id.video_attachment_container);
        click(form, R.id.open_camera);
        answer(form, "clip.mp4");
        click(form, R.id.action_button);
        assertEquals("Your score was successfully submitted", dialog(OK));
        // The clip is stored as the score's first file and flagged as a video.
        assertTrue(score("9").getJSONArray("files").getJSONObject(0).getBoolean("is_video"));
    }

    @Test
    public void formOutlivesFailedOrEmptyLists() throws Exception {
        // Tournament 999 is unknown to the server: the angler and score type requests fail.
        Intent failing = intent(ScoreFormActivity.class, "id", "999").putExtra("user", new User());
        // Without a boat extra the form has no boat to fall back on for its lists.
        failing.removeExtra("boat");
        ScoreFormActivity form = form(failing);
        click(form, R.id.angler_container);
        // The failed angler request leaves an empty chooser, and pressing OK on it must not break
        // the form.
        assertEquals(0, chooser().getListView().getCount());
        chooser().getButton(OK).performClick();
        click(form, R.id.action_button);
        assertEquals("Angler is required", dialog(NO));

        // An empty score type list on the server must not stop the upload-only form from reaching
        // its own check.
        TournamentServer.data().put("score_types", new JSONArray());
        ScoreFormActivity uploads = form(intent(ScoreFormActivity.class, "allows_user_score_uploads_only", true));
        click(uploads, R.id.action_button);
        assertEquals("You must attach an upload first.", dialog(NO));
    }

    @Test
    public void manageScoresEditsAndDeletes() throws Exception {
        MainActivity main = account("Manage Scores");
        View root = root(main);
        // This row's date shows that the list has loaded.
        see(root, "Jun 10 - 9:15 AM");

        // New weight; the type chooser saved as it opened.
        tap(root, "Bull dolphin on the weed line");
        ScoreFormActivity form = form(shadowOf(main).getNextStartedActivity());
        // Editing opens the form filled with the stored score, with 32 pounds and 8 ounces.
        assertTrue(texts(root(form)).containsAll(List.of("Jack Harbor", "Dolphin", "June 10, 2027", "09:15 AM", "32", "8")));
        click(form, R.id.score_type_container);
        // The stored type, Dolphin, is already checked at position 1.
        assertEquals(1, chooser().getListView().getCheckedItemPosition());
        chooser().getButton(OK).performClick();
        ((TextView) form.findViewById(R.id.pounds_field)).setText("35");
        click(form, R.id.action_button);
        // A saved edit closes the form without a message.
        waitFor(form::isFinishing);
        JSONObject s = score("1");
        // getDouble turns the stored weight into 35.0; the type and time must be unchanged.
        assertEquals("35.0 Dolphin 09:15 AM", s.getDouble("pounds") + " " + s.getJSONObject("score_type").getString("name") + " " + s.getString("official_time"));

        // A new photo: upload_file, without a trip.
        tap(root, "Mia Harbor");
        ScoreFormActivity edit = form(shadowOf(main).getNextStartedActivity());
        answer(edit, "fish-blue.png");
        ((TextView) edit.findViewById(R.id.length_field)).setText("80");
        click(edit, R.id.action_button);
        waitFor(edit::isFinishing);
        // The new photo must be the score's one file, saved with the length of 80.
        assertEquals("1 80", score("5").getJSONArray("files").length() + " " + score("5").getInt("inches"));

        tap(root, "Marlin release after 40 minutes");
        ScoreFormActivity del = form(shadowOf(main).getNextStartedActivity());
        // Delete is only offered from the toolbar menu of an existing score.
        del.onOptionsItemSelected(((Toolbar) del.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete));
        assertEquals("Are you sure you want to delete this score?", dialog(OK));
        waitFor(del::isFinishing);
        // score returns null once score 6 is gone from the list.
        assertNull(score("6"));
    }

    @Test
    public void manageScoresBuiltAgainFromItsState() throws Exception {
        MainActivity main = account("Manage Scores");
        see(root(main), "Jun 10 - 9:15 AM");
        // The fragment rebuilt from its saved state must show the same score row on its own view.
        UserScoresFragment scores = restored((UserScoresFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent));
        see(scores.getView(), "Jun 10 - 9:15 AM");
    }

    @Test
    public void tripsFromStartToCompletion() throws Exception {
        MainActivity main = account("Manage Trips");
        View root = root(main);
        see(root, "Trip # 2 - ended");
        tap(root, "Create a new trip");
        // Trip 2 is ended but not completed, so a new trip is refused.
        assertEquals("There is an open trip. Complete it before starting a new trip.", dialog(NO));

        tap(root, "Trip # 2 - ended");
        // The list starts the trip screen for a result, and the test builds that screen from the
        // same intent.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        TripActivity ended = trip(req.intent);
        View troot = root(ended);
        see(troot, "Marlin release after 40 minutes");
        assertTrue(texts(troot).containsAll(List.of("ENDED -  2", "Anglers", "Scores", "Add A Score", "Complete Trip")));
        tap(troot, "Add A Score");
        Intent add = shadowOf(ended).getNextStartedActivity();
        // Add A Score passes the open trip to the score form.
        assertEquals("2", ((Trip) add.getParcelableExtra("trip")).tripId);
        click(ended, R.id.action_button);
        assertTrue(dialog(OK).startsWith("By completing the trip"));
        waitFor(ended::isFinishing);
        // Handing the trip screen's result code back is what lets the list show trip 2 as
        // completed.
        shadowOf(main).receiveResult(req.intent, shadowOf(ended).getResultCode(), null);
        see(root, "Trip # 2 - completed");

        tap(root, "Create a new trip");
        TripActivity trip = trip(shadowOf(main).getNextStartedActivityForResult().intent);
        View sroot = root(trip);
        device();
        click(trip, R.id.action_button);
        assertEquals("Are you sure you want to start your trip?", dialog(OK));
        // The new trip shows as number 3 on screen, while the server stores it as trip 4.
        see(sroot, "ACTIVE -  3");
        assertEquals("active 26.75", trip4().getString("status") + " " + trip4().getString("start_latitude"));
        click(trip, R.id.action_button);
        // The trailing "?." is part of the expected message as the screen shows it.
        assertEquals("Are you sure you want to end your trip?.", dialog(OK));
        see(sroot, "Complete Trip");
        assertEquals("ended", trip4().getString("status"));
    }

    /**
     * The tall screen qualifier leaves room for every trip row in the list.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1000dp")
    public void tripsListBearsDatesItCannotReadAndKeepsItsTrips() throws Exception {
        JSONArray trips = TournamentServer.data().getJSONArray("trips");
        // Both dates are replaced with a "yyyy-MM-dd HH:mm:ss" form, and the list must still show
        // every trip.
        trips.getJSONObject(0).put("end_date", "2027-06-10 17:00:00");
        trips.getJSONObject(1).put("start_date", "2027-06-11 06:10:00");
        View root = root(account("Manage Trips"));
        see(root, "Trip # 2 - ended");
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of("Trip # 1 - completed", "Jun 10 06:00 AM")));

        // Handed its own list again, the adapter keeps the trips.
        ArrayList<Trip> list = Trip.createTrips(dashboard().getJSONArray("trips"));
        int n = list.size();
        TripsRecyclerViewAdapter adapter = new TripsRecyclerViewAdapter(list, null, app());
        adapter.addTrips(list);
        // Given its own list again, the adapter reports one more item than the list holds, so the
        // trips were not cleared.
        assertEquals(n + 1, adapter.getItemCount());
    }

    @Test
    public void tripEvidenceVideos() throws Exception {
        device();
        // Evidence is required and there are no trip anglers, so each start and end step goes
        // through the camera.
        TripActivity trip = trip(intent(TripActivity.class, "requires_trip_evidence", true, "has_trip_anglers", false));
        View root = root(trip);
        assertTrue(texts(root).containsAll(List.of("Trip not started yet, upload a start video now", "Start Trip & Upload Video")));
        click(trip, R.id.action_button);
        // The start confirmation opens the camera, and answer returns the clip to it.
        dialog(OK);
        answer(trip, "clip.mp4");
        see(root, "End Trip & Upload End Video");
        click(trip, R.id.action_button);
        assertEquals("Uploading an end video will automatically stop your trip.", dialog(OK));
        // The end video alone moves the trip to ended, without a separate end tap.
        answer(trip, "clip.mp4");
        see(root, "Complete Trip");
        // No trip anglers: the one page is the scores.
        assertTrue(texts(root).containsAll(List.of("ENDED -  3", "Scores", "Add A Score")));
        // Both clips must be stored on the trip as links under /uploads/.
        for (String video : List.of("start_video", "end_video")) assertTrue(trip4().getString(video).contains("/uploads/"));
    }
}
