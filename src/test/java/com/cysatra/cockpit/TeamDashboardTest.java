/*
 * Tests the boat dashboard reached from Manage Boat, its angler, crew and boat forms, Manage
 * Anglers, and the public boat and angler profiles. Each test starts MainActivity under
 * Robolectric, picks a drawer item and, for the account pages, signs in first through the stub
 * server's JSON token endpoint and taps a dashboard row. Forms are started by the app for a
 * result: form takes the last such intent, builds that activity and keeps the intent, and save
 * then returns the form's result code with it, so form must come before save. After each save the
 * test waits for the list to show the new text and reads the server's stored data back through
 * call.
 */
package com.cysatra.cockpit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysatra.cockpit.activities.AnglerFormActivity;
import com.cysatra.cockpit.activities.BoatFormActivity;
import com.cysatra.cockpit.activities.CrewFormActivity;
import com.cysatra.cockpit.activities.MainActivity;
import com.cysatra.cockpit.fragments.account.TeamFragment;
import com.cysatra.cockpit.models.PreferencesManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The boat dashboard (Manage Boat), its anglers, crew and boat forms, Manage Anglers, and the public profiles' tabs. */
@Config(qualifiers = "h2000dp")
public class TeamDashboardTest extends AppTest {
    /**
     * The port comes from the stubserver.port system property, falling back to 8765.
     */
    static final String API = "http://localhost:" + System.getProperty("stubserver.port", "8765") + "/api/";
    MainActivity activity;
    View root;
    String token;
    Intent formIntent;

    /**
     * Sends one request and returns the whole response body as a string. A JSON body is sent as
     * UTF-8 with its content type, and the "\A" delimiter makes the Scanner read the whole stream
     * as a single token.
     */
    static String call(String method, String path, String auth, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) c.setRequestProperty("Authorization", auth);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(json.getBytes("UTF-8"));
            }
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Signs in as the captain, opens the Account Dashboard from the drawer and taps one of its rows. */
    void openAccount(String row) throws Exception {
        // A password grant posted as JSON; the token is kept with its Bearer prefix for the test's
        // own calls.
        token = "Bearer " + new JSONObject(call("POST", "v2/oauth/token", null, new JSONObject().put("username", "captain@example.com")
                .put("password", "reelfish").put("grant_type", "password").put("client_id", "cockpit-android")
                .put("client_secret", "cockpit-android-secret").put("scope", "public").toString())).getString("access_token");
        // substring(7) strips the seven characters of "Bearer " so the app is given the bare
        // token.
        new PreferencesManager(RuntimeEnvironment.getApplication()).setAccessToken(token.substring(7));
        start(R.id.nav_login);
        // The dashboard is ready once the wanted row's text is shown.
        waitFor(() -> texts(root).contains(row));
        ListView list = activity.findViewById(R.id.accountListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks each row whose text equals the wanted one, passing no view.
            if (row.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
    }

    void start(int navItem) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
        // More than four texts means the landing screen has loaded; only then is the drawer item
        // picked.
        waitFor(() -> texts(root).size() > 4);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(navItem));
    }

    /**
     * Depth-first search for the first visible TextView with exactly this text; a view that is not
     * VISIBLE hides its whole subtree.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the shown row (or button) with the text. */
    void tap(String text) throws Exception {
        // Waits until the text appears, then climbs from the label to the nearest clickable
        // ancestor.
        waitFor(() -> find(root, text) != null);
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    void tab(String title) throws Exception {
        // Waits for the title to appear before selecting the tab with the same text.
        waitFor(() -> texts(root).contains(title));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) if (title.equals(tabs.getTabAt(i).getText().toString())) tabs.getTabAt(i).select();
    }

    /** The form the last tap started, built from the caller's intent. */
    <T extends Activity> T form(Class<T> type) {
        // The intent is kept because save needs the same one to return the result, and the assert
        // fails fast if the tap started another screen.
        formIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), formIntent.getComponent().getClassName());
        return Robolectric.buildActivity(type, formIntent).setup().get();
    }

    static void type(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /**
     * Does not wait: it reads whichever dialog came last, so callers make sure the message is
     * already up.
     */
    static String shownDialog() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Saves the form and, once the server took it, hands its result back to the caller. */
    void save(Activity form) throws Exception {
        form.findViewById(R.id.save_button).performClick();
        waitFor(form::isFinishing);
        // The caller only reloads its list once it gets the form's result code for the intent that
        // started it.
        shadowOf(activity).receiveResult(formIntent, shadowOf(form).getResultCode(), null);
    }

    String dashboard() throws Exception {
        return call("GET", "v2/tournaments/101/dashboard.json", token, null);
    }

    @Test
    public void manageBoatShowsTheBoatAndItsTabs() throws Exception {
        openAccount("Manage Boat");
        waitFor(() -> texts(root).contains("Reel Time"));
        assertEquals("Boat Dashboard", activity.getSupportActionBar().getTitle());
        List<String> shown = texts(root);
        // Index 0 is skipped, and the next six texts must come in this order: name, length and
        // make, the edit button, then the three tab titles.
        assertEquals(Arrays.asList("Reel Time", "54' Viking", "Edit Boat", "Trips", "Anglers", "Crew"), shown.subList(1, 7));
        assertTrue(shown.contains("Trip # 2 - ended"));
        // Back must return from the boat dashboard to the account dashboard.
        activity.onBackPressed();
        waitFor(() -> texts(root).contains("Manage Boat"));
        assertEquals("Account Dashboard", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void boatDashboardBuiltAgainFromItsState() throws Exception {
        openAccount("Manage Boat");
        // With the crew shown, all three pages are alive and saved with the dashboard.
        tab("Crew");
        waitFor(() -> texts(root).contains("Luis Gaff"));
        TeamFragment team = restored((TeamFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent));
        // The loaded dashboard opens on its first tab.
        waitFor(() -> texts(team.getView()).containsAll(Arrays.asList("Reel Time", "Crew", "Trip # 2 - ended", "Mia Harbor")));
    }

    @Test
    public void anglersTabAddsAndEditsAnglers() throws Exception {
        openAccount("Manage Boat");
        tab("Anglers");
        tap("Add an Angler");
        AnglerFormActivity form = form(AnglerFormActivity.class);
        assertEquals("Add Angler", form.getTitle());
        type(form, R.id.last_name_field, "Reef");
        form.findViewById(R.id.save_button).performClick();
        // With only a last name typed, the form refuses to save and names the first name.
        assertEquals("First name is required", shownDialog());
        type(form, R.id.first_name_field, "Nora");
        type(form, R.id.age_field, "27");
        save(form);
        waitFor(() -> texts(root).contains("Nora Reef"));

        tap("Mia Harbor");
        form = form(AnglerFormActivity.class);
        assertEquals("Edit Angler", form.getTitle());
        // Editing opens the form filled with the angler's stored age.
        assertEquals("39", ((EditText) form.findViewById(R.id.age_field)).getText().toString());
        type(form, R.id.last_name_field, "Gale");
        save(form);
        waitFor(() -> texts(root).contains("Mia Gale"));
        // The renamed angler replaces the old row rather than adding a new one.
        assertFalse(texts(root).contains("Mia Harbor"));
        String stored = dashboard();
        // Both names must come back from the server's dashboard, quoted as JSON strings.
        assertTrue(stored.contains("\"Nora Reef\"") && stored.contains("\"Mia Gale\""));
    }

    @Test
    public void crewTabListsCaptainsFirstAndSavesCrew() throws Exception {
        openAccount("Manage Boat");
        tab("Crew");
        tap("Add a Crew Member");
        CrewFormActivity form = form(CrewFormActivity.class);
        type(form, R.id.name_field, "Ann Wheel");
        form.findViewById(R.id.save_button).performClick();
        // A name without a captain or mate choice is refused.
        assertEquals("Choose Captain or Mate", shownDialog());
        ((RadioGroup) form.findViewById(R.id.crew_type_group)).check(R.id.captain_radio);
        save(form);
        waitFor(() -> texts(root).contains("Ann Wheel"));
        List<String> shown = texts(root);
        // Captains come before mates, with the new captain after Pete Skipper, and each name is
        // followed by its role.
        assertEquals(Arrays.asList("Pete Skipper", "Captain", "Ann Wheel", "Captain", "Danny Deck", "Mate", "Luis Gaff", "Mate"),
                shown.subList(shown.indexOf("Pete Skipper"), shown.indexOf("Pete Skipper") + 8));

        tap("Luis Gaff");
        form = form(CrewFormActivity.class);
        assertEquals("Edit Crew Member", form.getTitle());
        type(form, R.id.name_field, "Luis Hook");
        save(form);
        waitFor(() -> texts(root).contains("Luis Hook"));
        JSONObject boat = new JSONObject(dashboard()).getJSONObject("data").getJSONObject("tournament_boat");
        assertTrue(boat.getJSONArray("captains").toString().contains("Ann Wheel"));
        // The server files new captains under captains and renamed mates under mates.
        assertTrue(boat.getJSONArray("mates").toString().contains("Luis Hook"));
    }

    @Test
    public void editBoatSavesAndReloadsTheHeader() throws Exception {
        openAccount("Manage Boat");
        tap("Edit Boat");
        BoatFormActivity form = form(BoatFormActivity.class);
        assertEquals("Viking", ((EditText) form.findViewById(R.id.make_field)).getText().toString());
        // A name of a single space counts as missing.
        type(form, R.id.name_field, " ");
        form.findViewById(R.id.save_button).performClick();
        assertEquals("Name is required", shownDialog());
        type(form, R.id.name_field, "Reel Time II");
        type(form, R.id.make_field, "Hatteras");
        save(form);
        waitFor(() -> texts(root).contains("Reel Time II"));
        // The subtitle follows the new make.
        assertTrue(texts(root).contains("54' Hatteras"));
        JSONObject boat = new JSONObject(dashboard()).getJSONObject("data").getJSONObject("tournament_boat");
        // The new make must be stored on the server's tournament boat.
        assertEquals("Hatteras", boat.getString("make"));
    }

    @Test
    public void manageAnglersAddsAndEditsTheUsersAnglers() throws Exception {
        openAccount("Manage Anglers");
        waitFor(() -> texts(root).contains("Mia Harbor"));
        assertEquals("Manage Anglers", activity.getSupportActionBar().getTitle());
        tap("Add an Angler");
        AnglerFormActivity form = form(AnglerFormActivity.class);
        type(form, R.id.first_name_field, "Nora");
        type(form, R.id.last_name_field, "Reef");
        type(form, R.id.age_field, "old");
        form.findViewById(R.id.save_button).performClick();
        // The age message comes some time after the click, so the test waits for the dialog before
        // reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The expected message begins with a line break.
        assertEquals("\nAge is not a number", shownDialog());
        type(form, R.id.age_field, "27");
        save(form);
        waitFor(() -> texts(root).contains("Nora Reef"));

        tap("Nora Reef");
        form = form(AnglerFormActivity.class);
        assertEquals("27", ((EditText) form.findViewById(R.id.age_field)).getText().toString());
        type(form, R.id.first_name_field, "Nola");
        save(form);
        waitFor(() -> texts(root).contains("Nola Reef"));
        // The change is read back from the user's own angler list on the server.
        assertTrue(call("GET", "v2/tournaments/101/users/1/anglers.json", token, null).contains("\"Nola Reef\""));
    }

    @Test
    public void boatProfileListsAnglersAndCrewAndOpensAnAngler() throws Exception {
        // Opens the public boat list, which needs no sign-in.
        start(R.id.nav_boats);
        tap("Reel Time");
        tab("Crew");
        waitFor(() -> find(root, "Luis Gaff") != null && find(root, "Mia Harbor") != null);
        assertEquals("Boat Profile", activity.getSupportActionBar().getTitle());
        List<String> shown = texts(root);
        assertTrue(shown.containsAll(Arrays.asList("Jack Harbor", "Pete Skipper", "Captain", "Danny Deck", "Mate")));
        // The public profile offers no add button and does not list Sam Rivers.
        assertFalse(shown.contains("Add an Angler") || shown.contains("Sam Rivers"));

        tap("Mia Harbor");
        waitFor(() -> "Angler Profile".equals(activity.getSupportActionBar().getTitle()));
        // The angler profile has replaced the boat page once Luis Gaff is no longer shown.
        waitFor(() -> texts(root).contains("Mia Harbor") && !texts(root).contains("Luis Gaff"));
        activity.onBackPressed();
        // Back returns to the boat profile with its crew still shown.
        waitFor(() -> texts(root).contains("Luis Gaff"));
        assertEquals("Boat Profile", activity.getSupportActionBar().getTitle());
    }
}
