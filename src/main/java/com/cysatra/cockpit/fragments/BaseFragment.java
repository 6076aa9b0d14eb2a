/*
 * Base screen for the app's tournament views. In onCreate it reads the API URLs and key from
 * resources, builds the key query parameter and token header, restores the tournament after
 * recreation and opens the preferences that hold the access token. Subclasses call the setup
 * helpers while building their views, and override refreshData, which the swipe gesture triggers;
 * hideProgress ends both loading indicators. showBoat, showTeam and showAngler push a profile
 * screen onto the activity's back stack and pass it the current action bar title to restore later.
 * Once setupSponsorBanner has run, onResume starts a sponsor rotation on a Handler and onPause
 * stops it.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.error.ANError;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.PreferencesManager;
import com.cysatra.cockpit.models.Sponsor;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
    public SwipeRefreshLayout swipeRefreshLayout;
    public ProgressBar progressBar;

    public PreferencesManager preferencesManager;

    public Tournament tournament;

    public ListView listView;

    public TextView emptyTextView;

    /**
     * Stays null when the host activity does not implement the interface, because onAttach ignores
     * the failed cast.
     */
    public OnFragmentInteractionListener mFragmentListener;

    public String baseUrl;

    /**
     * v2ApiKey is a ready query parameter of the form "api_key=<key>", and authHeader is "Token
     * <key>", both built from the same resource key.
     */
    public String v2BaseUrl;
    public String v2ApiKey;
    public String authHeader;

    /**
     * Title to put back on the action bar when this screen detaches; profile screens receive it
     * from currentTitle of the screen that opened them.
     */
    public String prevTitle;

    public SimpleDraweeView mSponsorView;

    /**
     * Sponsor last picked by loadSponsor, whose webURL the banner click opens; the banner stays
     * hidden until one is picked.
     */
    public Sponsor mSponsor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates through its empty constructor gets its tournament back
        // from the saved state.
        if (savedInstanceState != null) {
            tournament = savedInstanceState.getParcelable("tournament");
        }
        baseUrl = getResources().getString(R.string.api_base_url);
        v2BaseUrl = getResources().getString(R.string.v2_base_url);
        v2ApiKey = String.format("api_key=%s", getResources().getString(R.string.api_key));
        authHeader = "Token " + getResources().getString(R.string.api_key);
        // Built here, so bearerHeader and isLoggedIn work only after onCreate has run.
        preferencesManager = new PreferencesManager(getActivity().getApplication());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tournament", tournament);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mFragmentListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException ex) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The title is restored only when a previous title was recorded, so screens opened without
        // one leave the bar unchanged.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null && prevTitle != null) {
            actionBar.setTitle(prevTitle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSponsorView != null) {
            // A zero delay shows a sponsor at once; the runnable then reposts itself every 7
            // seconds.
            timerHandler.postDelayed(timerRunnable, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSponsorView != null) {
            // Removing the pending run stops the rotation while the screen is paused, so the
            // banner does not keep changing off-screen.
            timerHandler.removeCallbacks(timerRunnable);
        }
    }

    // override
    public void setupActionBar() {
    }

    /**
     * Called by the swipe gesture; the base version does nothing, so the refresh spinner keeps
     * turning until a subclass calls hideProgress.
     */
    public void refreshData() {
    }

    public void showBoat(Boat boat) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding rather than replacing keeps this fragment and its state alive under the profile,
        // so popping the back stack shows it again unchanged. A pager's page hides the screen that
        // holds the pager, as only that one is in the activity's manager.
        fragmentTransaction.hide(getParentFragment() != null ? getParentFragment() : this);
        // The title passed here is what the profile restores on detach; the back stack tag names
        // the entry.
        fragmentTransaction.add(R.id.fragmentContent, BoatProfileFragment.newInstance(tournament, boat, currentTitle())).addToBackStack("boatprofile").commit();
    }

    public void showTeam(Team team) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(getParentFragment() != null ? getParentFragment() : this);
        fragmentTransaction.add(R.id.fragmentContent, TeamProfileFragment.newInstance(tournament, team, currentTitle())).addToBackStack("teamProfile").commit();
    }

    public void showAngler(Angler angler) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(getParentFragment() != null ? getParentFragment() : this);
        fragmentTransaction.add(R.id.fragmentContent, AnglerProfileFragment.newInstance(tournament, angler, currentTitle())).addToBackStack("anglerProfile").commit();
    }


    public void setupSwipeRefreshLayout(View v) {
        // The given view must contain R.id.swiperefresh, since the result is used at once without
        // a null check.
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
                R.color.colorPrimary,
                R.color.colorAccentDark);

        swipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            }
        );
    }

    public void setupProgressBar(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }

    public void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);
        // The listener is empty because pressing a dialog button already dismisses the
        // AlertDialog.
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public String bearerHeader() {
        // Builds the Authorization value from the token kept in preferences.
        return "Bearer " + preferencesManager.getAccessToken();
    }

    public boolean isLoggedIn() {
        // Any stored token counts as logged in; its validity is not checked here.
        return preferencesManager.getAccessToken() != null;
    }

    public void showErrorDialog(ANError error) {
        // A failure without a response, such as a connection error, has no body to read.
        if (error.getErrorBody() == null) {
            return;
        }
        try {
            // Expects a body like {"errors":{"email":["is taken"]}}; a body without "errors"
            // throws JSONException, which is only printed.
            JSONObject errorBodyJSON = new JSONObject(error.getErrorBody());
            Object errorsObj = errorBodyJSON.get("errors");
            // If "errors" is not an object, such as a plain string, no dialog is shown.
            if (errorsObj instanceof JSONObject) {
                JSONObject errors = (JSONObject) errorsObj;
                String errorsString = "";
                Iterator<String> errIt = errors.keys();
                while (errIt.hasNext()) {
                    String key = errIt.next();
                    // Only the first message of each field is shown.
                    String firstError = errors.getJSONArray(key).getString(0);
                    // Each entry starts on a new line with the field name capitalized, so the
                    // example body gives "\nEmail is taken".
                    errorsString = String.format("%s\n%s %s", errorsString, Character.toUpperCase(key.charAt(0)) + key.substring(1), firstError);
                }
                showAlertDialog(errorsString);
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        // Stops the swipe spinner only when a refresh is running, so this works for screens with
        // or without the layout.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Accent color marks a followed item and primary color an unfollowed one; the profile follow
     * buttons switch between the two.
     */
    public int followingColor() {
        return MyConstants.accentColor;
    }

    public int followColor() {
        return MyConstants.primaryColor;
    }

    public String currentTitle() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        String defaultTitle = getResources().getString(R.string.tournament_name);
        // Falls back to the tournament name when there is no action bar or it has no title.
        if (actionBar == null || actionBar.getTitle() == null) {
            return defaultTitle;
        }

        return actionBar.getTitle().toString();
    }


    /**
     * Implemented by the host activity; profile screens use showDrawerToggle to hide the drawer
     * toggle while they are shown.
     */
    public interface OnFragmentInteractionListener {
        void showDrawerToggle(boolean show);
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Colors tabs by reaching the tab views as children of the TabLayout's first child, which
     * holds one view per tab.
     */
    public static void setupViewPager(final ViewPager viewPager, final TabLayout tabLayout) {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                tabLayout.setBackgroundColor(MyConstants.primaryColor);
                // Every tab is repainted on each selection: the selected index gets the accent
                // color and the rest get primary.
                for (int tabIndex = 0; tabIndex < tabLayout.getTabCount(); tabIndex++) {
                    View tabView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tabIndex);
                    if (tabIndex == i) {
                        tabView.setBackgroundColor(MyConstants.accentColor);
                    }
                    else {
                        tabView.setBackgroundColor(MyConstants.primaryColor);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setBackgroundColor(MyConstants.primaryColor);
        // Highlight the first tab, or the whole bar when there is only one tab
        if (tabLayout.getTabCount() > 1) {
            ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0).setBackgroundColor(MyConstants.accentColor);
        }
        else {
            tabLayout.setBackgroundColor(MyConstants.accentColor);
        }
        // Text stays white in both states, so the selected tab shows only through its background.
        tabLayout.setTabTextColors(Color.WHITE, Color.WHITE);
    }

    // Sponsors  ----------------------------


    Handler timerHandler = new Handler();

    /**
     * Must run while the view is built, before onResume, since onResume starts the rotation only
     * when mSponsorView is set.
     */
    public void setupSponsorBanner(View v) {
        mSponsorView = (SimpleDraweeView) v.findViewById(R.id.banner);
        mSponsorView.setVisibility(View.GONE);

        mSponsorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSponsor.webURL));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Reposts itself every 7 seconds while the tournament has at least one sponsor; with none it
     * stops rescheduling and leaves the banner as it is. The tournament must be set before it
     * runs.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (tournament.getSponsors() != null && tournament.getSponsors().size() > 0) {
                loadSponsor();
                timerHandler.postDelayed(this, 7 * 1000);
            }
        }
    };

    public void loadSponsor() {
        if (tournament.getSponsors().size() > 0) {
            Random random = new Random();
            // nextInt returns an index from 0 to size minus one, so with 3 sponsors it picks 0, 1
            // or 2; the same sponsor can come up twice in a row.
            int sponsorIndex = random.nextInt(tournament.getSponsors().size());
            mSponsor = tournament.getSponsors().get(sponsorIndex);
            Uri sponsorURI = Uri.parse(mSponsor.retinaURL);
            mSponsorView.setImageURI(sponsorURI);
            // FIT_CENTER scales the whole banner image to fit inside the view without cropping.
            mSponsorView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            mSponsorView.setVisibility(View.VISIBLE);
        }
        else {
            // An empty sponsor list hides the banner.
            mSponsorView.setVisibility(View.GONE);
        }
    }
}
