/*
 * Drives the account screens end to end under Robolectric against the stub tournament server. Each
 * test starts MainActivity, opens screens through the drawer handler, types into fields and taps
 * buttons, then uses waitFor to pump the main looper until the server's answer shows. Results are
 * checked on screen (texts, dialog messages, dashboard rows) and also straight on the server
 * through api and token, which send HTTP requests to TournamentServer.BASE. prefs reads the same
 * stored preferences the app writes, so the test can see the app's token and passcode state.
 */
package com.cysatra.cockpit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cysatra.cockpit.activities.LaydayFormActivity;
import com.cysatra.cockpit.activities.MainActivity;
import com.cysatra.cockpit.activities.UserFormActivity;
import com.cysatra.cockpit.fragments.LaydayFragment;
import com.cysatra.cockpit.models.Photo;
import com.cysatra.cockpit.models.PreferencesManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TournamentServer;

/** Sign in, forgot password, sign up, the account dashboard and its forms, and sign out. */
public class AccountTest extends AppTest {

    /**
     * A wrong password must leave no token stored, and the correct one must replace the sign-in
     * screen with the dashboard, showing the user's name and the tournament.
     */
    @Test
    public void signIn() throws Exception {
        MainActivity a = start();
        nav(a, R.id.nav_login);
        assertEquals("Account Sign In", a.getSupportActionBar().getTitle());
        login(a, "captain@example.com", "wrong");
        // The error arrives asynchronously, so the dialog text is polled instead of read right
        // after the tap.
        waitFor(() -> "Invalid email or password".equals(dialogText()));
        assertNull(prefs().getAccessToken());

        login(a, "captain@example.com", "reelfish");
        waitFor(() -> texts(content(a)).contains("Jack Harbor"));
        assertEquals("Account Dashboard", a.getSupportActionBar().getTitle());
        assertTrue(texts(content(a)).contains("Cockpit Billfish Classic"));
        // Calling the server with the stored token proves that the app saved a working token, not
        // just any string.
        assertEquals("Jack", api("me.json", prefs().getAccessToken(), null).getJSONObject("data").getString("first_name"));

        // The drawer item is renamed when the tournament loads again.
        assertEquals("Account Dashboard", menu(start()).findItem(R.id.nav_login).getTitle().toString());
    }

    /**
     * The sign-in request is still in flight when the gallery opens. The gallery grid must still
     * be the shown screen once the late answer has been handled.
     */
    @Test
    public void leavingBeforeTheSignInAnswers() throws Exception {
        MainActivity a = start();
        nav(a, R.id.nav_login);
        login(a, "captain@example.com", "reelfish");
        // The token comes back to a screen that is gone.
        nav(a, R.id.nav_gallery);
        // A condition that only turns true after two seconds makes waitFor pump the looper for
        // that long, giving the sign-in answer time to arrive.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNotNull(content(a).findViewById(R.id.gridview));
    }

    /**
     * With no email typed, the button only shows a hint and sends nothing. With an email typed, a
     * request goes out and the server records a reset time.
     */
    @Test
    public void forgotPassword() throws Exception {
        MainActivity a = start();
        nav(a, R.id.nav_login);
        content(a).findViewById(R.id.forgot_password_button).performClick();
        assertEquals("Enter an email address first then tap 'Forgot your password' again.", dialogText());

        type(content(a), R.id.email_field, "captain@example.com");
        content(a).findViewById(R.id.forgot_password_button).performClick();
        waitFor(() -> "Please check your email address for instructions".equals(dialogText()));
        // Had the first tap sent a request, the server's "Email can't be blank" would show too.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // A fresh token is taken with the password, since this test never signs in through the
        // app.
        assertTrue(api("me.json", token("captain@example.com", "reelfish"), null)
                .getJSONObject("data").has("reset_password_sent_at"));
    }

    /**
     * An empty form is refused locally. The filled form creates the account and signs the user in,
     * and a new plain user sees only the photo row.
     */
    @Test
    public void createAnAccount() throws Exception {
        MainActivity a = start();
        nav(a, R.id.nav_login);
        content(a).findViewById(R.id.create_account_button).performClick();
        // The sign-up screen appears through a fragment transaction, so the test waits for its
        // button to exist.
        waitFor(() -> content(a).findViewById(R.id.signup_button) != null);
        // The sign-up view is kept in a variable because content(a) returns the dashboard once
        // sign-up succeeds.
        View signup = content(a);
        signup.findViewById(R.id.signup_button).performClick();
        assertEquals("Enter your first name, last name, email address and password.", dialogText());

        type(signup, R.id.first_name_field, "Nina");
        type(signup, R.id.last_name_field, "Reef");
        type(signup, R.id.email_field, "nina@example.com");
        type(signup, R.id.password_field, "sailfish");
        signup.findViewById(R.id.signup_button).performClick();
        waitFor(() -> texts(content(a)).contains("Nina Reef"));
        assertEquals("Account Dashboard", a.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Submit A Tournament Photo"), rows(a));
        // A token obtained with the new credentials shows that the server stored the account and
        // its last name.
        assertEquals("Reef", api("me.json", token("nina@example.com", "sailfish"), null)
                .getJSONObject("data").getString("last_name"));
    }

    /**
     * The dashboard rows depend on the user's role: a boat captain, a fan and an admin each see a
     * different set. Captain and admin unlock the tournament passcode, and the fan does not.
     */
    @Test
    public void dashboardFollowsTheUsersStatus() throws Exception {
        MainActivity a = signedIn("captain@example.com", "reelfish", "Jack Harbor");
        assertEquals(Arrays.asList("Calcutta's & Prizes", "Manage Anglers", "Manage Boat", "Manage Scores",
                "Manage Trips", "Submit A Score", "Submit A Tournament Photo", "Submit a Layday"), rows(a));
        SimpleDraweeView avatar = a.findViewById(R.id.avatar);
        // The drawee controller's text includes the image URI it loads, which is how the avatar
        // path is checked without decoding an image.
        assertTrue(String.valueOf(avatar.getController()).contains("/media/avatar.png"));
        assertTrue(prefs().hasUnlockedTournamentPasscode("101"));

        // Clearing the preferences drops the previous token and unlocked passcodes, so the next
        // sign-in starts from nothing.
        prefs().clear();
        a = signedIn("fan@example.com", "fantasy", "Finn Fan");
        assertEquals(Arrays.asList("Submit A Tournament Photo"), rows(a));
        assertFalse(prefs().hasUnlockedTournamentPasscode("101"));

        prefs().clear();
        a = signedIn("admin@example.com", "adminpass", "Ada Admin");
        assertEquals(Arrays.asList("Manage Scores", "Submit A Score"), rows(a));
        assertTrue(prefs().hasUnlockedTournamentPasscode("101"));
    }

    /**
     * The edit form opens for a result. A blank first name is refused on the form, and a valid one
     * is saved on the server; then the form closes with RESULT_FIRST_USER, which makes the
     * dashboard show the new name.
     */
    @Test
    public void editTheProfile() throws Exception {
        MainActivity a = signedIn("captain@example.com", "reelfish", "Jack Harbor");
        content(a).findViewById(R.id.editButton).performClick();
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Robolectric records the started intent without launching it, so the form activity is
        // built here from that intent.
        UserFormActivity form = Robolectric.buildActivity(UserFormActivity.class, intent).setup().get();
        assertEquals("Jack", ((EditText) form.findViewById(R.id.first_name_field)).getText().toString());
        View fields = form.getWindow().getDecorView();
        // A single space counts as empty, so the form shows the required-field message.
        type(fields, R.id.first_name_field, " ");
        form.findViewById(R.id.save_button).performClick();
        assertEquals("First name is required", dialogText());

        type(fields, R.id.first_name_field, "Jackie");
        form.findViewById(R.id.save_button).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(form).getResultCode());
        assertEquals("Jackie", api("me.json", prefs().getAccessToken(), null).getJSONObject("data").getString("first_name"));
        // The result is delivered by hand, as the system would when the form closes.
        shadowOf(a).receiveResult(intent, Activity.RESULT_FIRST_USER, null);
        waitFor(() -> texts(content(a)).contains("Jackie Harbor"));
    }

    /**
     * A cancelled pick uploads nothing. A picked image is uploaded and appears first in the
     * gallery, and the server's original file matches the local bytes exactly.
     */
    @Test
    public void submitATournamentPhoto() throws Exception {
        MainActivity a = signedIn("captain@example.com", "reelfish", "Jack Harbor");
        // The photo row needs storage read permission, which is granted here so that tapping the
        // row reaches the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapRow(a, "Submit A Tournament Photo");
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A cancelled pick uploads nothing.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // An always-true condition runs the looper once, letting the cancelled result be handled
        // before the dialog check.
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        tapRow(a, "Submit A Tournament Photo");
        chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        File image = new File(a.getFilesDir(), "catch.png");
        // The sample image is copied into the app's files folder so that FileProvider can give it
        // a content Uri.
        Files.copy(new File("stubs/stubserver/media/fish-orange.png").toPath(), image.toPath());
        // The FileProvider answers the name; the bytes come as a stream (closing its descriptor
        // would need java.io opened to Robolectric).
        Uri uri = FileProvider.getUriForFile(a, "com.cysatra.cockpit.fileprovider", image);
        shadowOf(a.getContentResolver()).registerInputStream(uri, new FileInputStream(image));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> "Photo successfully submitted.".equals(dialogText()));

        nav(a, R.id.nav_gallery);
        GridView grid = content(a).findViewById(R.id.gridview);
        // The grid is polled until the adapter holds four photos, the existing ones plus the new
        // upload.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        Photo shown = (Photo) grid.getAdapter().getItem(0);
        assertTrue(shown.thumbnailUrl, shown.thumbnailUrl.contains("/catch.png"));
        // Downloading the original URL and comparing bytes shows that the upload was stored
        // unchanged.
        try (InputStream in = new URL(shown.originalUrl).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(image.toPath()), in.readAllBytes()));
        }
    }

    /**
     * Picks the third day but no fished choice, which the form refuses. After choosing fished it
     * saves, and the captain's boat then appears on the third day page of the laydays screen.
     */
    @Test
    public void submitALayday() throws Exception {
        MainActivity a = signedIn("captain@example.com", "reelfish", "Jack Harbor");
        tapRow(a, "Submit a Layday");
        Intent intent = shadowOf(a).getNextStartedActivity();
        LaydayFormActivity form = Robolectric.buildActivity(LaydayFormActivity.class, intent).setup().get();
        ((Spinner) form.findViewById(R.id.day_spinner)).setSelection(2);
        form.findViewById(R.id.save_button).performClick();
        assertEquals("Choose whether you fished", dialogText());

        form.findViewById(R.id.fished_radio).performClick();
        form.findViewById(R.id.save_button).performClick();
        waitFor(form::isFinishing);

        nav(a, R.id.nav_fishing);
        ((ViewPager) content(a).findViewById(R.id.standings_viewpage)).setCurrentItem(2);
        waitFor(() -> {
            // The pager keeps several LaydayFragment pages alive; isMenuVisible marks the one
            // currently shown, and only that page's texts are checked.
            for (Fragment f : a.getSupportFragmentManager().findFragmentById(R.id.fragmentContent).getChildFragmentManager().getFragments()) {
                if (f instanceof LaydayFragment && f.isMenuVisible() && f.getView() != null) {
                    List<String> t = texts(f.getView());
                    return t.contains("Reel Time") && t.contains("Blue Horizon");
                }
            }
            return false;
        });
    }

    /**
     * Declining the confirmation keeps the dashboard and the token. Confirming removes the token
     * and the passcode unlock and returns to the sign-in screen.
     */
    @Test
    public void signOut() throws Exception {
        MainActivity a = signedIn("captain@example.com", "reelfish", "Jack Harbor");
        shadowOf(a).clickMenuItem(R.id.action_logout);
        assertEquals("Are you sure you want to sign out of your account?", dialogText());
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(texts(content(a)).contains("Jack Harbor"));
        assertTrue(prefs().getAccessToken() != null);

        shadowOf(a).clickMenuItem(R.id.action_logout);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> content(a).findViewById(R.id.signin_button) != null);
        assertEquals("Account Sign In", a.getSupportActionBar().getTitle());
        assertNull(prefs().getAccessToken());
        assertFalse(prefs().hasUnlockedTournamentPasscode("101"));
    }

    // ---- helpers ----

    private static MainActivity start() throws Exception {
        // The drawer header only shows the tournament name once the tournament has loaded, so
        // every test starts from a loaded app.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "Cockpit Billfish Classic".equals(((TextView) a.findViewById(R.id.nav_title)).getText().toString()));
        return a;
    }

    /**
     * Also waits for the dashboard's progress bar to leave, so its own loads have finished before
     * a test reads the rows.
     */
    private static MainActivity signedIn(String email, String password, String name) throws Exception {
        MainActivity a = start();
        nav(a, R.id.nav_login);
        login(a, email, password);
        waitFor(() -> texts(content(a)).contains(name) && content(a).findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return a;
    }

    /**
     * Only types and taps; callers wait for the outcome themselves.
     */
    private static void login(MainActivity a, String email, String password) {
        type(content(a), R.id.email_field, email);
        type(content(a), R.id.password_field, password);
        content(a).findViewById(R.id.signin_button).performClick();
    }

    private static Menu menu(MainActivity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Calls the activity's drawer handler directly instead of opening the drawer, then runs the
     * looper once so the fragment transaction commits.
     */
    private static void nav(MainActivity a, int id) throws Exception {
        a.onNavigationItemSelected(menu(a).findItem(id));
        waitFor(() -> true);
    }

    /**
     * Returns an empty stand-alone View when no fragment or view exists yet, so findViewById gives
     * null and texts gives an empty list instead of throwing inside waitFor.
     */
    private static View content(MainActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        return f == null || f.getView() == null ? new View(a) : f.getView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The titles of the dashboard's rows, as the list draws them. */
    private static List<String> rows(MainActivity a) {
        ListView list = content(a).findViewById(R.id.accountListView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no recycled view, and its first text is
            // taken as the title; a row without text would throw here.
            titles.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return titles;
    }

    private static void tapRow(MainActivity a, String title) throws Exception {
        ListView list = content(a).findViewById(R.id.accountListView);
        int i = rows(a).indexOf(title);
        // Passes the row's position as the id as well, which reaches the list's item click
        // listener.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        waitFor(() -> true);
    }

    /**
     * Reads the most recently shown dialog's message, or returns null when no dialog has been
     * shown in this test.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The cast expects the latest dialog to be an androidx AlertDialog, as the sign-out
     * confirmation is.
     */
    private static View button(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    /**
     * A new manager on the application context each time reads whatever the app has stored at that
     * moment.
     */
    private static PreferencesManager prefs() {
        return new PreferencesManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Uses the password grant at oauth/token and returns only the access_token field of the
     * answer.
     */
    private static String token(String email, String password) throws Exception {
        return api("oauth/token", null, new JSONObject().put("username", email).put("password", password).put("grant_type",
                "password").put("client_id", "cockpit-android").put("client_secret", "cockpit-android-secret")).getString("access_token");
    }

    /** GET, or POST with a body. */
    private static JSONObject api(String path, String token, JSONObject body) throws Exception {
        // Every path is relative to the stub server's /api/v2/ root.
        HttpURLConnection c = (HttpURLConnection) new URL(TournamentServer.BASE + "/api/v2/" + path).openConnection();
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            // Writing to the output stream turns the request into a POST; without a body it stays
            // a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request, and an error status throws, which fails the
        // test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
