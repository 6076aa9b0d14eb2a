/*
 * Drives MainActivity under Robolectric against a stub tournament server, whose shared data each
 * test edits before it launches the activity. Helpers launch or steer the activity, and then call
 * settle, which waits until the HTTP client has no calls left and the main looper is idle, so
 * assertions see answers already handled. The tests cover the landing screen, the passcode lock,
 * the update prompt, the tournament list, the drawer items, notifications delivered as new
 * intents, and following profiles. Push tags are checked through the ReelPushyService singleton,
 * so tests clear the tags they assert on.
 */
package com.cysatra.cockpit;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.common.ANRequest;
import com.cysatra.cockpit.activities.MainActivity;
import com.cysatra.cockpit.fragments.*;
import com.cysatra.cockpit.fragments.account.LoginFragment;
import com.cysatra.cockpit.fragments.account.UserFragment;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.services.ReelPushyService;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import stubserver.TournamentServer;

/** Launch, passcode, update prompt, tournament list, drawer, notifications, follow. */
public class NavigationTest extends AppTest {

    /** The configured tournament (101) as the server hands it out. */
    static JSONObject billfish() throws Exception {
        // The tests put values on this object and then launch, relying on those edits to show up
        // in the server's next answers.
        return TournamentServer.data().getJSONArray("tournaments").getJSONObject(0);
    }

    /** Runs the main looper until the app's calls are answered and their answers handled. */
    static void settle() throws Exception {
        // The networking library keeps its OkHttp client in a private static field, so reflection
        // reads it with get(null) to reach the dispatcher.
        Field f = ANRequest.class.getDeclaredField("client");
        f.setAccessible(true);
        Dispatcher d = ((OkHttpClient) f.get(null)).dispatcher();
        // Both conditions are needed: an empty dispatcher with callbacks still queued on the
        // looper, or an idle looper while a call is in flight, would each let assertions run
        // before the answer is on screen.
        waitFor(() -> d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(getMainLooper()).isIdle());
    }

    static MainActivity launch(ActivityController<MainActivity> c) throws Exception {
        // setup() runs create, start and resume; settle then lets the launch requests finish.
        MainActivity a = c.setup().get();
        settle();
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

    static void notify(ActivityController<MainActivity> c, String id, String type) throws Exception {
        // Stands in for tapping a push notification: the intent with tournament id and type extras
        // reaches the running activity through newIntent, then its requests settle.
        c.newIntent(new Intent().putExtra("tournament_id", id).putExtra("type", type));
        settle();
    }

    static void nav(MainActivity a, int id) throws Exception {
        // Calls the activity's drawer handler directly with the menu item, without opening the
        // drawer.
        a.onNavigationItemSelected(menu(a).findItem(id));
        settle();
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int lock(MainActivity a) {
        return ((DrawerLayout) a.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    /**
     * Depth-first search that checks v itself first and returns the first view of the class, or
     * null if the subtree has none.
     */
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

    /**
     * Relies on the latest dialog being the passcode prompt, with its first EditText as the code
     * field.
     */
    static void enterPasscode(String code) throws Exception {
        AlertDialog d = dialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(code);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Scrolls first because the RecyclerView only binds holders for positions on screen;
     * findViewHolderForAdapterPosition stays null until the bind happens.
     */
    static View row(MainActivity a, int i) throws Exception {
        RecyclerView r = content(a).getView().findViewById(R.id.recycler_view);
        r.scrollToPosition(i);
        waitFor(() -> r.findViewHolderForAdapterPosition(i) != null);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    static Button follow(MainActivity a) {
        return content(a).getView().findViewById(R.id.followButton);
    }

    /** The follow button of the profile just opened, once loaded. */
    static Button profile(MainActivity a) throws Exception {
        // The profile loads asynchronously, and the follow button becomes visible only after the
        // load, so its visibility marks a finished load.
        settle();
        assertEquals(View.VISIBLE, follow(a).getVisibility());
        return follow(a);
    }

    @Test
    public void launchLandsOnLeaderboardsWithOnlyWhatTheTournamentHas() throws Exception {
        MainActivity a = launch();
        assertTrue(content(a) instanceof StandingsFragment);
        assertTrue(texts(content(a).getView()).contains("Billfish Release"));
        assertEquals("Billfish Classic", title(a));
        assertNull(dialog());
        // The drawer header prefixes the tournament name with "Cockpit " and shows the date range
        // below it.
        assertEquals("Cockpit Billfish Classic", text(a, R.id.nav_title));
        assertEquals("June 10 - 12, 2027", text(a, R.id.nav_subtitle));
        View head = (View) a.findViewById(R.id.nav_title).getParent();
        // The header background is painted with the tournament's primary_color.
        assertEquals(Color.parseColor("#0D47A1"), ((ColorDrawable) head.getBackground()).getColor());
        String items = "";
        // Collects the titles of visible items in menu order, so the single expected string checks
        // both which items show and in what order.
        for (int i = 0; i < menu(a).size(); i++) if (menu(a).getItem(i).isVisible()) items += menu(a).getItem(i).getTitle() + ", ";
        assertEquals("Leaderboards, Activity Feed, Participants, Rules, Laydays, Messages, Photos, Videos, Statistics, Schedule, "
                + "Video, Store, Sponsors, Account Sign In, ", items);
    }

    @Test
    public void privateTournamentStaysLockedUntilItsPasscode() throws Exception {
        // With is_public false and locked_to_participants_only set, launch shows the locked screen
        // and no passcode dialog.
        billfish().put("is_public", false).put("passcode", "marlin").put("locked_to_participants_only", true);
        MainActivity locked = launch();
        assertTrue(content(locked) instanceof LockedFragment);
        assertNull(dialog());
        nav(locked, R.id.nav_boats);
        assertTrue(content(locked) instanceof LockedFragment);
        assertEquals("Participants", title(locked));
        // Rules stay open while locked; Participants and Laydays show the lock, but under their
        // own titles.
        nav(locked, R.id.nav_rules);
        assertTrue(content(locked) instanceof InfoFragment);
        nav(locked, R.id.nav_fishing);
        assertTrue(content(locked) instanceof LockedFragment);
        assertEquals("Laydays", title(locked));

        // Without the participants-only flag, the same private tournament asks for its passcode at
        // launch.
        billfish().put("locked_to_participants_only", false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = launch(c);
        assertTrue(dialog().isShowing());
        assertTrue(content(a) instanceof LockedFragment);
        assertTrue(texts(content(a).getView()).contains("This tournament is private"));
        // An empty code and a wrong one each close the dialog and show a fresh one, and the lock
        // stays in place.
        for (String wrong : new String[]{"", "tuna"}) {
            AlertDialog before = dialog();
            enterPasscode(wrong);
            assertTrue(dialog() != before && dialog().isShowing());
            assertTrue(content(a) instanceof LockedFragment);
        }
        // "Marlin" is accepted while the stored passcode is "marlin", so the comparison ignores
        // case.
        enterPasscode("Marlin");
        assertTrue(content(a) instanceof StandingsFragment);
        assertEquals("Billfish Classic", title(a));
        nav(a, R.id.nav_boats);
        assertTrue(texts(content(a).getView()).contains("Reel Time"));

        // Another private tournament keeps its own lock, and its notification waits behind it.
        notify(c, "102", "score");
        // Tournament 102 is locked separately, so the score notification's feed appears only after
        // that tournament's passcode is entered.
        assertTrue(content(a) instanceof LockedFragment);
        enterPasscode("marlin");
        assertTrue(content(a) instanceof FeedFragment);
    }

    @Test
    public void tooOldAppIsAskedToUpdate() throws Exception {
        // With this min_app_version on the server, launch shows the update dialog.
        TournamentServer.data().put("min_app_version", "2021.2");
        MainActivity a = launch();
        AlertDialog d = dialog();
        assertEquals("Don't miss a thing, update the app to stay up to date.",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition just runs the looper once, so the click's work is processed.
        waitFor(() -> true);
        // The positive button opens the store listing through the market scheme with the app's
        // package name.
        assertEquals("market://details?id=com.cysatra.cockpit", shadowOf(a).getNextStartedActivity().getDataString());
        // The clicked dialog closes and another is shown, so the prompt stays up after the store
        // opens.
        assertTrue(!d.isShowing() && dialog().isShowing());
    }

    @Test
    public void tournamentListLoadsThePickOnItsLeaderboards() throws Exception {
        // multiple_tournaments makes launch land on the tournament list with the drawer locked
        // shut.
        billfish().put("multiple_tournaments", true);
        // Clears the tag first, so the later alreadyTagged check shows that picking that
        // tournament subscribes to it.
        ReelPushyService.getInstance().removeTag("FALLBASH");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = launch(c);
        assertTrue(content(a) instanceof TournamentsFragment);
        assertEquals("Tournaments", title(a));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lock(a));
        assertEquals(Arrays.asList("Cockpit Billfish Classic", "June 10 - 12, 2027"), texts(row(a, 0)));
        assertEquals(Arrays.asList("Cockpit Fall Bash", "September 20 - 21, 2027"), texts(row(a, 1)));
        // A non-null controller on the logo view shows that an image load was set up for the row.
        assertNotNull(((com.facebook.drawee.view.SimpleDraweeView) row(a, 1).findViewById(R.id.logo)).getController());
        // After the activity is rebuilt, the list must still answer clicks.
        remake(a); // as after a rotation
        row(a, 0).performClick();
        settle();
        assertTrue(content(a) instanceof StandingsFragment);

        // After a notification's feed, a pick from the drawer's list lands on the leaderboards again.
        notify(c, "101", "score");
        assertTrue(content(a) instanceof FeedFragment);
        // The drawer's Tournaments item brings back the list even after the feed was opened by a
        // notification.
        nav(a, R.id.nav_tournaments);
        row(a, 1).performClick();
        settle();
        assertEquals("Cockpit Fall Bash", text(a, R.id.nav_title));
        assertTrue(content(a) instanceof StandingsFragment);
        assertEquals("Fall Bash", title(a));
        // Once a tournament is picked, the drawer is unlocked again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lock(a));
        assertTrue(ReelPushyService.getInstance().alreadyTagged("FALLBASH"));
    }

    @Test
    public void tournamentListOutlivesAFailedSearchAndBeingLeft() throws Exception {
        // A crash in a late callback would not fail the test by itself, so a default handler
        // collects uncaught exceptions from any thread.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            billfish().put("multiple_tournaments", true);
            TournamentServer.data().put("search_error", "Search is unavailable");
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
            TournamentsFragment list = (TournamentsFragment) content(launch(c));
            // Waits until the failed first search has finished and hidden its spinner.
            waitFor(() -> list.progressBar.getVisibility() == View.GONE);

            // Left before the next search answers (the server answers under its store's lock).
            TournamentServer.data().remove("search_error");
            // While this lock is held the server cannot answer, so the refresh is still pending
            // when the activity is destroyed, and its answer arrives afterwards.
            synchronized (Class.forName("stubserver.Store")) {
                list.refreshData();
                c.pause().stop().destroy();
            }
            // Up to 50 rounds of 20 ms, about one second, to let the late answer land and its
            // callbacks run, stopping at the first crash.
            for (int i = 0; i < 50 && crashes.isEmpty(); i++) {
                Thread.sleep(20);
                waitFor(() -> true);
            }
            assertEquals(List.of(), crashes);
        } finally {
            // Restored in finally so later tests keep the original handler even when this one
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        // Setting the code, audio_url and forum_url makes the matching drawer items appear.
        billfish().put("code", "MONGO").put("audio_url", "https://example.com/audio").put("forum_url", "https://example.com/forums");
        MainActivity a = launch();
        // The fifth element, where present, is the expected number of list rows.
        Object[][] screens = { // id, screen, title, a text it shows
                {R.id.nav_schedule, ScheduleFragment.class, "Schedule of Events", "Captains' Meeting"},
                {R.id.nav_statistics, StatisticsFragment.class, "Statistics", "Dolphin"},
                {R.id.nav_rules, InfoFragment.class, "Rules", null},
                {R.id.nav_sponsors, SponsorsFragment.class, "Sponsors", null, 3},
                {R.id.nav_weigh_stations, SponsorsFragment.class, "Weigh Stations", null, 1},
                {R.id.nav_login, LoginFragment.class, "Account Sign In", "Sign In"},
        };
        for (Object[] s : screens) {
            nav(a, (Integer) s[0]);
            assertEquals(s[1], content(a).getClass());
            assertEquals(s[2], title(a));
            if (s[3] != null) assertTrue(texts(content(a).getView()).contains(s[3]));
            // The same SponsorsFragment shows 3 rows under Sponsors and 1 under Weigh Stations, so
            // the row count depends on which drawer item opened it.
            if (s.length > 4) assertEquals(s[4], ((BaseFragment) content(a)).listView.getCount());
        }
        View login = content(a).getView();
        ((EditText) login.findViewById(R.id.email_field)).setText("captain@example.com");
        ((EditText) login.findViewById(R.id.password_field)).setText("reelfish");
        login.findViewById(R.id.signin_button).performClick();
        settle();
        // Leaving and coming back to the sign-in item shows the account dashboard once a user is
        // signed in.
        nav(a, R.id.nav_sponsors);
        nav(a, R.id.nav_login);
        assertTrue(content(a) instanceof UserFragment);
        assertEquals("Account Dashboard", title(a));
        assertTrue(texts(content(a).getView()).contains("Jack Harbor"));

        nav(a, R.id.nav_audio);
        assertEquals("https://example.com/audio", shadowOf(find(content(a).getView(), WebView.class)).getLastLoadedUrl());
        nav(a, R.id.nav_video);
        // The Video item loads a URL served by the local stub server into a WebView.
        assertEquals("http://localhost:8765/media/clip.mp4", shadowOf(find(content(a).getView(), WebView.class)).getLastLoadedUrl());
        nav(a, R.id.nav_forums);
        // Forums and Store open outside the app through started activities, rather than in the
        // content area.
        assertEquals("https://example.com/forums", shadowOf(a).getNextStartedActivity().getDataString());
        nav(a, R.id.nav_store);
        assertEquals("https://example.com/store", shadowOf(a).getNextStartedActivity().getDataString());

        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open must close the drawer, not finish the activity.
        a.onBackPressed();
        // Idling a second runs the close animation's posted steps.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // In a test nothing draws frames, so computeScroll is called by hand.
        drawer.computeScroll(); // what the next frame runs to settle the closing drawer
        waitFor(() -> true);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());
    }

    @Test
    public void notificationOpensTheFeedOrTheMessages() throws Exception {
        // Gives the third tournament in the server data a forum URL, so switching to it through a
        // notification should reveal the Forums item.
        TournamentServer.data().getJSONArray("tournaments").getJSONObject(2).put("forum_url", "https://example.com/forums");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = launch(c);
        // A "message" notification opens the messages feed; a "score" notification opens the plain
        // feed.
        notify(c, "101", "message");
        assertTrue(content(a) instanceof ActivityFeedFragment);
        assertTrue(texts(content(a).getView()).contains("Awards dinner tonight on the club lawn."));
        assertEquals("Messages", title(a));
        // A notification for another tournament switches the current tournament, as the header
        // title shows.
        notify(c, "103", "score");
        assertTrue(content(a) instanceof FeedFragment);
        assertEquals("Cockpit Fall Bash", text(a, R.id.nav_title));
        assertEquals("Feed", title(a));
        assertTrue(menu(a).findItem(R.id.nav_forums).isVisible());
    }

    @Test
    public void followAndUnfollowOnProfiles() throws Exception {
        ReelPushyService pushy = ReelPushyService.getInstance();
        // Removes the three tags this test follows, so each profile starts at "Follow".
        for (String tag : new String[]{"boat_1", "angler_1", "team_1"}) pushy.removeTag(tag);
        MainActivity a = launch();
        nav(a, R.id.nav_boats);
        ParticipantsFragment participants = (ParticipantsFragment) content(a);
        row(a, 0).performClick();
        assertEquals("Follow", profile(a).getText().toString());
        assertEquals("Boat Profile", title(a));
        follow(a).performClick();
        assertEquals("Following", follow(a).getText().toString());
        assertTrue(pushy.alreadyTagged("boat_1"));

        // The up arrow pops the profile.
        find(a.findViewById(R.id.toolbar), ImageButton.class).performClick();
        settle();
        // Up pops the profile off the back stack, leaving it empty and restoring the list's title.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Participants", title(a));
        row(a, 0).performClick();
        assertEquals("Following", profile(a).getText().toString());
        follow(a).performClick();
        assertEquals("Follow", follow(a).getText().toString());
        // Unfollowing removes the push tag again.
        assertFalse(pushy.alreadyTagged("boat_1"));
        a.onBackPressed();
        settle();

        // Row 3 of the participants list is an angler row, which opens an angler profile.
        assertEquals("Jack Harbor", texts(row(a, 3)).get(0));
        row(a, 3).performClick();
        profile(a).performClick();
        assertEquals("Angler Profile", title(a));
        assertTrue(pushy.alreadyTagged("angler_1"));
        a.onBackPressed();
        settle();

        // Opens a team profile by calling showTeam with a minimal team object built here.
        participants.showTeam(Team.createTeam(new JSONObject().put("id", "1").put("name", "Reel Time Fishing")));
        profile(a).performClick();
        assertEquals("Team Profile", title(a));
        // Tapping Follow on the team profile subscribes to the team's tag.
        assertEquals("Following", follow(a).getText().toString());
        assertTrue(pushy.alreadyTagged("team_1"));
    }
}
