/*
 * Runs the app's single screen: a toolbar, a navigation drawer and one fragment container whose
 * content is swapped as the user moves between a tournament's sections. At startup it either shows
 * the tournament picker or fetches the configured tournament from the API. Each successful fetch
 * stores the tournament in the two shared tournament fields, recolors and rebuilds the drawer
 * menu, and then lets setupTournament choose the first fragment. Non-public tournaments keep most
 * sections behind a passcode, which is checked against the API and remembered per tournament in
 * PreferencesManager, after which the tournament is fetched again. Notification extras that arrive
 * through onNewIntent wait until a fetched, unlocked tournament can use them.
 */
package com.cysatra.cockpit.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.dornetec.SearchTournamentsQuery;
import com.google.android.material.navigation.NavigationView;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.fragments.ActivityFeedFragment;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.fragments.FantasyFragment;
import com.cysatra.cockpit.fragments.FeedFragment;
import com.cysatra.cockpit.fragments.GalleryFragment;
import com.cysatra.cockpit.fragments.InfoFragment;
import com.cysatra.cockpit.fragments.LaydaysFragment;
import com.cysatra.cockpit.fragments.LockedFragment;
import com.cysatra.cockpit.fragments.ParticipantsFragment;
import com.cysatra.cockpit.fragments.ScheduleFragment;
import com.cysatra.cockpit.fragments.SponsorsFragment;
import com.cysatra.cockpit.fragments.StandingsFragment;
import com.cysatra.cockpit.fragments.StatisticsFragment;
import com.cysatra.cockpit.fragments.TournamentsFragment;
import com.cysatra.cockpit.fragments.VideosFragment;
import com.cysatra.cockpit.fragments.WebFragment;
import com.cysatra.cockpit.fragments.account.LoginFragment;
import com.cysatra.cockpit.fragments.account.UserFragment;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.PreferencesManager;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.services.ReelPushyService;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives drawer item taps, fragment callbacks and tournament picks from TournamentsFragment, so
 * fragments reach the activity only through these three interfaces.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        BaseFragment.OnFragmentInteractionListener,
        TournamentsFragment.TournamentsFragmentListener {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView mNavigationView;
    /**
     * The tournament that the drawer items act on. It is null until the first successful fetch,
     * and getTournament and setupTournament set it to the same object as tournament.
     */
    private Tournament currentTournament;
    /**
     * Holds the same object as currentTournament after a fetch, but the show helpers, the passcode
     * check and shouldShowTournaments read this field instead, so the two fields must always be
     * assigned together.
     */
    private Tournament tournament;
    private LinearLayout sideMenuHeaderLayout;
    private TextView drawerTitleView;
    private TextView drawerSubtitleView;
    /**
     * Extras from the latest notification intent. They are kept until setupTournament uses them
     * for an unlocked tournament; null means nothing is pending.
     */
    private HashMap<String, String> notificationData;
    /**
     * Stores the per-tournament passcode unlock flags and the access token that decides whether
     * the user counts as logged in.
     */
    private PreferencesManager preferencesManager;

    /**
     * Builds the toolbar and drawer, then either opens the tournament list or starts loading the
     * configured tournament; the rest of the screen is filled in later, when that request returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        preferencesManager = new PreferencesManager(getApplication());

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // The drawer stays locked closed until a tournament has loaded, because the drawer items
        // read currentTournament.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState matches the toolbar icon to the drawer's current closed state right after the
        // toggle is attached.
        mDrawerToggle.syncState();

        // Use the default display cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }

        // Check for the backstack to enable/disable the toggle and custom click handler.
        final View.OnClickListener originalToolbarListener = mDrawerToggle.getToolbarNavigationClickListener();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // While any fragment is on the back stack, the toolbar button acts as a back arrow
                // that pops one entry. At zero entries the drawer icon and the saved handler come
                // back.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                    mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSupportFragmentManager().popBackStack();
                        }

                    });
                } else {
                    mDrawerToggle.setDrawerIndicatorEnabled(true);
                    mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
                }
            }
        });

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        // The cast needs the first header view's root to be a LinearLayout. getTournament recolors
        // this header and setupTournament fills in its title and subtitle.
        sideMenuHeaderLayout = (LinearLayout) mNavigationView.getHeaderView(0);
        drawerTitleView = sideMenuHeaderLayout.findViewById(R.id.nav_title);
        drawerSubtitleView = sideMenuHeaderLayout.findViewById(R.id.nav_subtitle);
        mNavigationView.setNavigationItemSelectedListener(this);

        // When isFishOn is true, the picker appears first and nothing is fetched until the user
        // picks a tournament. Otherwise the tournament id from resources is loaded without forcing
        // leaderboards, so setupTournament decides what to show.
        if (isFishOn()) {
            showTournaments();
        } else {
            getTournament(getResources().getString(R.string.tournament_id), false);
        }
    }

    /**
     * Copies only the four known extras that are present. If any exist, they replace the pending
     * notificationData. A fetch starts only when tournament_id is among them; otherwise the data
     * waits for the next setupTournament run. For example, type "score" with tournament_id "12"
     * stores both extras and fetches tournament 12 with leaderboards forced, and setupTournament
     * then opens the activity feed instead.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        HashMap<String, String> extraData = new HashMap<>();
        String type = intent.getStringExtra("type");
        if (type != null) {
            extraData.put("type", type);
        }

        String tournament_id = intent.getStringExtra("tournament_id");
        if (tournament_id != null) {
            extraData.put("tournament_id", tournament_id);
        }

        String boat_id = intent.getStringExtra("boat_id");
        if (boat_id != null) {
            extraData.put("boat_id", boat_id);
        }

        String score_id = intent.getStringExtra("score_id");
        if (score_id != null) {
            extraData.put("score_id", score_id);
        }

        if (extraData.size() > 0) {
            notificationData = extraData;
            if (tournament_id != null) {
                getTournament(tournament_id, true);
            }
        }
    }

    /**
     * Back first closes an open drawer. Only when the drawer is closed does it fall through to the
     * default handling, which pops the fragment back stack before finishing the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true without inflating any menu resource, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings id is consumed with no action; any other id goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each drawer item to a fragment swap, an external view intent or the lock screen, then
     * closes the drawer and returns true so NavigationView marks the item selected. The title is
     * hidden first, and only branches that set one turn it back on, so sections such as rules or
     * participants show no toolbar title. Branches that call a show helper leave ft uncommitted.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Only the branches that swap a fragment directly commit ft, and each of them commits it
        // once.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Locked sections open only when the tournament is public or this device has already
        // passed this tournament's passcode check. This line assumes currentTournament was set by a successful
        // getTournament before the drawer could open.
        boolean showLockedItems = currentTournament.ispublic || preferencesManager.hasUnlockedTournamentPasscode(currentTournament.getTournamentId());

        // Only standings, scores, boats, fishing, messages, gallery and videos check
        // showLockedItems. The other twelve items open even for a tournament that is still locked.
        if (id == R.id.nav_standings) {
            if (showLockedItems) {
                showLeaderboards(currentTournament);
            } else {
                showLockScreen("Leaderboards");
            }
        } else if (id == R.id.nav_scores) {
            if (showLockedItems) {
                showActivityFeed();
            } else {
                showLockScreen("Activity Feed");
            }
        } else if (id == R.id.nav_boats) {
            if (showLockedItems) {
                ft.replace(R.id.fragmentContent, ParticipantsFragment.newInstance(currentTournament)).commit();
            } else {
                showLockScreen("Participants");
            }
        } else if (id == R.id.nav_rules) {
            ft.replace(R.id.fragmentContent, InfoFragment.newInstance(currentTournament)).commit();
        } else if (id == R.id.nav_fishing) {
            if (showLockedItems) {
                ft.replace(R.id.fragmentContent, LaydaysFragment.newInstance(currentTournament)).commit();
            } else {
                showLockScreen("Laydays");
            }
        } else if (id == R.id.nav_messages) {
            if (showLockedItems) {
                showMessages();
            } else {
                showLockScreen("Messages");
            }
        } else if (id == R.id.nav_gallery) {
            if (showLockedItems) {
                ft.replace(R.id.fragmentContent, GalleryFragment.newInstance(currentTournament)).commit();
                getSupportActionBar().setTitle("Photos");
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            } else {
                showLockScreen("Photos");
            }
        }  else if (id == R.id.nav_videos) {
            if (showLockedItems) {
                ft.replace(R.id.fragmentContent, VideosFragment.newInstance(currentTournament)).commit();
                getSupportActionBar().setTitle(currentTournament.getVideosTitle());
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            } else {
                // The lock screen reuses the tournament's own videos title, as the unlocked branch
                // does for the toolbar.
                showLockScreen(currentTournament.getVideosTitle());
            }
        } else if (id == R.id.nav_statistics) {
            ft.replace(R.id.fragmentContent, StatisticsFragment.newInstance(currentTournament)).commit();
            getSupportActionBar().setTitle("Statistics");
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        } else if (id == R.id.nav_fantasy) {
            ft.replace(R.id.fragmentContent, FantasyFragment.newInstance(currentTournament)).commit();
        } else if (id == R.id.nav_schedule) {
            showSchedule();
        } else if (id == R.id.nav_tournaments) {
            // Hides and locks the drawer until another tournament is chosen.
            showTournaments();
        } else if (id == R.id.nav_audio) {
            // getTournament removes the audio and video items when their URL is exactly empty, so
            // these branches run only for tournaments that have a URL.
            ft.replace(R.id.fragmentContent, WebFragment.newInstance(currentTournament.getAudioUrl())).commit();
        } else if (id == R.id.nav_video) {
            ft.replace(R.id.fragmentContent, WebFragment.newInstance(currentTournament.getVideoUrl())).commit();
        } else if (id == R.id.nav_forums) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Forum and store open in another app through ACTION_VIEW. setupTournament removes
            // these items when showForum or showStore is false.
            i.setData(Uri.parse(currentTournament.forumUrl));
            startActivity(i);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        } else if (id == R.id.nav_store) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(currentTournament.storeUrl));
            startActivity(i);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        } else if (id == R.id.nav_sponsors) {
            // Both the sponsors and weigh-stations items use SponsorsFragment. They differ only in
            // the second argument, which is null here and "weigh station" below.
            ft.replace(R.id.fragmentContent, SponsorsFragment.newInstance(currentTournament, null)).commit();
            getSupportActionBar().setTitle("Sponsors");
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        } else if (id == R.id.nav_weigh_stations) {
            ft.replace(R.id.fragmentContent, SponsorsFragment.newInstance(currentTournament, "weigh station")).commit();
            getSupportActionBar().setTitle("Weigh Stations");
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        } else if (id == R.id.nav_login) {
            // A stored access token of any value counts as logged in and opens the dashboard;
            // without one, the sign-in form opens.
            if (isLoggedIn()) {
                ft.replace(R.id.fragmentContent, UserFragment.newInstance(currentTournament, null)).commit();
                getSupportActionBar().setTitle("Account Dashboard");
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            } else {
                ft.replace(R.id.fragmentContent, LoginFragment.newInstance(currentTournament, null)).commit();
                getSupportActionBar().setTitle("Account Sign In");
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        // The drawer closes on every item, including those that started another activity.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * A fragment callback that swaps the drawer icon for an up arrow or back. It returns early if
     * called before onCreate has created the toggle. When show is true, or when there is no action
     * bar, only the indicator is turned back on.
     */
    @Override
    public void showDrawerToggle(boolean show) {
        if (mDrawerToggle == null) {
            return;
        }

        if (!show && getSupportActionBar() != null) {
            // Reset home-as-up around disabling the indicator so the up arrow is shown instead.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Loads the picked tournament with leaderboards forced, so setupTournament skips the list even
     * when the tournament has several. The tournament's code is added as a push tag right away,
     * before the fetch returns and whether or not it succeeds.
     */
    @Override
    public void onTournamentSelection(SearchTournamentsQuery.Tournament tournament) {
        getTournament(tournament.id(), true);
        ReelPushyService.getInstance().addTag(tournament.code());
    }

    /**
     * Fetches base URL + "tournaments/" + id + ".json" with the API token and app headers. The
     * base URL resource must therefore end with a slash; for id "42" the path becomes
     * tournaments/42.json. On success the code parses the response, stores the tournament,
     * recolors and rebuilds the menu, and then hands over to setupTournament.
     */
    private void getTournament(String id, boolean shouldShowLeaderboards) {
        final String baseUrl = getResources().getString(R.string.api_base_url);
        String key = "Token " + getResources().getString(R.string.api_key);

        AndroidNetworking
                .get(baseUrl + "tournaments/" + id + ".json")
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", key)
                .addHeaders("app-version", "2020.8")
                .addHeaders("app-platform", "android")
                .build()
                .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                    @Override
                    public void onResponse(Response okHttpResponse, JSONObject response) {
                        Log.d("Get tournament", response.toString());
                        // The drawer is unlocked before parsing, so it stays open for use even if
                        // the parsing below fails.
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        // Any value of the x-app-update header, even an empty one, brings up the
                        // blocking update dialog; only a missing header skips it.
                        if (okHttpResponse.header("x-app-update") != null) {
                            showUpdateDialog();
                        }

                        try {
                            tournament = Tournament.createTournament(response.getJSONObject("data"));
                            currentTournament = tournament;

                            // These static colors are set before the header and the item color
                            // list below read MyConstants.primaryColor and accentColor, and any
                            // other code reading them afterwards sees this tournament's colors.
                            MyConstants.setPrimaryColor(tournament.getPrimaryColor());
                            MyConstants.setAccentColor(tournament.getAccentColor());
                            MyConstants.setTextColor(tournament.getTextColor());

                            sideMenuHeaderLayout.setBackgroundColor(MyConstants.primaryColor);

                            Menu menu = mNavigationView.getMenu();
                            // Clearing and re-inflating brings back every item that a previous
                            // load removed, before this tournament's own removals run.
                            menu.clear();
                            mNavigationView.inflateMenu(R.menu.activity_main_drawer);
                            // A locked tournament that this device has not unlocked gets the
                            // drawer opened. The passcode dialog appears only when the tournament
                            // is not limited to participants; otherwise the user sees just the
                            // drawer and the lock screen that setupTournament shows.
                            if (!tournament.ispublic && !preferencesManager.hasUnlockedTournamentPasscode(tournament.getTournamentId())) {
                                mDrawerLayout.openDrawer(GravityCompat.START);
                                if (!tournament.isLockedToParticipantsOnly()) {
                                    mDrawerLayout.openDrawer(GravityCompat.START);

                                    showPasscodeDialog();
                                }
                            }

                            // Each load starts from the full menu above, so removeItem takes items
                            // out only until another tournament is loaded.
                            if (!shouldShowTournaments()) {
                                menu.removeItem(R.id.nav_tournaments);
                            }
                            if (!tournament.hasLeaderboards) {
                                menu.removeItem(R.id.nav_standings);
                            }
                            // Fantasy is removed on every load, whatever the tournament.
                            menu.removeItem(R.id.nav_fantasy);
                            if (isLoggedIn()) {
                                // The label reflects login state only at load time; logging in
                                // later does not rename the item until the next fetch.
                                menu.findItem(R.id.nav_login).setTitle("Account Dashboard");
                            }
                            // Only an exactly empty string hides the audio or video item.
                            if (tournament.getAudioUrl().equals("")) {
                                menu.removeItem(R.id.nav_audio);
                            }
                            if (tournament.getVideoUrl().equals("")) {
                                menu.removeItem(R.id.nav_video);
                            }
                            // Weigh stations stay only when the code is exactly "MONGO",
                            // case-sensitive.
                            if (!tournament.getCode().equals("MONGO")) {
                                menu.removeItem(R.id.nav_weigh_stations);
                            }
                            if (!tournament.hasLaydays) {
                                menu.removeItem(R.id.nav_fishing);
                            }

                            // ColorStateList uses the first spec that matches, so unchecked items
                            // get the primary color and the checked item gets the accent color.
                            int[][] states = new int[][]{
                                    new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}
                            };

                            int[] colors = new int[]{
                                    MyConstants.primaryColor, MyConstants.accentColor
                            };

                            ColorStateList csl = new ColorStateList(states, colors);
                            mNavigationView.setItemTextColor(csl);
                            mNavigationView.setItemIconTintList(csl);

                            // setupTournament runs last because it reads and trims the menu that
                            // was just rebuilt.
                            setupTournament(tournament, shouldShowLeaderboards);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("3r", "onError: ");
                    }
                });
    }

    /**
     * Called only from getTournament's success path. It fills the drawer header, makes the last
     * menu changes, and then picks the first fragment: pending notification data first, otherwise
     * by whether the tournament is public and unlocked.
     */
    private void setupTournament(@NonNull Tournament tournament, boolean shouldShowLeaderboards) {
        currentTournament = tournament;
        mNavigationView.setVisibility(View.VISIBLE);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerTitleView.setText(tournament.getName());
        drawerSubtitleView.setText(tournament.getDates());

        Menu menu = mNavigationView.getMenu();

        // Every path below leaves the nav_main group visible. The notification branch, both public
        // cases (a single tournament at 487, several at 448) and the locked case at 502 all set it
        // to true.
        if (!tournament.multipleTournaments) {
            menu.setGroupVisible(R.id.nav_main, false);
        } else {
            menu.setGroupVisible(R.id.nav_main, true);
        }

        // Forum, store and videos entries are removed when a tournament lacks them. Otherwise
        // their titles come from the tournament.
        if (!tournament.showForum()) {
            menu.removeItem(R.id.nav_forums);
        } else {
            menu.findItem(R.id.nav_forums).setTitle(tournament.getForumTitle());
        }
        if (!tournament.showStore()) {
            menu.removeItem(R.id.nav_store);
        } else {
            menu.findItem(R.id.nav_store).setTitle(tournament.getStoreTitle());
        }
        if (!tournament.showVideos) {
            menu.removeItem(R.id.nav_videos);
        } else {
            menu.findItem(R.id.nav_videos).setTitle(tournament.getVideosTitle());
        }

        // check if opening this because of notification; a locked tournament keeps it for after
        // its passcode
        if (notificationData != null && (tournament.ispublic || preferencesManager.hasUnlockedTournamentPasscode(tournament.getTournamentId()))) {
            // notificationData is cleared before dispatch so a later reload does not repeat it. A
            // type other than "score" or "message" still clears it but shows nothing new, leaving
            // the current fragment in place.
            String type = notificationData.get("type");
            notificationData = null;
            menu.setGroupVisible(R.id.nav_main, true);
            if ("score".equals(type)) {
                showActivityFeed();
            } else if ("message".equals(type)) {
                showMessages();
            }
            // Returning here keeps the default section choice below from replacing the fragment
            // the notification opened.
            return;
        }

        // Public tournaments show the tournament list when there are several (unless a tournament was picked),
        // otherwise the leaderboards, or the activity feed for MFFI/MFFM
        if (tournament.ispublic) {
            // For example, a public tournament with multipleTournaments reached at startup, with
            // leaderboards not forced, shows the list, while the same tournament picked from that
            // list shows leaderboards. MFFI and MFFM go through onNavigationItemSelected so the
            // scores item's handling and drawer close apply.
            if (!tournament.multipleTournaments || shouldShowLeaderboards) {
                menu.setGroupVisible(R.id.nav_main, true);
                if (tournament.getCode().equals("MFFI") || tournament.getCode().equals("MFFM")) {
                    onNavigationItemSelected(menu.findItem(R.id.nav_scores));
                } else {
                    showLeaderboards(tournament);
                }
            } else {
                showTournaments();
            }
        } else {
            // A non-public tournament shows the lock screen titled with the app's tournament_name
            // until its passcode has been accepted on this device, and the leaderboards after
            // that.
            if (!preferencesManager.hasUnlockedTournamentPasscode(tournament.getTournamentId())) {
                showLockScreen(getString(R.string.tournament_name));
            } else {
                showLeaderboards(tournament);
            }
            menu.setGroupVisible(R.id.nav_main, true);
        }
    }

    /**
     * Uses the tournament passed in rather than the field, and turns the toolbar title on.
     */
    private void showLeaderboards(@NonNull Tournament tournament) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, StandingsFragment.newInstance(tournament)).commit();
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Reads the tournament field and leaves the title state alone; after a drawer tap,
     * onNavigationItemSelected has already hidden it.
     */
    private void showActivityFeed() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, FeedFragment.newInstance(tournament)).commit();
    }

    private void showMessages() {
        // Messages reuse ActivityFeedFragment with the "messages" argument.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, ActivityFeedFragment.newInstance(tournament, "messages")).commit();
        getSupportActionBar().setTitle("Messages");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * The caller passes the section name as the title, so the lock screen shows which section was
     * refused.
     */
    private void showLockScreen(String toolbarTitle) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, LockedFragment.newInstance()).commit();
        getSupportActionBar().setTitle(toolbarTitle);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void showSchedule() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, ScheduleFragment.newInstance(tournament)).commit();
        getSupportActionBar().setTitle("Schedule of Events");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Hiding and locking the drawer leaves picking a tournament as the only way on. That pick goes
     * through onTournamentSelection and getTournament, and setupTournament then shows the drawer
     * again. The tournament field passed here is still null when this runs from onCreate.
     */
    private void showTournaments() {
        mNavigationView.setVisibility(View.GONE);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, TournamentsFragment.newInstance(tournament, this)).commit();
        getSupportActionBar().setTitle("Tournaments");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * The dialog cannot be dismissed by back or by tapping outside, so Enter is its only exit.
     * Input is lowercased before checking; for example, "AbC1" is sent as "abc1". Each failure in
     * checkPasscode reopens this dialog.
     */
    private void showPasscodeDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getResources().getString(R.string.tournament_name));
        adb.setMessage("Enter the tournament passcode.");

        final EditText input = new EditText(this);
        input.setLines(1);
        input.setMaxLines(1);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        input.setHint("Passcode");
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        adb.setView(input);
        adb.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String passcode = input.getText().toString().toLowerCase();
                checkPasscode(passcode);
            }
        });
        AlertDialog dialog = adb.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The dialog cannot be dismissed. Update Now opens the store page for this package through a
     * market: URI and then shows the dialog again, so it is still there when the user comes back.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getResources().getString(R.string.tournament_name));
        adb.setMessage("Don't miss a thing, update the app to stay up to date.");
        adb.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                showUpdateDialog();
            }
        });
        AlertDialog dialog = adb.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends the passcode for the tournament field's id. Uri.encode makes it safe for the query
     * string, so "a b" becomes "a%20b". On "success": true the unlock flag is saved and the
     * tournament is fetched again, so the menu, the dialog check and the first fragment are
     * rebuilt as unlocked. A false result, a malformed reply or a network error reopens the
     * dialog.
     */
    private void checkPasscode(String passcode) {
        final String baseUrl = getResources().getString(R.string.api_base_url);
        String key = "Token " + getResources().getString(R.string.api_key);

        // The passcode is URL-encoded for the query string.
        AndroidNetworking.get(String.format("%stournaments/%s/passcode.json?passcode=%s", baseUrl, tournament.getTournamentId(), Uri.encode(passcode)))
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", key)
                .build()
                .getAsJSONObject(
                        new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("Get tournament", response.toString());
                                try {
                                    boolean success = response.getJSONObject("data").getBoolean("success");
                                    if (success) {
                                        preferencesManager.setHasUnlockedTournamentPasscode(tournament.getTournamentId(), true);
                                        getTournament(tournament.getTournamentId(), false);
                                    } else {
                                        showPasscodeDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showPasscodeDialog();
                                }
                            }
                            @Override
                            public void onError(ANError error) {
                                Log.d("3r", "onError: ");
                                showPasscodeDialog();
                            }
                        }
                );
    }

    /**
     * Any non-null stored token counts, including an empty one; the token is not validated here.
     */
    private Boolean isLoggedIn() {
        return preferencesManager.getAccessToken() != null;
    }

    /**
     * Always true when isFishOn holds; otherwise it follows the tournament field's
     * multipleTournaments flag, so it may run only after getTournament has assigned that field.
     */
    private Boolean shouldShowTournaments() {
        if (isFishOn()) {
            return true;
        } else {
            return tournament.multipleTournaments;
        }
    }

    /**
     * Compares the tournament_code string resource with "FISHON" exactly, case-sensitive.
     */
    private Boolean isFishOn() {
        return getResources().getString(R.string.tournament_code).equals("FISHON");
    }
}
