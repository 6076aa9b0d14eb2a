package com.cysatra.cockpit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.activities.MainActivity;
import com.cysatra.cockpit.activities.MediaActivity;
import com.cysatra.cockpit.fragments.ActivityFeedFragment;
import com.cysatra.cockpit.fragments.LeaderboardFragment;
import com.cysatra.cockpit.fragments.StandingsFragment;
import com.google.android.material.navigation.NavigationView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Leaderboards, the activity feed, profiles, participants, statistics and the sponsor banner. */
public class LeaderboardsFeedTest extends AppTest {
    private MainActivity activity;
    private View root;

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("Gamefish"));
    }

    private void drawer(int item) throws Exception {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        waitFor(() -> true);
    }

    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** The shown fragment of the class that is its pager's current page, or null. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(Class<T> c) {
        for (Fragment f : all(activity.getSupportFragmentManager().getFragments())) {
            if (c.isInstance(f) && f.isVisible() && f.isMenuVisible() && f.getView().isShown()) return (T) f;
        }
        return null;
    }

    /** The list of the shown feed page. */
    private RecyclerView feed() {
        ActivityFeedFragment f = shown(ActivityFeedFragment.class);
        return f == null ? null : f.getView().findViewById(R.id.recycler_view);
    }

    /** The row of the list holding the text, scrolled to. */
    private static View row(RecyclerView list, String text) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; find(list, text) == null; i++) {
            if (i >= list.getAdapter().getItemCount()) fail("no " + text + " in the list");
            list.scrollToPosition(i);
            waitFor(() -> true);
        }
        View v = find(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    private static List<Fragment> all(List<Fragment> l) {
        List<Fragment> out = new java.util.ArrayList<>(l);
        for (Fragment f : l) if (f.isAdded()) out.addAll(all(f.getChildFragmentManager().getFragments()));
        return out;
    }

    private static void has(View v, String... t) {
        assertTrue(texts(v).toString(), texts(v).containsAll(List.of(t)));
    }

    private void waitText(View v, String text) throws Exception {
        try {
            waitFor(() -> texts(v).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + texts(v));
        }
    }

    /** Taps the shown view with the text: its list row, or the nearest clickable view holding it. */
    private static void tap(View in, String text) {
        View v = find(in, text);
        if (v == null) fail("no " + text + " in " + texts(in));
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent p = v.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        fail("nothing to tap at " + text);
    }

    private static View find(View v, String text) {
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

    private static String http(String method, String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(stubserver.TournamentServer.BASE + "/api/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", token);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void leaderboardStandingsFromScoresOpenProfiles() throws Exception {
        start();
        List<String> home = texts(root);
        assertEquals("Billfish Classic", title());
        assertTrue(home.toString(), home.containsAll(List.of("Leaderboards", "Prizes", "Billfish Release", "Gamefish", "Daily Challenge")));
        assertTrue(root.findViewById(R.id.cover_image_view).isShown());

        tap(root, "Gamefish");
        waitText(root, "Sam Rivers");
        assertEquals("Gamefish", title());
        View board = shown(LeaderboardFragment.class).getView();
        has(root, "All", "Day 1", "Day 2", "Day 3", "OVERALL", "LADY", "JUNIOR");
        // All days, dolphin pounds and sailfish inches: Sam 68 + 25 lb 4 oz.
        assertEquals(List.of("1", "Sam Rivers", "46' Bertram", "93.3", "2", "Mia Harbor", "54' Viking", "72"),
                texts(board).subList(0, 8));

        tap(root, "LADY");
        waitFor(() -> texts(board).contains("Lena Cruz") && !texts(board).contains("Sam Rivers"));
        assertEquals(List.of("1", "Mia Harbor", "54' Viking", "72", "2", "Lena Cruz", "60' Hatteras", "0"), texts(board));

        tap(board, "Mia Harbor");
        waitFor(() -> "Angler Profile".equals(title()));
        has(root, "Mia Harbor", "Feed", "Stats");
        activity.onBackPressed();
        waitFor(() -> "Gamefish".equals(title()) && board.isShown());
    }

    @Test
    public void boardWithoutOverallHasOneTabPerDayAndOpensTeams() throws Exception {
        start();
        tap(root, "Daily Challenge");
        waitText(root, "Blue Water Crew");
        List<String> t = texts(root);
        assertFalse(t.contains("All"));
        assertEquals(1, t.stream().filter("Day 1"::equals).count());
        assertTrue(t.containsAll(List.of("Day 2", "Day 3", "TEAMS", "SENIOR")));
        // Day 1: a 300 point release and a 68 inch sailfish against a 32 lb 8 oz dolphin.
        View day1 = shown(LeaderboardFragment.class).getView();
        assertEquals(List.of("1", "Blue Water Crew", "Stuart, FL", "368", "2", "Reel Time Fishing", "Palm Beach, FL", "32.5"), texts(day1));

        tap(root, "Day 3");
        waitFor(() -> shown(LeaderboardFragment.class) != null && shown(LeaderboardFragment.class).getView() != day1);
        View day3 = shown(LeaderboardFragment.class).getView();
        waitFor(() -> texts(day3).contains("25.3"));
        assertEquals(List.of("1", "Blue Water Crew", "Stuart, FL", "25.3", "2", "Reel Time Fishing", "Palm Beach, FL", "0"), texts(day3));

        tap(day3, "Reel Time Fishing");
        waitFor(() -> "Team Profile".equals(title()));
        waitText(root, "Anglers");
        has(root, "Reel Time Fishing", "Feed", "Stats");
        assertFalse("the leaderboard stays under the team", day3.isShown());
        activity.onBackPressed();
        waitFor(() -> "Daily Challenge".equals(title()) && day3.isShown());

        tap(root, "SENIOR");
        waitFor(() -> shown(LeaderboardFragment.class) != null && texts(shown(LeaderboardFragment.class).getView()).contains("No standings to display yet."));
    }

    @Test
    public void feedPagesByDayAndOpensProfilesPhotosVideosAndMessages() throws Exception {
        String token = "Bearer " + new JSONObject(http("POST", "v2/oauth/token", null, "grant_type=password&username=captain%40example.com"
                + "&password=reelfish&client_id=cockpit-android&client_secret=cockpit-android-secret")).getString("access_token");
        for (int i = 0; i < 20; i++) {
            http("POST", "v2/scores.json", token, "score[tournament_id]=101&score[angler_id]=2&score[score_type_id]=1"
                    + "&score[official_date]=2027-06-09&score[official_time]=" + URLEncoder.encode(String.format("10:%02d:00", i), "UTF-8")
                    + "&score[message]=Practice+" + i);
        }
        start();
        drawer(R.id.nav_scores);
        waitFor(() -> "Feed".equals(title()));
        has(root, "All", "Day 1", "Day 2", "Day 3");
        RecyclerView all = feed();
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
        assertTrue(texts(root).contains("Sea Hunter"));
        activity.onBackPressed();
        waitFor(() -> "Feed".equals(title()) && day2.isShown());
        assertEquals(5, day2.getAdapter().getItemCount());

        row(day2, "Weather delay: lines in moved to 9:00.").findViewById(R.id.photo_container).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        tap(root, "Day 1");
        waitFor(() -> feed() != null && feed() != day2);
        row(feed(), "Sailfish off the ledge").findViewById(R.id.photo_container).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("url").contains("/media/clip.mp4"));
        assertFalse(Robolectric.buildActivity(MediaActivity.class, video).setup().get().isFinishing());

        drawer(R.id.nav_messages);
        assertEquals("Messages", title());
        RecyclerView messages = root.findViewById(R.id.recycler_view);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 3);
        row(messages, "Welcome to the Cockpit Billfish Classic! Lines in at 8:00.");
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
        has(list, "Lena Cruz", "Tom Fischer");

        row(list, "Sea Hunter").performClick();
        waitFor(() -> "Boat Profile".equals(title()));
        has(root, "Sea Hunter", "60' Hatteras", "Feed", "Anglers", "Crew", "Divisions", "Stats");
        tap(root, "Stats");
        waitText(root, "Total: 2");
        List<String> t = texts(root);
        assertEquals(List.of("Blue Marlin Release", "1", "Dolphin", "1", "Sailfish", "0", "Total: 2"), t.subList(t.indexOf("Blue Marlin Release"), t.indexOf("Total: 2") + 1));
        root.findViewById(R.id.avatar).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing());
        photo.dismiss();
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
        List<String> t = texts(root);
        assertTrue(t.containsAll(List.of("Releases", "Catches", "Weights", "Lengths", "Participants", "Total", "Day 3")));
        assertEquals(List.of("Blue Marlin Release", "2", "Sailfish", "2", "Total Releases: 4"), t.subList(t.indexOf("Blue Marlin Release"), t.indexOf("Total Releases: 4") + 1));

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
        assertFalse(root.findViewById(R.id.days_tablayout).isShown());
        has(root, "Boats", "3", "Anglers", "5", "Teams", "2");
    }

    @Test
    public void sponsorBannerRotatesAndOpensTheSponsorSite() throws Exception {
        start();
        Set<String> all = Set.of("https://example.com/harbor-marine", "https://example.com/blue-water", "https://example.com/outrigger");
        assertEquals(all, sites(shown(StandingsFragment.class).mSponsorView));

        tap(root, "Billfish Release");
        waitText(root, "Reel Time");
        // A leaderboard shows its leaderboard sponsor; without one it rotates through all of them.
        assertEquals(Set.of("https://example.com/blue-water"), sites(shown(LeaderboardFragment.class).mSponsorView));
        shown(LeaderboardFragment.class).tournament.sponsors.removeIf(s -> s.category.equals("leaderboard"));
        tap(root, "Day 2");
        waitText(shown(LeaderboardFragment.class).getView(), "Reel Time");
        Set<String> seen = sites(shown(LeaderboardFragment.class).mSponsorView);
        assertTrue(seen.toString(), seen.size() > 1 && !seen.contains("https://example.com/blue-water"));
    }

    /** The sites the banner opens on a tap over 60 turns of its 7 second rotation. */
    private Set<String> sites(View banner) {
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            assertTrue(banner.isShown());
            banner.performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            seen.add(open.getDataString());
            ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        }
        return seen;
    }
}
