package com.cysatra.cockpit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.activities.MainActivity;
import com.cysatra.cockpit.fragments.*;
import com.cysatra.cockpit.fragments.account.LoginFragment;
import com.cysatra.cockpit.fragments.account.UserFragment;
import com.cysatra.cockpit.models.PreferencesManager;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.services.ReelPushyService;
import com.google.android.material.navigation.NavigationView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TournamentServer;

/** Issue 5: launch, passcode, update prompt, tournament list, drawer, notifications, follow. */
public class NavigationTest extends AppTest {

    static JSONObject tournament(String id) throws Exception {
        JSONArray all = TournamentServer.data().getJSONArray("tournaments");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString("id").equals(id)) return all.getJSONObject(i);
        return null;
    }

    static MainActivity launch(ActivityController<MainActivity> c) throws Exception {
        MainActivity a = c.setup().get();
        waitFor(() -> content(a) != null);
        return a;
    }

    static MainActivity launch() throws Exception {
        return launch(Robolectric.buildActivity(MainActivity.class));
    }

    static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    static String title(MainActivity a) {
        return String.valueOf(a.getSupportActionBar().getTitle());
    }

    static Menu menu(MainActivity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    static void nav(MainActivity a, int id) throws Exception {
        a.onNavigationItemSelected(menu(a).findItem(id));
        waitFor(() -> true);
    }

    static String header(MainActivity a, int id) {
        return ((TextView) a.findViewById(R.id.nav_view).findViewById(id)).getText().toString();
    }

    static int lock(MainActivity a) {
        return ((DrawerLayout) a.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void enterPasscode(String code) throws Exception {
        AlertDialog d = dialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(code);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog() != d || !d.isShowing());
        waitFor(() -> true);
    }

    static void waitForRows(MainActivity a, int n) throws Exception {
        waitFor(() -> {
            RecyclerView r = content(a).getView() == null ? null : content(a).getView().findViewById(R.id.recycler_view);
            return r != null && r.getChildCount() >= n;
        });
    }

    static View row(MainActivity a, int i) {
        return ((RecyclerView) content(a).getView().findViewById(R.id.recycler_view)).getChildAt(i);
    }

    @Test
    public void launchLandsOnLeaderboardsWithOnlyWhatTheTournamentHas() throws Exception {
        MainActivity a = launch();
        waitFor(() -> content(a) instanceof StandingsFragment);
        assertEquals("Billfish Classic", title(a));
        assertEquals("Cockpit Billfish Classic", header(a, R.id.nav_title));
        assertEquals("June 10 - 12, 2027", header(a, R.id.nav_subtitle));
        View head = ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(Color.parseColor("#0D47A1"), ((ColorDrawable) head.getBackground()).getColor());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu(a).size(); i++) if (menu(a).getItem(i).isVisible()) items.add(menu(a).getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Leaderboards", "Activity Feed", "Participants", "Rules", "Laydays", "Messages", "Photos",
                "Videos", "Statistics", "Schedule", "Video", "Store", "Sponsors", "Account Sign In"), items);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lock(a));
    }

    @Test
    public void privateTournamentStaysLockedUntilItsPasscode() throws Exception {
        tournament("101").put("is_public", false).put("passcode", "marlin").put("locked_to_participants_only", true);
        MainActivity locked = launch();
        waitFor(() -> content(locked) instanceof LockedFragment);
        assertNull(dialog());
        nav(locked, R.id.nav_boats);
        assertTrue(content(locked) instanceof LockedFragment);
        assertEquals("Participants", title(locked));
        nav(locked, R.id.nav_rules);
        assertTrue(content(locked) instanceof InfoFragment);

        tournament("101").put("locked_to_participants_only", false);
        MainActivity a = launch();
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertTrue(content(a) instanceof LockedFragment);
        assertEquals("Cockpit Billfish Classic", title(a));
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertTrue(texts(content(a).getView()).contains("This tournament is private"));
        for (String wrong : new String[]{"", "tuna"}) {
            AlertDialog before = dialog();
            enterPasscode(wrong);
            waitFor(() -> dialog() != before && dialog().isShowing());
            assertTrue(content(a) instanceof LockedFragment);
        }
        enterPasscode("Marlin");
        waitFor(() -> content(a) instanceof StandingsFragment);
        assertEquals("Billfish Classic", title(a));
        nav(a, R.id.nav_boats);
        assertTrue(content(a) instanceof ParticipantsFragment);
    }

    @Test
    public void tooOldAppIsAskedToUpdate() throws Exception {
        TournamentServer.data().put("min_app_version", "2021.2");
        MainActivity a = launch();
        waitFor(() -> dialog() != null && dialog().isShowing());
        AlertDialog d = dialog();
        assertEquals("Don't miss a thing, update the app to stay up to date.",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertTrue(dialog() != d && dialog().isShowing());
    }

    @Test
    public void currentAppIsNotAskedToUpdate() throws Exception {
        TournamentServer.data().put("min_app_version", "2020.8");
        MainActivity a = launch();
        waitFor(() -> content(a) instanceof StandingsFragment);
        assertNull(dialog());
    }

    @Test
    public void tournamentListLoadsThePickOnItsLeaderboards() throws Exception {
        tournament("101").put("multiple_tournaments", true);
        ReelPushyService.getInstance().removeTag("FALLBASH");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = launch(c);
        waitFor(() -> content(a) instanceof TournamentsFragment);
        assertEquals("Tournaments", title(a));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lock(a));
        waitForRows(a, 2);
        assertEquals(Arrays.asList("Cockpit Billfish Classic", "June 10 - 12, 2027"), texts(row(a, 0)));
        assertEquals(Arrays.asList("Cockpit Fall Bash", "September 20 - 21, 2027"), texts(row(a, 1)));
        assertNotNull(((com.facebook.drawee.view.SimpleDraweeView) row(a, 1).findViewById(R.id.logo)).getController());
        row(a, 0).performClick();
        waitFor(() -> content(a) instanceof StandingsFragment);

        // A notification's feed, then a pick from the drawer's list lands on the leaderboards again.
        c.newIntent(new Intent().putExtra("tournament_id", "101").putExtra("type", "score"));
        waitFor(() -> content(a) instanceof FeedFragment);
        nav(a, R.id.nav_tournaments);
        waitForRows(a, 2);
        row(a, 1).performClick();
        waitFor(() -> "Cockpit Fall Bash".equals(header(a, R.id.nav_title)));
        waitFor(() -> true);
        assertTrue(content(a) instanceof StandingsFragment);
        assertEquals("Fall Bash", title(a));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lock(a));
        assertTrue(ReelPushyService.getInstance().alreadyTagged("FALLBASH"));
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        tournament("101").put("code", "MONGO").put("audio_url", "https://example.com/audio").put("forum_url", "https://example.com/forums");
        MainActivity a = launch();
        waitFor(() -> content(a) instanceof StandingsFragment);
        Object[][] screens = {
                {R.id.nav_rules, InfoFragment.class, "Rules"},
                {R.id.nav_schedule, ScheduleFragment.class, "Schedule of Events"},
                {R.id.nav_statistics, StatisticsFragment.class, "Statistics"},
                {R.id.nav_sponsors, SponsorsFragment.class, "Sponsors"},
                {R.id.nav_weigh_stations, SponsorsFragment.class, "Weigh Stations"},
                {R.id.nav_login, LoginFragment.class, "Account Sign In"},
        };
        for (Object[] s : screens) {
            nav(a, (Integer) s[0]);
            assertEquals(s[1], content(a).getClass());
            assertEquals(s[2], title(a));
        }
        nav(a, R.id.nav_audio);
        assertEquals("https://example.com/audio", shadowOf(find(content(a).getView(), WebView.class)).getLastLoadedUrl());
        nav(a, R.id.nav_video);
        assertEquals("http://localhost:8765/media/clip.mp4", shadowOf(find(content(a).getView(), WebView.class)).getLastLoadedUrl());
        nav(a, R.id.nav_forums);
        assertEquals("https://example.com/forums", shadowOf(a).getNextStartedActivity().getDataString());
        nav(a, R.id.nav_store);
        assertEquals("https://example.com/store", shadowOf(a).getNextStartedActivity().getDataString());

        new PreferencesManager(a.getApplication()).setAccessToken(signIn("captain@example.com", "reelfish"));
        nav(a, R.id.nav_login);
        assertTrue(content(a) instanceof UserFragment);
        assertEquals("Account Dashboard", title(a));

        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // what the next frame runs to settle the closing drawer
        waitFor(() -> true);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());
    }

    static String signIn(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TournamentServer.BASE + "/api/v2/oauth/token").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("username", email).put("password", password).put("grant_type", "password")
                    .put("client_id", "cockpit-android").put("client_secret", "cockpit-android-secret").toString().getBytes("UTF-8"));
        }
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("access_token");
    }

    @Test
    public void notificationOpensTheFeedOrTheMessages() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = launch(c);
        waitFor(() -> content(a) instanceof StandingsFragment);
        c.newIntent(new Intent().putExtra("tournament_id", "101").putExtra("type", "message"));
        waitFor(() -> content(a) instanceof ActivityFeedFragment && content(a).getView() != null
                && texts(content(a).getView()).contains("Awards dinner tonight on the club lawn."));
        assertEquals("Messages", title(a));
        c.newIntent(new Intent().putExtra("tournament_id", "103").putExtra("type", "score"));
        waitFor(() -> content(a) instanceof FeedFragment);
        assertEquals("Cockpit Fall Bash", header(a, R.id.nav_title));
        assertEquals("Feed", title(a));
    }

    @Test
    public void followAndUnfollowOnProfiles() throws Exception {
        for (String tag : new String[]{"boat_1", "angler_1", "team_1"}) ReelPushyService.getInstance().removeTag(tag);
        MainActivity a = launch();
        waitFor(() -> content(a) instanceof StandingsFragment);
        nav(a, R.id.nav_boats);
        waitForRows(a, 1);
        ParticipantsFragment participants = (ParticipantsFragment) content(a);
        assertEquals("Reel Time", texts(row(a, 0)).get(0));
        row(a, 0).performClick();
        waitFor(() -> follow(a) != null && follow(a).getVisibility() == View.VISIBLE);
        assertEquals("Boat Profile", title(a));
        assertEquals("Follow", follow(a).getText().toString());
        follow(a).performClick();
        assertEquals("Following", follow(a).getText().toString());
        assertTrue(ReelPushyService.getInstance().alreadyTagged("boat_1"));

        // The up arrow pops the profile.
        find(a.findViewById(R.id.toolbar), ImageButton.class).performClick();
        waitFor(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals("Participants", title(a));
        row(a, 0).performClick();
        waitFor(() -> follow(a) != null && follow(a).getVisibility() == View.VISIBLE);
        assertEquals("Following", follow(a).getText().toString());
        follow(a).performClick();
        assertEquals("Follow", follow(a).getText().toString());
        assertFalse(ReelPushyService.getInstance().alreadyTagged("boat_1"));
        a.onBackPressed();
        waitFor(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 0);

        RecyclerView list = participants.getView().findViewById(R.id.recycler_view);
        list.scrollToPosition(3);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        assertEquals("Jack Harbor", texts(list.findViewHolderForAdapterPosition(3).itemView).get(0));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor(() -> follow(a) != null && follow(a).getVisibility() == View.VISIBLE);
        assertEquals("Angler Profile", title(a));
        follow(a).performClick();
        assertTrue(ReelPushyService.getInstance().alreadyTagged("angler_1"));
        a.onBackPressed();
        waitFor(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 0);

        participants.showTeam(Team.createTeam(new JSONObject().put("id", "1").put("name", "Reel Time Fishing")));
        waitFor(() -> follow(a) != null && follow(a).getVisibility() == View.VISIBLE);
        assertEquals("Team Profile", title(a));
        follow(a).performClick();
        assertEquals("Following", follow(a).getText().toString());
        assertTrue(ReelPushyService.getInstance().alreadyTagged("team_1"));
    }

    static Button follow(MainActivity a) {
        Fragment f = content(a);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.followButton);
    }
}
