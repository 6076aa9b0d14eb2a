/*
 * Shows one leaderboard as pages of LeaderboardFragment, one per day plus an optional "All" page,
 * with a second tab row for the category type. A type change goes through notifyDataSetChanged,
 * whose getItemPosition calls tell each live page to reload, while new pages get the type from
 * getItem. The action bar shows the leaderboard name. The drawer toggle is hidden while resumed
 * and shown again on detach for instances made by the factory. The leaderboard, type and that flag
 * are saved across recreation.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Leaderboard;
import com.cysatra.cockpit.models.Tournament;

public class LeaderboardStandingsFragment extends BaseFragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Lower-case category sent to each page; "boats" is kept only when there is no saved or first
     * category.
     */
    private String type = "boats";
    /**
     * Never changed here, so every page asks for "overall".
     */
    private String anglerType = "overall";
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private TabLayout tabLayout;
    private TabLayout typeTabs;
    /**
     * Set only by the factory (and kept across recreation), so the drawer toggle is restored on
     * detach only for instances made that way.
     */
    private boolean restoreDrawerToggle = false;


    /**
     * When null there are no pages and setupActionBar does nothing.
     */
    private Leaderboard currentLeaderboard;

    public static LeaderboardStandingsFragment newInstanceWithLeaderboard(Tournament tournament, Leaderboard leaderboard) {
        LeaderboardStandingsFragment fragment = new LeaderboardStandingsFragment();
        fragment.tournament = tournament;
        fragment.currentLeaderboard = leaderboard;
        fragment.restoreDrawerToggle = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        if (savedInstanceState != null) {
            currentLeaderboard = (Leaderboard) savedInstanceState.getSerializable("leaderboard");
            restoreDrawerToggle = savedInstanceState.getBoolean("reenabletitle");
        }

        // The title changes only when there is a leaderboard to name.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null && currentLeaderboard != null) {
            prevTitle = currentTitle();
            actionBar.setTitle(currentLeaderboard.name);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // A restored screen keeps its type; otherwise the first category is the default type, and
        // with none the type stays "boats".
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type");
        } else if (currentLeaderboard != null && currentLeaderboard.categories.size() > 0) {
            type = currentLeaderboard.categories.get(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("leaderboard", currentLeaderboard);
        outState.putBoolean("reenabletitle", restoreDrawerToggle);
        outState.putString("type", type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standings, container, false);

        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.standings_viewpage);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        typeTabs = (TabLayout) view.findViewById(R.id.days_tablayout);

        mViewPager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        // Runs after the pager and day tabs are bound, since it hides or reshapes the day tabs and
        // then calls setupViewPager.
        setupActionBar();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only factory-made instances give the drawer toggle back when they leave.
        if (restoreDrawerToggle) {
            mListener.showDrawerToggle(true);
        }
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hide the drawer toggle

        mListener.showDrawerToggle(false);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void setupActionBar() {
        if (currentLeaderboard == null) {
            return;
        }

        // One day or fewer hides the day tabs; more than six, e.g. 7, makes them scroll.
        if (currentLeaderboard.days <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else if (currentLeaderboard.days > 6) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Type tabs appear only when there are at least two categories to choose from.
        if (currentLeaderboard.categories.size() > 1) {
            for (String category : currentLeaderboard.categories) {
                // Only the tab of the current type is selected.
                typeTabs.addTab(typeTabs.newTab().setText(category.toUpperCase()), category.equalsIgnoreCase(type));
            }

            typeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tab text is the upper-cased category, so "Boats" shows as "BOATS" and comes
                    // back as "boats".
                    type = tab.getText().toString().toLowerCase();
                    // Makes the pager call getItemPosition on each live page, which reloads it
                    // with the new type.
                    mPagerAdapter.notifyDataSetChanged();
                    updateTypeTabs();
                }
                public void onTabUnselected(TabLayout.Tab tab) {
                }
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Colours the tabs for the starting selection.
            updateTypeTabs();
        } else {
            typeTabs.setVisibility(View.GONE);
        }

        setupViewPager(mViewPager, tabLayout);
    }

    private void updateTypeTabs() {
        // Same colouring as the fishing tabs: the selected tab takes the accent colour and the
        // others the primary colour, with white text.
        for(int j=0; j < typeTabs.getTabCount(); j++) {
            View tabView = ((ViewGroup) typeTabs.getChildAt(0)).getChildAt(j);
            if ( j == typeTabs.getSelectedTabPosition()) {
                tabView.setBackgroundColor(MyConstants.accentColor);
            } else {
                tabView.setBackgroundColor(MyConstants.primaryColor);
            }
        }
        typeTabs.setTabTextColors(Color.WHITE, Color.WHITE);
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (currentLeaderboard == null) {
                return 0;
            }

            // Example: 3 days with overall on give 4 pages; with it off, 3.
            int pageCount = currentLeaderboard.days;
            if (currentLeaderboard.showOverall) {
                pageCount += 1;
            }
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The day sent to the server: with overall on, position 0 is the overall board (day 0).
            String day = String.format("%s", currentLeaderboard.showOverall ? position : position + 1);
            return LeaderboardFragment.newInstance(tournament, currentLeaderboard, day, type, anglerType);
        }

        @Override
        public int getItemPosition(Object item) {
            // Every live page must implement UpdateableFragment or this cast throws; it reloads in
            // place.
            UpdateableFragment fragment = (UpdateableFragment) item;
            fragment.updateLeaderboard(type);

            // The base answer keeps the existing page objects, so they are reloaded rather than
            // rebuilt.
            return super.getItemPosition(item);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same days: "All" (with overall), then "Day 1", "Day 2" and on.
            if (position == 0 && currentLeaderboard.showOverall) {
                return "All";
            }
            // Example: with overall on, position 2 is "Day 2"; with it off, "Day 3".
            return String.format("Day %s", currentLeaderboard.showOverall ? position : position + 1);
        }
    }
}
