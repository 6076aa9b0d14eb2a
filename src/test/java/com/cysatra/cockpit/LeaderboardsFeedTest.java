/*
 * Robolectric tests drive MainActivity against the stub tournament server and check leaderboards,
 * the activity feed, profiles, participants, statistics and the sponsor banner. Most tests call
 * start, navigate by tapping views found by their exact text or by picking drawer items, and wait
 * with waitFor for asynchronous loads before asserting on the texts of the view tree. The helpers
 * share the controller, activity and root fields, which start and recreate reset, so start must
 * run before any helper that reads them. Some tests change the stub server's data before start so
 * that the app loads the changed fixtures.
 */
package com.cysatra.cockpit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cysatra.cockpit.activities.MainActivity;
import com.cysatra.cockpit.activities.MediaActivity;
import com.cysatra.cockpit.adapters.StandingsAdapter;
import com.cysatra.cockpit.fragments.ActivityFeedFragment;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.fragments.LeaderboardFragment;
import com.cysatra.cockpit.fragments.StandingsFragment;
import com.cysatra.cockpit.fragments.StatisticsFragment;
import com.cysatra.cockpit.models.Standing;
import com.cysatra.cockpit.models.Tournament;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.navigation.NavigationView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.TournamentServer;

/** Leaderboards, the activity feed, profiles, participants, statistics and the sponsor banner. */
public class LeaderboardsFeedTest extends AppTest {
    /**
     * Kept so recreate can rebuild this same activity; activity and root are reassigned after
     * every start or recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View root;

    /**
     * setup runs create, start and resume; waiting for a board title to appear means the
     * tournament's standings have loaded before a test taps anything.
     */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("Gamefish"));
    }

    /** Recreates the activity from its saved state, as after a rotation. */
    private void recreate() {
        // The controller now holds a new activity, so without reassigning activity and root the
        // helpers would search the destroyed activity's window.
        controller.recreate();
        activity = controller.get();
        root = activity.getWindow().getDecorView();
    }

    /**
     * Calls the activity's listener directly with the menu item, without opening the drawer.
     */
    private void drawer(int item) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    /**
     * String.valueOf turns a null title into "null" instead of throwing, so waitFor comparisons
     * keep failing until a title is set.
     */
    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** The shown fragment of the class that is its pager's current page, at any depth, or null. */
    private BaseFragment shown(Class<?> c) {
        return shown(activity.getSupportFragmentManager(), c);
    }

    /**
     * Depth first: each fragment of this manager is checked before its children. isMenuVisible
     * tells the pager's current page from its neighbours, which stay added and visible; isShown
     * rules out pages whose parent screen is hidden.
     */
    private static BaseFragment shown(FragmentManager fm, Class<?> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f) && f.isVisible() && f.isMenuVisible() && f.getView().isShown()) return (BaseFragment) f;
            // Only added fragments are searched, because asking an unattached fragment for its
            // child manager throws.
            BaseFragment child = f.isAdded() ? shown(f.getChildFragmentManager(), c) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The shown leaderboard page. */
    private View board() {
        // Null when no leaderboard page is current, so waitFor lambdas can compare board() with an
        // earlier page.
        BaseFragment f = shown(LeaderboardFragment.class);
        return f == null ? null : f.getView();
    }

    /** The list of the shown feed page. */
    private RecyclerView feed() {
        BaseFragment f = shown(ActivityFeedFragment.class);
        return f == null ? null : f.getView().findViewById(R.id.recycler_view);
    }

    /** The row of the list holding the text, scrolled to. */
    private static View row(RecyclerView list, String text) throws Exception {
        // Without this wait the loop below would fail at once on an empty adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Scrolls one position further on each pass until the text is laid out, and fails once the
        // index passes the item count.
        for (int i = 0; find(list, text) == null; i++) {
            if (i >= list.getAdapter().getItemCount()) fail("no " + text + " in the list");
            list.scrollToPosition(i);
            // An always-true wait lets the main looper lay out the scrolled rows before find runs
            // again.
            waitFor(() -> true);
        }
        View v = find(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /**
     * Inclusive run of texts from the first occurrence of from to the first occurrence of to; both
     * must be present with from not after to, or subList throws.
     */
    private List<String> span(String from, String to) {
        List<String> t = texts(root);
        return t.subList(t.indexOf(from), t.indexOf(to) + 1);
    }

    private static void has(View v, String... t) {
        // The failure message is the full text list; containsAll ignores order and duplicates.
        assertTrue(texts(v).toString(), texts(v).containsAll(List.of(t)));
    }

    private static void waitText(View v, String text) throws Exception {
        waitFor(() -> texts(v).contains(text));
    }

    /** Taps the shown view with the text: its list row, or the nearest clickable view holding it. */
    private static void tap(View in, String text) {
        View v = find(in, text);
        while (!(v.getParent() instanceof AdapterView) && !v.isClickable()) v = (View) v.getParent();
        if (v.isClickable()) {
            v.performClick();
        } else {
            // List rows are not clickable themselves, so the item click goes through the
            // AdapterView with the row's position, which reaches its item click listener.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        }
    }

    private static View find(View v, String text) {
        // Hidden or gone subtrees are skipped, so a hidden view with the same text is never
        // matched. The text must match whole, line breaks included.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Posts the form to the server's API and answers the body. */
    private static String post(String path, String token, String form) throws Exception {
        // setDoOutput with a body makes this a POST; the token is sent as the full Authorization
        // value, such as "Bearer " and the token.
        HttpURLConnection c = (HttpURLConnection) new URL(stubserver.TournamentServer.BASE + "/api/" + path).openConnection();
        if (token != null) c.setRequestProperty("Authorization", token);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // With "\\A" as the delimiter the whole stream is one token, so next returns the
            // entire body; an empty body makes next throw.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void leaderboardStandingsFromScoresOpenProfiles() throws Exception {
        start();
        assertEquals("Billfish Classic", title());
        has(root, "Leaderboards", "Prizes", "Billfish Release", "Gamefish", "Daily Challenge");
        assertTrue(root.findViewById(R.id.cover_image_view).isShown());

        // Opens the board titled with this text from the standings list.
        tap(root, "Gamefish");
        waitText(root, "Sam Rivers");
        assertEquals("Gamefish", title());
        View board = board();
        has(root, "All", "Day 1", "Day 2", "Day 3", "OVERALL", "LADY", "JUNIOR");
        // All days, dolphin pounds and sailfish inches: Sam 68 + 25 lb 4 oz.
        assertEquals(List.of("1", "Sam Rivers", "46' Bertram", "93.3", "2", "Mia Harbor", "54' Viking", "72"),
                texts(board).subList(0, 8));

        // The LADY tab lists only that division's entries, and an entry with no scores still shows
        // with 0.
        tap(root, "LADY");
        waitFor(() -> texts(board).contains("Lena Cruz") && !texts(board).contains("Sam Rivers"));
        assertEquals(List.of("1", "Mia Harbor", "54' Viking", "72", "2", "Lena Cruz", "60' Hatteras", "0"), texts(board));

        tap(board, "Mia Harbor");
        waitFor(() -> "Angler Profile".equals(title()));
        has(root, "Mia Harbor", "Feed", "Stats");
        // The first back leaves the profile for the same board page; the second returns to the
        // standings.
        activity.onBackPressed();
        waitFor(() -> "Gamefish".equals(title()) && board.isShown());
        activity.onBackPressed();
        waitFor(() -> "Billfish Classic".equals(title()));
    }

    @Test
    public void standingRowsRecycledForAnAnglerDropTheBoatsHoursAndAvatar() throws Exception {
        // Builds the adapter outside any activity from two standings fetched from the stub API, a
        // boat row first and an angler row second.
        String key = "Token cockpit-api-key";
        ArrayList<Standing> rows = new ArrayList<>();
        for (String type : List.of("boats", "anglers")) {
            rows.add(Standing.createStanding(ScoresTripsTest.call("v1/leaderboards/1.json?type=" + type, null, key).getJSONArray("data").getJSONObject(0)));
        }
        Tournament t = Tournament.createTournament(ScoresTripsTest.call("v1/tournaments/101.json", null, key).getJSONObject("data"));
        StandingsAdapter adapter = new StandingsAdapter(rows, t, ScoresTripsTest.app());
        FrameLayout parent = new FrameLayout(ScoresTripsTest.app());
        // A null convertView makes the adapter inflate a fresh row; the boat standing fills its
        // hours text and avatar.
        View row = adapter.getView(0, null, parent);
        SimpleDraweeView avatar = row.findViewById(R.id.avatar);
        String boatAvatar = rows.get(0).boat.avatar;
        // The fourth text of a boat row carries the remaining hours.
        assertTrue(texts(row).toString(), texts(row).get(3).endsWith(" hours left") && String.valueOf(avatar.getController()).contains(boatAvatar));
        // Passing the same row back as convertView makes the adapter reuse it for the angler, so
        // any boat-only text or avatar left over would show in these assertions.
        adapter.getView(1, row, parent);
        assertFalse(texts(row).toString(), String.join(" ", texts(row)).contains("hours left"));
        assertFalse(String.valueOf(avatar.getController()).contains(boatAvatar));
    }

    /** Taps the page's thumbnail in a trip row's video pager; answers the video URL opened. */
    private String tapPage(View tripRow, int page) throws Exception {
        // The trip row's second child is its video pager.
        ViewPager pager = (ViewPager) ((ViewGroup) tripRow).getChildAt(1);
        pager.setCurrentItem(page, false);
        // Lets the pager create and attach the page's fragment before its view is read.
        waitFor(() -> true);
        ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.thumbnail).performClick();
        // Each started activity is consumed from the shadow's queue, so every tap is read once.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void feedTripRowsOpenEachPagesVideoAndBearDatesTheyCannotRead() throws Exception {
        // Fixtures are changed before start so the feed loads them.
        JSONArray trips = stubserver.TournamentServer.data().getJSONArray("trips");
        // Trip 1 without its start video: the end video, then score 1's photo. Trips 2 and 3 with
        // a date written with a space.
        trips.getJSONObject(0).put("start_video", "");
        trips.getJSONObject(1).put("end_date", "2027-06-11 16:45:00").put("end_video", trips.getJSONObject(0).get("end_video"))
                .put("end_video_cover", trips.getJSONObject(0).get("end_video_cover"));
        trips.getJSONObject(2).put("start_date", "2027-06-12 06:05:00");
        start();
        drawer(R.id.nav_scores);
        waitFor(() -> "Feed".equals(title()));
        RecyclerView all = feed();
        View trip1 = row(all, "Trip 1 - completed\n33 points");
        // With the start video blank, page 0 plays the end video and page 1 opens the first
        // score's photo.
        assertTrue(tapPage(trip1, 0).endsWith("/media/clip.mp4?fit=max"));
        assertTrue(tapPage(trip1, 1).endsWith("/media/fish-green.png?fit=max"));

        View trip2 = row(all, "Trip 2 - ended\n372 points");
        tapPage(trip2, 1);
        // A date written with a space leaves the subtitle empty and does not break the row.
        assertEquals("", ((TextView) trip2.findViewById(R.id.viewpager_subtitle)).getText().toString());
        View trip3 = row(all, "Trip 1 - active\n25 points");
        assertEquals("", ((TextView) trip3.findViewById(R.id.viewpager_subtitle)).getText().toString());
    }

    @Test
    public void boardWithoutOverallHasOneTabPerDayAndOpensTeams() throws Exception {
        start();
        tap(root, "Daily Challenge");
        waitText(root, "Blue Water Crew");
        List<String> t = texts(root);
        // Without an overall board there is no All tab, and Day 1 appears once.
        assertFalse(t.contains("All"));
        assertEquals(1, t.stream().filter("Day 1"::equals).count());
        has(root, "Day 2", "Day 3", "TEAMS", "SENIOR");
        // Day 1: a 300 point release and a 68 inch sailfish against a 32 lb 8 oz dolphin.
        View day1 = board();
        // 300 release points plus 68 sailfish inches gives 368; 32 lb 8 oz gives 32 plus 8/16,
        // that is 32.5.
        assertEquals(List.of("1", "Blue Water Crew", "Stuart, FL", "368", "2", "Reel Time Fishing", "Palm Beach, FL", "32.5"), texts(day1));

        tap(root, "Day 3");
        // The earlier page may still be found for a moment, so the wait requires a different page.
        waitFor(() -> board() != null && board() != day1);
        View day3 = board();
        waitFor(() -> texts(day3).contains("25.3"));
        assertEquals(List.of("1", "Blue Water Crew", "Stuart, FL", "25.3", "2", "Reel Time Fishing", "Palm Beach, FL", "0"), texts(day3));

        tap(day3, "Reel Time Fishing");
        waitFor(() -> "Team Profile".equals(title()));
        waitText(root, "Anglers");
        has(root, "Reel Time Fishing", "Feed", "Stats");
        // The profile is pushed over the board page, which stays in place to come back to.
        assertFalse("the leaderboard stays under the team", day3.isShown());
        activity.onBackPressed();
        waitFor(() -> "Daily Challenge".equals(title()) && day3.isShown());

        tap(root, "SENIOR");
        // A division with no entries shows the empty message instead of rows.
        waitFor(() -> board() != null && texts(board()).contains("No standings to display yet."));
    }

    @Test
    public void feedPagesByDayAndOpensProfilesPhotosVideosAndMessages() throws Exception {
        // A password grant at the OAuth endpoint yields the access token used for posting scores.
        String token = "Bearer " + new JSONObject(post("v2/oauth/token", null, "grant_type=password&username=captain%40example.com"
                + "&password=reelfish&client_id=cockpit-android&client_secret=cockpit-android-secret")).getString("access_token");
        // Twenty extra scores, timed 10:00 to 10:19, push the All feed past its first page.
        for (int i = 0; i < 20; i++) {
            post("v2/scores.json", token, "score[tournament_id]=101&score[angler_id]=2&score[score_type_id]=1"
                    + "&score[official_date]=2027-06-09&score[official_time]=" + URLEncoder.encode(String.format("10:%02d:00", i), "UTF-8")
                    + "&score[message]=Practice+" + i);
        }
        start();
        drawer(R.id.nav_scores);
        waitFor(() -> "Feed".equals(title()));
        has(root, "All", "Day 1", "Day 2", "Day 3");
        RecyclerView all = feed();
        // The first page holds 25 items; scrolling to the last one loads the remaining 8, making
        // 33.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 25);
        assertEquals("Awards dinner tonight on the club lawn.", ((TextView) all.getChildAt(0).findViewById(R.id.message)).getText().toString());
        all.scrollToPosition(24);
        waitFor(() -> all.getAdapter().getItemCount() == 33);
        row(all, "Practice 0");

        tap(root, "Day 2");
        waitFor(() -> feed() != null && feed() != all);
        RecyclerView day2 = feed();
        row(day2, "Junior angler dolphin").performClick();
        waitFor(() -> "Boat Profile".equals(title()));
        has(root, "Sea Hunter");
        activity.onBackPressed();
        waitFor(() -> "Feed".equals(title()) && day2.isShown());
        // Returning from the profile keeps the day page's 5 items.
        assertEquals(5, day2.getAdapter().getItemCount());

        row(day2, "Weather delay: lines in moved to 9:00.").findViewById(R.id.photo_container).performClick();
        // A photo row opens a dialog rather than an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        tap(root, "Day 1");
        waitFor(() -> feed() != null && feed() != day2);
        row(feed(), "Sailfish off the ledge").findViewById(R.id.photo_container).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("url").contains("/media/clip.mp4"));
        // MediaActivity built from the same intent must not finish itself on setup.
        assertFalse(Robolectric.buildActivity(MediaActivity.class, video).setup().get().isFinishing());

        // Back on the feed, its day page shows its rows again; so it does when the system makes the
        // feed again, as after a rotation.
        back(activity);
        waitFor(() -> feed() != null && feed().getAdapter() != null);
        row(feed(), "Sailfish off the ledge");
        int dayOne = feed().getAdapter().getItemCount();
        remake(activity);
        waitFor(() -> feed() != null && feed().getAdapter() != null && feed().getAdapter().getItemCount() > 0);
        // After the system remakes the feed, the day page shows as many rows as before.
        assertEquals(dayOne, feed().getAdapter().getItemCount());
        row(feed(), "Sailfish off the ledge");

        drawer(R.id.nav_messages);
        assertEquals("Messages", title());
        waitFor(() -> feed() != null && feed().getAdapter() != null && feed().getAdapter().getItemCount() == 3);
        row(feed(), "Welcome to the Cockpit Billfish Classic! Lines in at 8:00.");
        // The feed's day pages went with it.
        assertEquals(List.of(shown(ActivityFeedFragment.class)), activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ActivityFeedFragment).collect(Collectors.toList()));
        back(activity);
        waitFor(() -> feed() != null && feed().getAdapter() != null);
        row(feed(), "Welcome to the Cockpit Billfish Classic! Lines in at 8:00.");
        assertFalse(texts(root).contains("No activity to display."));
        remake(activity);
        waitFor(() -> feed() != null && feed().getAdapter() != null && feed().getAdapter().getItemCount() > 0);
        assertEquals(3, feed().getAdapter().getItemCount());

        // Once the messages are gone, a refresh clears their rows.
        TournamentServer.data().put("messages", new JSONArray());
        // refreshData refetches from the server, which now has no messages.
        shown(ActivityFeedFragment.class).refreshData();
        waitFor(() -> feed().getAdapter().getItemCount() == 0);
        assertTrue(texts(root).contains("No activity to display."));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void participantsOpenProfilesWithTheirTabsAndStats() throws Exception {
        start();
        drawer(R.id.nav_boats);
        waitText(root, "Sea Hunter");
        assertEquals("Participants", title());
        RecyclerView list = root.findViewById(R.id.recycler_view);
        row(list, "Tom Fischer");

        row(list, "Sea Hunter").performClick();
        waitFor(() -> "Boat Profile".equals(title()));
        has(root, "Sea Hunter", "60' Hatteras", "Feed", "Anglers", "Crew", "Divisions", "Stats");
        tap(root, "Stats");
        waitText(root, "Total: 2");
        // One release, one dolphin and no sailfish make a total of 2.
        assertEquals(List.of("Blue Marlin Release", "1", "Dolphin", "1", "Sailfish", "0", "Total: 2"), span("Blue Marlin Release", "Total: 2"));
        root.findViewById(R.id.avatar).performClick();
        // Tapping the avatar opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        activity.onBackPressed();
        waitFor(() -> "Participants".equals(title()));

        row(list, "Jack Harbor").performClick();
        waitFor(() -> "Angler Profile".equals(title()));
        has(root, "Jack Harbor", "Feed", "Stats");
        root.findViewById(R.id.avatar).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.onBackPressed();
        waitFor(() -> "Participants".equals(title()));
    }

    @Test
    public void statisticsPagesFollowTheDayTabs() throws Exception {
        start();
        drawer(R.id.nav_statistics);
        assertEquals("Statistics", title());
        waitText(root, "Total Releases: 4");
        has(root, "Releases", "Catches", "Weights", "Lengths", "Participants", "Total", "Day 3");
        // Two releases of each of two species make 4.
        assertEquals(List.of("Blue Marlin Release", "2", "Sailfish", "2", "Total Releases: 4"), span("Blue Marlin Release", "Total Releases: 4"));

        tap(root, "Day 1");
        waitText(root, "Total Releases: 2");
        tap(root, "Weights");
        waitText(root, "32.5 lbs");
        tap(root, "Lengths");
        waitText(root, "68 in");
        tap(root, "Day 3");
        waitText(root, "No statistics to display yet.");
        tap(root, "Participants");
        waitText(root, "Anglers");
        // The Participants page hides the day tabs.
        assertFalse(root.findViewById(R.id.days_tablayout).isShown());
        has(root, "Boats", "3", "Anglers", "5", "Teams", "2");
    }

    @Test
    public void screensOwnTheirPagesAndSurviveRecreation() throws Exception {
        // Boats only, without public payouts: a boat profile's pages are Feed and Stats.
        TournamentServer.data().getJSONArray("tournaments").getJSONObject(0).put("participant_type", "boats").put("public_payouts", false);
        start();
        tap(root, "Gamefish");
        waitText(root, "Sam Rivers");
        activity.onBackPressed();
        waitFor(() -> "Billfish Classic".equals(title()));
        drawer(R.id.nav_statistics);
        waitText(root, "Total Releases: 4");
        // The standings' and the leaderboard's pages left with their screens.
        assertEquals(List.of(StatisticsFragment.class),
                activity.getSupportFragmentManager().getFragments().stream().map(Object::getClass).collect(Collectors.toList()));

        // Two recreations in a row check that restoring a restored state also shows the standings.
        recreate();
        waitText(root, "Billfish Release");
        recreate();
        waitText(root, "Billfish Release");
        tap(root, "Billfish Release");
        waitText(root, "Reel Time");
        // The tap searches only the board page, so another view with the same text cannot be hit.
        tap(board(), "Reel Time");
        waitFor(() -> "Boat Profile".equals(title()));
        recreate();
        waitText(root, "Billfish Release");
    }

    @Test
    public void sponsorBannerRotatesAndOpensTheSponsorSite() throws Exception {
        start();
        Set<String> all = Set.of("https://example.com/harbor-marine", "https://example.com/blue-water", "https://example.com/outrigger");
        // On the standings screen the banner rotates through all three sponsor sites.
        assertEquals(all, sites(shown(StandingsFragment.class).mSponsorView));

        tap(root, "Billfish Release");
        waitText(root, "Reel Time");
        // A leaderboard shows its leaderboard sponsor; without one it rotates through all of them.
        assertEquals(Set.of("https://example.com/blue-water"), sites(shown(LeaderboardFragment.class).mSponsorView));
        // Removes leaderboard sponsors from the shown page's tournament; the Day 2 page, opened
        // after, then rotates through the others.
        shown(LeaderboardFragment.class).tournament.sponsors.removeIf(s -> s.category.equals("leaderboard"));
        tap(root, "Day 2");
        waitText(board(), "Reel Time");
        Set<String> seen = sites(shown(LeaderboardFragment.class).mSponsorView);
        // More than one site seen proves rotation; the removed sponsor must not appear.
        assertTrue(seen.toString(), seen.size() > 1 && !seen.contains("https://example.com/blue-water"));
    }

    /** The sites the banner opens on a tap over 60 turns of its 7 second rotation. */
    private Set<String> sites(View banner) {
        Set<String> seen = new HashSet<>();
        // 60 turns of 7 seconds cover 420 seconds of the banner's rotation.
        for (int i = 0; i < 60; i++) {
            // Each tap must land on a shown banner.
            assertTrue(banner.isShown());
            banner.performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // The data string is the URI the banner opened.
            seen.add(open.getDataString());
            // Advances the main looper's clock by one rotation step, so the banner's delayed
            // switch runs.
            ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        }
        return seen;
    }
}
