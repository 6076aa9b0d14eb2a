/*
 * Hosts one LaydayFragment per fishing day in a ViewPager with day tabs, and a second tab row that
 * switches every day page between boats that fished and those that did not. The pager adapter
 * tracks live day pages in fragments, so a filter change can be pushed to each of them. Pages
 * created later read showFishing through getItem. showFishing is saved and restored across
 * recreation, and attaching needs a host that implements OnFragmentInteractionListener.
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
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;

public class LaydaysFragment extends BaseFragment {

    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private TabLayout tabLayout;
    private TabLayout fishingTabs;
    /**
     * Holds the day fragments the pager adapter has created or brought back and not yet destroyed,
     * in the order they came, not by day.
     */
    private ArrayList<LaydayFragment> fragments = new ArrayList<>();
    /**
     * True selects "Fished"; it is the filter every day page is created or updated with.
     */
    private boolean showFishing = true;

    public static LaydaysFragment newInstance(Tournament tournament) {
        LaydaysFragment fragment = new LaydaysFragment();
        fragment.tournament = tournament;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        if (savedInstanceState != null) {
            showFishing = savedInstanceState.getBoolean("showFishing");
        }

        // The host must be an AppCompatActivity, or this cast throws.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Laydays");
        }

        // Allow the drawer to be visible
        mFragmentListener.showDrawerToggle(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showFishing", showFishing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standings, container, false);

        // Day pages are owned by this fragment's own manager.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.standings_viewpage);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        fishingTabs = (TabLayout) view.findViewById(R.id.days_tablayout);

        mViewPager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        setupViewPager(mViewPager, tabLayout);
        // Tab 0 is "Fished"; the listener maps position 0 to showFishing true, and the tab that
        // matches showFishing starts selected.
        fishingTabs.addTab(fishingTabs.newTab().setText("Fished"),showFishing);
        fishingTabs.addTab(fishingTabs.newTab().setText("Did not Fish"),!showFishing);
        // Colours the tabs right away so the starting selection is shown.
        updateFishingTabs();

        // Added after both tabs, so the selection made by addTab does not fire it and reload the
        // pages.
        fishingTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                showFishing = tab.getPosition() == 0;
                updateFragments();
                updateFishingTabs();
            }
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mFragmentListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void updateFishingTabs() {
        // Takes the tab views from the TabLayout's first child in tab order; the selected one gets
        // the accent colour and the rest the primary colour, and when the position is -1 none is
        // highlighted.
        for(int j=0; j < fishingTabs.getTabCount(); j++) {
            View tabView = ((ViewGroup) fishingTabs.getChildAt(0)).getChildAt(j);
            if ( j == fishingTabs.getSelectedTabPosition()) {
                tabView.setBackgroundColor(MyConstants.accentColor);
            } else {
                tabView.setBackgroundColor(MyConstants.primaryColor);
            }
        }
        fishingTabs.setTabTextColors(Color.WHITE, Color.WHITE);
    }

    private void updateFragments() {
        // Only pages still in the list are reached; each reloads from its first page with the new
        // filter.
        for (LaydayFragment laydayFragment : fragments) {
            laydayFragment.updateFishing(showFishing);
        }
    }


    /**
     * Inner class, so it reads this fragment's tournament, showFishing and fragments list.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per fishing day of the tournament.
            return tournament.getFishingDays();
        }

        @Override
        public Fragment getItem(int position) {
            // The position is zero-based; LaydayFragment adds 1 when it builds the request.
            return LaydayFragment.newInstance(tournament, position, showFishing);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Lists the pages getItem makes and those the state adapter brings back from saved
            // state, which do not go through getItem.
            Object fragment = super.instantiateItem(container, position);
            if (!fragments.contains(fragment)) {
                fragments.add((LaydayFragment) fragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A page the state adapter destroys leaves the list until it comes back.
            fragments.remove(object);
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled "Day 1", matching the day the page requests.
            return String.format("Day %s", position + 1);
        }
    }
}
