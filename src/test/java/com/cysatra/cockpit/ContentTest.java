/*
 * Exercises the tournament content screens under Robolectric against the stub server: schedule,
 * rules, laydays, photos, videos, sponsors, weigh stations and the audio and video pages. open
 * builds MainActivity, waits until the drawer unlocks after the tournament loads, then selects a
 * drawer item through the activity's handler. Many tests also rebuild the screen with back and
 * remake to check it shows its data again after the view or the fragment is recreated. Tests
 * change the live seed JSON through TournamentServer.data() before loading or refreshing, so the
 * app receives the changed data.
 */
package com.cysatra.cockpit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.error.ANError;
import com.cysatra.cockpit.activities.MainActivity;
import com.cysatra.cockpit.activities.MediaActivity;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.fragments.BoatProfileFragment;
import com.cysatra.cockpit.fragments.LaydayFragment;
import com.cysatra.cockpit.fragments.LaydaysFragment;
import com.cysatra.cockpit.fragments.PhotoFragment;
import com.cysatra.cockpit.models.Tournament;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.TournamentServer;

/** Schedule, rules, laydays, photos, videos, sponsors and the audio and video pages. */
public class ContentTest extends AppTest {
    /**
     * Shared by the helper methods; it is set by open, or directly by a test that builds its own
     * activity.
     */
    private MainActivity activity;

    /**
     * Returns the first seeded tournament as live JSON, so a put here changes what the server
     * sends next.
     */
    private static JSONObject billfish() throws Exception {
        return TournamentServer.data().getJSONArray("tournaments").getJSONObject(0);
    }

    /** Starts the app and, once its tournament is in, taps the drawer item. */
    private View open(int item) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer stays locked until the tournament is in, so its unlock is used as the ready
        // signal.
        waitFor(() -> drawer.getDrawerLockMode(activity.findViewById(R.id.nav_view)) == DrawerLayout.LOCK_MODE_UNLOCKED);
        return tap(item);
    }

    private View tap(int item) throws Exception {
        activity.onNavigationItemSelected(menu().findItem(item));
        waitFor(() -> true);
        return activity.findViewById(R.id.fragmentContent);
    }

    private android.view.Menu menu() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** Each row's texts as "a | b", scrolled into view. */
    private static List<String> rows(RecyclerView list) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final int at = i;
            list.scrollToPosition(at);
            waitFor(() -> list.findViewHolderForAdapterPosition(at) != null);
            rows.add(String.join(" | ", texts(list.findViewHolderForAdapterPosition(at).itemView)));
        }
        return rows;
    }

    private static List<String> names(RecyclerView list) throws Exception {
        // Keeps the text before the first separator, which is the boat name on laydays rows.
        return rows(list).stream().map(r -> r.split(" \\| ")[0]).collect(Collectors.toList());
    }

    /**
     * The schedule groups events under day headers. A pull to refresh shows a newly added event,
     * and rebuilding the screen does not repeat any day or event.
     */
    @Test
    public void scheduleGroupsEventsUnderTheirDaysAndRefreshes() throws Exception {
        View content = open(R.id.nav_schedule);
        assertEquals("Schedule of Events", title());
        RecyclerView list = content.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        // 10 rows are 4 day headers and 6 events; the Weigh-in added below makes 11.
        assertEquals(10, list.getAdapter().getItemCount());

        // An event added on the last day shows after a pull to refresh.
        TournamentServer.data().getJSONArray("events").put(new JSONObject().put("id", 7).put("tournament_id", 101).put("date", "2027-06-12")
                .put("title", "Weigh-in").put("subtitle", "Harbor Marine scale").put("start_time", "16:30"));
        SwipeRefreshLayout swipe = content.findViewById(R.id.swiperefresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // Each fishing day row has the same shape, so the template is filled with the day number
        // 1, 2 or 3.
        String day = "08:00 - 16:00 | Fishing Day %s | Lines in 8:00, lines out 16:00 | fishing";
        assertEquals(asList("Wednesday June 9, 2027", "14:00 - 18:00 | Registration | Harbor Marine tent | registration",
                "19:00 | Captains' Meeting | Club ballroom | meeting", "Thursday June 10, 2027", String.format(day, 1),
                "Friday June 11, 2027", String.format(day, 2), "Saturday June 12, 2027", String.format(day, 3),
                "16:30 | Weigh-in | Harbor Marine scale", "19:00 - 22:00 | Awards Dinner | Club lawn | party"), rows(list));
        // The tournament's text color is legible on white rows.
        TextView title = list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.title_view);
        // Position 10 is the last row, the awards dinner, whose title must not be white on a white
        // row.
        assertNotEquals(Color.WHITE, title.getCurrentTextColor());

        // Back on the screen, each day and event shows once.
        RecyclerView again = back(activity).findViewById(R.id.recycler_view);
        waitFor(() -> again.getAdapter() != null);
        // Still 11 rows after the view is rebuilt, so the reloaded data is not added on top of the
        // old rows.
        assertEquals(11, again.getAdapter().getItemCount());
        // Made again by the system, as after a rotation.
        RecyclerView remade = remake(activity).getView().findViewById(R.id.recycler_view);
        waitFor(() -> remade.getAdapter() != null);
        assertEquals(11, remade.getAdapter().getItemCount());

        // A failure without a response has no body, and shows nothing.
        ((BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent)).showErrorDialog(new ANError(null, 0, new IOException("no connection")));
    }

    /**
     * The rules HTML is loaded into the WebView and the spinner hides. The audio and weigh-station
     * drawer entries stay absent, and the rules show again after a rebuild or a remake.
     */
    @Test
    public void rulesShowInTheWebViewAndTheSpinnerGoes() throws Exception {
        View content = open(R.id.nav_rules);
        assertEquals("Rules", title());
        WebView web = content.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body><h2>Rules</h2><p>Lines in at 8:00"));
        assertEquals(View.GONE, content.findViewById(R.id.progressBar).getVisibility());
        // No audio url, and the code is not MONGO: no such entries.
        assertNull(menu().findItem(R.id.nav_audio));
        assertNull(menu().findItem(R.id.nav_weigh_stations));

        // Back on the screen, the rules show again.
        WebView rebuilt = back(activity).findViewById(R.id.webView);
        waitFor(() -> shadowOf(rebuilt).getLastLoadDataWithBaseURL() != null);
        WebView remade = remake(activity).getView().findViewById(R.id.webView);
        waitFor(() -> shadowOf(remade).getLastLoadDataWithBaseURL() != null);

        // Left before the rules arrive.
        activity.onNavigationItemSelected(menu().findItem(R.id.nav_rules));
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onNavigationItemSelected(menu().findItem(R.id.nav_schedule));
        activity.getSupportFragmentManager().executePendingTransactions();
        NavigationTest.settle();
    }

    /** The current day page of the laydays screen. */
    private View page(ViewPager pager) {
        // For a page that already exists, instantiateItem returns that fragment instead of making
        // a new one.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return f.getView();
    }

    private RecyclerView list(ViewPager pager) {
        // Returns null while the page has no view yet, so callers' waitFor conditions can check
        // before using it.
        return page(pager) == null ? null : page(pager).findViewById(R.id.recycler_view);
    }

    /**
     * Day tabs and a fished filter drive each day page. Filtering to an empty day shows "No
     * boats", a row opens the boat profile, and both the rebuilt and the remade screen keep the
     * day and the filter.
     */
    @Test
    public void laydaysByDayAndFilterOpenTheBoat() throws Exception {
        View content = open(R.id.nav_fishing);
        assertEquals("Laydays", title());
        ViewPager pager = content.findViewById(R.id.standings_viewpage);
        TabLayout filter = content.findViewById(R.id.days_tablayout);
        assertEquals(asList("Day 1", "Day 2", "Day 3"), texts(content.findViewById(R.id.tabs)));
        assertEquals(asList("Fished", "Did not Fish"), texts(filter));
        waitFor(() -> list(pager).getAdapter() != null);
        // Day 1, filtered to boats that fished, lists three boats in this order.
        assertEquals(asList("Reel Time", "Blue Horizon", "Sea Hunter"), names(list(pager)));

        // Nobody laid day 1: the old rows go and "No boats" shows.
        filter.getTabAt(1).select();
        waitFor(() -> texts(page(pager)).contains("No boats"));
        // The old rows are removed, not left beside the message.
        assertEquals(0, list(pager).getAdapter().getItemCount());

        // The last day follows the filter as the others do; the first day's page, destroyed on the
        // way, no longer does.
        pager.setCurrentItem(2, false);
        waitFor(() -> list(pager) != null && list(pager).getAdapter() != null);
        assertEquals(asList("Reel Time"), names(list(pager)));
        Fragment laydays = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        // Each stored day page must still be attached, or later filter changes would not reach it.
        for (Object page : (List<?>) ReflectionHelpers.getField(laydays, "fragments")) assertTrue(((Fragment) page).isAdded());
        filter.getTabAt(0).select();
        waitFor(() -> names(list(pager)).equals(asList("Blue Horizon")));

        // Tapping the first row opens that boat's profile screen.
        list(pager).getChildAt(0).performClick();
        waitFor(() -> true);
        assertEquals("Boat Profile", title());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof BoatProfileFragment);

        // Back on the screen, its day page shows its boats again.
        activity.onBackPressed();
        View rebuilt = back(activity);
        ViewPager again = rebuilt.findViewById(R.id.standings_viewpage);
        // The rebuilt page shows its old rows at once; its reload must answer before the filter
        // changes, or the two answers can cross.
        waitFor(() -> list(again) != null && list(again).getAdapter() != null && list(again).getAdapter().getItemCount() > 0
                && page(again).findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(asList("Blue Horizon"), names(list(again)));

        // Made again by the system, as after a rotation, it keeps the day and the filter, which
        // still reaches the day's page.
        ((TabLayout) rebuilt.findViewById(R.id.days_tablayout)).getTabAt(1).select();
        // The Did not Fish filter on this day leaves only one boat.
        waitFor(() -> names(list(again)).equals(asList("Reel Time")));
        View remade = remake(activity).getView();
        ViewPager pager2 = remade.findViewById(R.id.standings_viewpage);
        TabLayout filter2 = remade.findViewById(R.id.days_tablayout);
        waitFor(() -> list(pager2) != null && list(pager2).getAdapter() != null && list(pager2).getAdapter().getItemCount() > 0);
        assertEquals(asList("Reel Time"), names(list(pager2)));
        // Position 1 is the Did not Fish tab, restored from the saved state.
        assertEquals(1, filter2.getSelectedTabPosition());
        filter2.getTabAt(0).select();
        waitFor(() -> names(list(pager2)).equals(asList("Blue Horizon")));
        // Left, the screen takes its day pages with it.
        tap(R.id.nav_schedule);
        // No LaydayFragment remains anywhere in the activity's fragment manager once another
        // screen is shown.
        assertFalse(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LaydayFragment));
    }

    /** At the list's end, a finger drags it up and lets go. */
    private static void scrollToEnd(RecyclerView list) throws Exception {
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 150, 0));
        while (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * The laydays list loads 25 rows first. Scrolling to the end loads the last 5, and one more
     * scroll finds an empty page that leaves the rows in place; after that, scrolling sends no
     * request.
     */
    @Test
    public void laydaysPageBy25AndStopAtTheEnd() throws Exception {
        // The Fall Bash fleet: 30 boats fishing day 1.
        Tournament fallBash = Tournament.createTournament(TournamentServer.data().getJSONArray("tournaments").getJSONObject(2));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, LaydaysFragment.newInstance(fallBash)).commit();
        waitFor(() -> true);
        ViewPager pager = activity.findViewById(R.id.standings_viewpage);
        waitFor(() -> list(pager) != null && list(pager).getAdapter() != null);
        RecyclerView list = list(pager);
        View spinner = page(pager).findViewById(R.id.progressBar);
        // 25 is the first page of the 30-boat fleet.
        assertEquals(25, list.getAdapter().getItemCount());

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 30 && spinner.getVisibility() == View.GONE);
        // Index 29 is the thirtieth and last boat.
        assertEquals("Yellowtail", names(list).get(29));
        // One empty page past the last: the rows stay, without "No boats".
        scrollToEnd(list);
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(30, list.getAdapter().getItemCount());
        assertFalse(texts(page(pager)).contains("No boats"));
        // No more requests once the end is known.
        scrollToEnd(list);
        // Checked at once without waiting, because no request should start and the spinner should
        // never appear.
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /**
     * The grid shows three photos, and tapping one opens it full screen with its original URL; a
     * tap closes it. With no photos, only the empty message shows.
     */
    @Test
    public void photosGridOpensAPhotoFullScreen() throws Exception {
        View content = open(R.id.nav_gallery);
        assertEquals("Photos", title());
        GridView grid = content.findViewById(R.id.gridview);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> true);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        assertTrue(shown instanceof PhotoFragment);
        assertEquals("http://localhost:8765/media/cover.png?fit=max", ((PhotoFragment) shown).photo.originalUrl);
        // A tap closes it and the grid shows again.
        shown.getView().performClick();
        waitFor(() -> grid.isShown());

        // An empty photos array on the server makes the newly opened gallery show its empty state.
        TournamentServer.data().put("photos", new JSONArray());
        content = open(R.id.nav_gallery);
        View empty = content.findViewById(R.id.empty_message);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The message must be the only text on the screen, so no old cells are left.
        assertEquals(asList(activity.getString(R.string.empty_photos)), texts(content));
    }

    /**
     * videos_title renames both the action bar and the drawer entry. A row starts MediaActivity,
     * which plays its URL and closes when it has none; the list survives a rebuild and a remake
     * and shows its empty message with no videos.
     */
    @Test
    public void videosListUnderTheTournamentsTitlePlay() throws Exception {
        billfish().put("videos_title", "Billfish TV");
        View content = open(R.id.nav_videos);
        assertEquals("Billfish TV", title());
        assertEquals("Billfish TV", String.valueOf(menu().findItem(R.id.nav_videos).getTitle()));
        RecyclerView list = content.findViewById(R.id.recycler_view);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        assertEquals(asList("Day 1 Highlights", "Awards Ceremony"), texts(list));
        // The second row starts MediaActivity, which is then built from the recorded intent.
        list.getChildAt(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), play.getComponent().getClassName());
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) media.findViewById(R.id.video_view));
        assertTrue(video.getVideoURIString().endsWith("/media/clip.mp4"));
        // START means the VideoView was told to begin playing.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Started without a url, it closes.
        assertTrue(Robolectric.buildActivity(MediaActivity.class).setup().get().isFinishing());
        // Back on the screen, the videos show again.
        RecyclerView again = back(activity).findViewById(R.id.recycler_view);
        waitFor(() -> again.getChildCount() == 2);
        assertEquals(asList("Day 1 Highlights", "Awards Ceremony"), texts(again));
        RecyclerView remade = remake(activity).getView().findViewById(R.id.recycler_view);
        waitFor(() -> remade.getChildCount() == 2);

        TournamentServer.data().put("videos", new JSONArray());
        content = open(R.id.nav_videos);
        View empty = content.findViewById(R.id.empty_message);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The empty message comes first among the screen's texts.
        assertEquals(activity.getString(R.string.empty_videos), texts(content).get(0));
    }

    /**
     * The MONGO code makes a weigh stations entry appear. Each sponsor or station row opens its
     * website with a VIEW intent.
     */
    @Test
    public void sponsorsAndWeighStationsOpenTheSponsorsSite() throws Exception {
        billfish().put("code", "MONGO");
        View content = open(R.id.nav_sponsors);
        assertEquals("Sponsors", title());
        ListView list = content.findViewById(android.R.id.list);
        // The seed has three sponsors; tapping the second opens its site.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://example.com/blue-water", site.getDataString());

        content = tap(R.id.nav_weigh_stations);
        assertEquals("Weigh Stations", title());
        ListView stations = content.findViewById(android.R.id.list);
        // One weigh station is listed, and its tap opens its own site.
        assertEquals(1, stations.getAdapter().getCount());
        stations.performItemClick(stations.getChildAt(0), 0, 0);
        assertEquals("https://example.com/harbor-marine", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Setting audio_url adds the audio entry, whose page loads that URL and keeps it after a
     * remake. The video page loads the tournament's video_url.
     */
    @Test
    public void audioAndVideoPagesLoadTheTournamentsUrls() throws Exception {
        billfish().put("audio_url", "https://example.com/radio");
        View content = open(R.id.nav_audio);
        assertEquals("https://example.com/radio", shadowOf((WebView) content.findViewById(R.id.webView)).getLastLoadedUrl());
        // Made again by the system, as after a rotation.
        assertEquals("https://example.com/radio", shadowOf((WebView) remake(activity).getView().findViewById(R.id.webView)).getLastLoadedUrl());
        content = tap(R.id.nav_video);
        assertEquals(billfish().getString("video_url"), shadowOf((WebView) content.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
