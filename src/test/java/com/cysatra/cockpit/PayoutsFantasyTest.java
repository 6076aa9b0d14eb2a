/*
 * Exercises the payout, overall money, divisions and fantasy screens of MainActivity against the
 * stub server, on a tall screen so lists can show all their rows. Tests navigate by visible text:
 * find locates the last shown TextView starting with a text, tap climbs to a list row or a
 * clickable ancestor, and shown waits for a visible fragment of a class at any depth in the
 * fragment tree. pull fires the swipe-refresh listener as a user would, and get reads the server's
 * state over HTTP to confirm what the app stored. The activity and its decor view are set by start
 * and shared by every helper that taps or waits.
 */
package com.cysatra.cockpit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysatra.cockpit.activities.MainActivity;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.fragments.BoatProfileFragment;
import com.cysatra.cockpit.fragments.DivisionsFragment;
import com.cysatra.cockpit.fragments.FantasyFragment;
import com.cysatra.cockpit.fragments.FantasySelectionsFragment;
import com.cysatra.cockpit.fragments.FantasyTeamFragment;
import com.cysatra.cockpit.fragments.OverallMoneyFragment;
import com.cysatra.cockpit.fragments.payouts.PayoutEntriesFragment;
import com.cysatra.cockpit.fragments.payouts.PayoutFragment;
import com.cysatra.cockpit.fragments.payouts.PayoutLeaderboardsFragment;
import com.cysatra.cockpit.fragments.payouts.PayoutsFragment;
import com.cysatra.cockpit.models.Payout;
import com.cysatra.cockpit.viewholders.PayoutViewHolder;
import com.cysatra.cockpit.models.PreferencesManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TournamentServer;

/** Payouts, payout leaderboards and entries, overall money, a boat's divisions and the fantasy team. */
@Config(qualifiers = "w400dp-h1500dp")
public class PayoutsFantasyTest extends AppTest {
    /**
     * Set by start; each test builds its own.
     */
    MainActivity activity;
    View root;

    void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
        // Waiting for "Prizes" ensures the landing screen has loaded before the test navigates.
        waitFor(() -> texts(root).contains("Prizes"));
    }

    String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** The last shown TextView under the view whose text starts with the text. */
    static View find(View v, String text) {
        View found = null;
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) found = v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) found = f;
        }
        return found;
    }

    /** Taps the text under the view: its list item, or its nearest clickable view. */
    static void tap(View in, String text) throws Exception {
        waitFor(() -> find(in, text) != null);
        View v = find(in, text);
        while (!(v.getParent() instanceof AbsListView) && !v.isClickable()) v = (View) v.getParent();
        // List rows are clicked through performItemClick, so the list's item listener fires with
        // the row's position and id, which a plain performClick on the row would not do.
        if (v.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
    }

    /** The last shown fragment of the class, at any depth. */
    <T extends Fragment> T shown(Class<T> c) throws Exception {
        // Rebuilt on every poll because fragments come and go between polls.
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            collect(activity.getSupportFragmentManager(), c, found);
            return !found.isEmpty();
        });
        // The last match is the most recently added or most deeply nested fragment.
        return found.get(found.size() - 1);
    }

    static <T extends Fragment> void collect(FragmentManager fm, Class<T> c, List<T> found) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f) && f.isVisible()) found.add(c.cast(f));
            // Recurses only into added fragments.
            if (f.isAdded()) collect(f.getChildFragmentManager(), c, found);
        }
    }

    /** Pulls the list down as a user does, and waits for the spinner to stop. */
    static void pull(BaseFragment f) throws Exception {
        SwipeRefreshLayout swipe = f.swipeRefreshLayout;
        // The listener is a private field; setRefreshing(true) only shows the spinner, so the test
        // calls onRefresh itself and then waits for the app to stop the spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    void signIn(String email, String password) throws Exception {
        waitFor(() -> root.findViewById(R.id.signin_button) != null);
        ((EditText) root.findViewById(R.id.email_field)).setText(email);
        ((EditText) root.findViewById(R.id.password_field)).setText(password);
        root.findViewById(R.id.signin_button).performClick();
    }

    /**
     * Direct GET to the stub server with its API token; the "\\A" delimiter reads the whole body
     * as one token.
     */
    static JSONObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TournamentServer.BASE + path).openConnection();
        c.setRequestProperty("Authorization", "Token " + TournamentServer.API_KEY);
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void payoutsFromTheDashboard() throws Exception {
        start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_login));
        signIn("captain@example.com", "reelfish");
        tap(root, "Calcutta's & Prizes");
        PayoutsFragment payouts = shown(PayoutsFragment.class);
        // The expected order is a division header with its entry count, then its payouts with
        // title and description, fee and pool; the same sequence repeats for each division.
        List<String> rows = asList("Overall Money Winners", "Money List",
                "Billfish Calcutta", "3 Entries",
                "Daily Billfish Calcutta\nMost release points each day", "Entry Fee: $1,000.00", "$3,000.00",
                "Gamefish Jackpot", "2 Entries",
                "Gamefish Jackpot\nMost gamefish points each day", "Entry Fee: $500.00", "$1,000.00");
        waitFor(() -> texts(payouts.getView()).equals(rows));
        // A refresh must rebuild the same rows without duplicating them.
        pull(payouts);
        assertEquals(rows, texts(payouts.getView()));

        tap(payouts.getView(), "Daily Billfish Calcutta");
        waitFor(() -> title().equals("Daily Billfish Calcutta"));
    }

    @Test
    public void aRowLastUsedForADivisionShowsItsPayoutsPrize() throws Exception {
        // Builds the model from the server's own payouts answer, not from a literal.
        Payout payout = Payout.arrayFromObjects(ScoresTripsTest.call("v1/tournaments/101/payouts.json", null, "Token cockpit-api-key").getJSONArray("data")).get(0);
        PayoutViewHolder row = new PayoutViewHolder(View.inflate(ScoresTripsTest.app(), R.layout.payout_view_holder, null), ScoresTripsTest.app());
        // Binding the same holder first as a division and then as a payout mimics recycling; the
        // payout binding must fully replace the division's texts.
        row.setupDivision(payout.division, 1);
        row.setupPayout(payout, 2);
        assertEquals(asList("Daily Billfish Calcutta\nMost release points each day", "Entry Fee: $1,000.00", "$3,000.00"), texts(row.mView));
    }

    @Test
    public void payoutLeaderboardsAndEntries() throws Exception {
        start();
        tap(root, "Prizes");
        tap(root, "Gamefish Jackpot\n");
        waitFor(() -> title().equals("Gamefish Jackpot"));
        PayoutLeaderboardsFragment boards = shown(PayoutLeaderboardsFragment.class);
        // Each board gives its title, three day tabs, then rank, boat and points for each row.
        List<String> dolphin = asList("Daily Dolphin", "Day 1", "Day 2", "Day 3", "1", "Reel Time", "32.5", "2", "Sea Hunter", "0");
        List<String> sailfish = new ArrayList<>(asList("Daily Sailfish", "Day 1", "Day 2", "Day 3", "1", "Reel Time", "0", "2", "Sea Hunter", "0"));
        List<String> all = new ArrayList<>(dolphin);
        all.addAll(sailfish);
        waitFor(() -> texts(boards.getView()).equals(all));

        // Day 2 of the sailfish board reloads that board alone.
        TabLayout days = ((View) find(boards.getView(), "Daily Sailfish").getParent()).findViewById(R.id.day_tabs);
        days.getTabAt(1).select();
        // Index 6 is the first row's points; only that board's entry changes, and the dolphin
        // board stays as it was.
        sailfish.set(6, "72");
        List<String> after = new ArrayList<>(dolphin);
        after.addAll(sailfish);
        waitFor(() -> texts(boards.getView()).equals(after));

        tap(root, "Entries");
        PayoutEntriesFragment entries = shown(PayoutEntriesFragment.class);
        List<String> boats = asList("Reel Time", "54' Viking", "Sea Hunter", "60' Hatteras");
        waitFor(() -> texts(entries.getView()).equals(boats));
        pull(entries);
        assertEquals(boats, texts(entries.getView()));

        tap(entries.getView(), "Sea Hunter");
        BoatProfileFragment profile = shown(BoatProfileFragment.class);
        // A boat profile opens with the boat's name and then its length and make.
        assertEquals(asList("Sea Hunter", "60' Hatteras"), texts(profile.getView()).subList(0, 2));
        assertEquals("Boat Profile", title());
    }

    @Test
    public void payoutScreenBuiltAgainFromItsState() throws Exception {
        start();
        tap(root, "Prizes");
        tap(root, "Gamefish Jackpot\n");
        shown(PayoutEntriesFragment.class);
        // The payout screen is rebuilt from saved state, and it must recover its title, tabs,
        // boards and entries.
        PayoutFragment payout = restored(shown(PayoutFragment.class));
        assertEquals("Gamefish Jackpot", title());
        waitFor(() -> texts(payout.getView()).containsAll(asList("Payouts", "Entries", "Daily Dolphin", "Daily Sailfish", "Sea Hunter", "60' Hatteras")));
    }

    @Test
    public void overallMoneyFromThePrizesTab() throws Exception {
        start();
        tap(root, "Prizes");
        tap(root, "Overall Money Winners");
        OverallMoneyFragment money = shown(OverallMoneyFragment.class);
        assertEquals("Overall Money Winners", title());
        // Each payout's pool is split over its boards' days; Reel Time won 1000 + 166.67 + 166.67.
        waitFor(() -> texts(money.getView()).equals(asList(
                "1. Reel Time", "54' Viking", "$1,333.33", "2. Sea Hunter", "60' Hatteras", "$1,166.67")));

        tap(money.getView(), "2. Sea Hunter");
        BoatProfileFragment profile = shown(BoatProfileFragment.class);
        assertEquals(asList("Sea Hunter", "60' Hatteras"), texts(profile.getView()).subList(0, 2));
    }

    @Test
    public void divisionsOfABoat() throws Exception {
        start();
        tap(root, "Prizes");
        tap(root, "Daily Billfish Calcutta");
        tap(root, "Entries");
        tap(shown(PayoutEntriesFragment.class).getView(), "Blue Horizon");
        tap(shown(BoatProfileFragment.class).getView(), "Divisions");
        DivisionsFragment divisions = shown(DivisionsFragment.class);
        // Blue Horizon is entered in the billfish division only.
        waitFor(() -> texts(divisions.getView()).equals(asList("Billfish Calcutta", "3 Entries")));
    }

    @Test
    public void fantasyTeam() throws Exception {
        start();
        // The landing fragment's tournament is handed to FantasyFragment, which replaces it in the
        // content area.
        BaseFragment landing = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContent, FantasyFragment.newInstance(landing.tournament)).commit();
        FantasyTeamFragment team = shown(FantasyTeamFragment.class);
        waitFor(() -> texts(team.getView()).equals(asList(
                "Sign in or create an account to build your fantasy team.", "Sign In", "Sign Up")));
        assertEquals("Fantasy", title());

        tap(team.getView(), "Sign Up");
        waitFor(() -> find(root, "Create Account") != null);
        activity.onBackPressed();
        tap(team.getView(), "Sign In");
        // Empty credentials bring up a dialog with the message asserted below.
        signIn("", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enter your email address and password.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        signIn("fan@example.com", "fantasy");
        // Day 1 total is the sum of the picks: 300 + 32.5 = 332.5.
        waitFor(() -> texts(team.getView()).equals(asList("Finn Fan", "<", "Day 1", ">", "Total Points: 332.5",
                "Lena Cruz", "Angler - Blue Water Crew", "300 points", "Add an Angler", "›",
                "Reel Time", "Boat", "32.5 points", "Add a Boat", "›")));

        tap(team.getView(), ">");
        // Day 2 has one angler at 41 and no boat, so the total is 41.
        waitFor(() -> texts(team.getView()).equals(asList("Finn Fan", "<", "Day 2", ">", "Total Points: 41",
                "Tom Fischer", "Angler - Blue Water Crew", "41 points", "Add an Angler", "›", "Add a Boat", "›")));

        // An empty boat slot offers every boat with its points of the day.
        tap(team.getView(), "Add a Boat");
        FantasySelectionsFragment boats = shown(FantasySelectionsFragment.class);
        assertEquals("Choose a Boat", title());
        waitFor(() -> texts(boats.getView()).equals(asList("Reel Time", "54' Viking", "372.0 points",
                "Sea Hunter", "60' Hatteras", "41.0 points", "Blue Horizon", "46' Bertram", "0.0 points")));
        tap(boats.getView(), "Sea Hunter");
        // Picking a 41-point boat raises the day's total to 41 + 41 = 82.
        waitFor(() -> texts(team.getView()).equals(asList("Finn Fan", "<", "Day 2", ">", "Total Points: 82",
                "Tom Fischer", "Angler - Blue Water Crew", "41 points", "Add an Angler", "›",
                "Sea Hunter", "Boat", "41 points", "Add a Boat", "›")));
        assertEquals("Fantasy", title());

        // A taken slot is replaced by the pick.
        tap(team.getView(), "Tom Fischer");
        tap(shown(FantasySelectionsFragment.class).getView(), "Mia Harbor");
        waitFor(() -> find(team.getView(), "Mia Harbor") != null && find(team.getView(), "Tom Fischer") == null);
        // Reads the stored day 2 selections from the server to confirm that the replacement was
        // saved, not only shown.
        List<String> picks = new ArrayList<>();
        JSONArray stored = get("/api/v1/tournaments/101/fantasy_team/3.json?day=2").getJSONObject("data").getJSONArray("selections");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject o = stored.getJSONObject(i);
            // A selection names either an angler or a boat, so the name comes from whichever
            // object is present.
            if (o.getBoolean("selected")) picks.add((o.has("angler") ? o.getJSONObject("angler") : o.getJSONObject("boat")).getString("name"));
        }
        assertEquals(asList("Mia Harbor", "Sea Hunter"), picks);
    }

    @Test
    public void ownFantasyTeamAfterAFailedUserFetchAndOnADayWithoutATeam() throws Exception {
        // A stale token makes the first user fetch fail and show an error dialog.
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        prefs.setAccessToken("expired");
        start();
        BaseFragment landing = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContent, FantasyFragment.newInstance(landing.tournament)).commit();
        FantasyTeamFragment team = shown(FantasyTeamFragment.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Pulling asks for the user again, and the spinner stops though that fails too.
        pull(team);
        // Gets a working token through the stub server's password grant and stores it, so the next
        // pull loads the team.
        prefs.setAccessToken(new JSONObject(TeamDashboardTest.call("POST", "v2/oauth/token", null, new JSONObject()
                .put("username", "fan@example.com").put("password", "fantasy").put("grant_type", "password")
                .put("client_id", "cockpit-android").put("client_secret", "cockpit-android-secret").toString())).getString("access_token"));
        pull(team);
        waitFor(() -> texts(team.getView()).contains("Total Points: 332.5"));

        // The server answers 404 for a day without a team: no picks and no points.
        TournamentServer.data().getJSONArray("tournaments").getJSONObject(0).put("id", 999);
        tap(team.getView(), ">");
        waitFor(() -> texts(team.getView()).equals(asList("Finn Fan", "<", "Day 2", ">", "Total Points: 0",
                "Add an Angler", "›", "Add a Boat", "›")));
    }
}
