/*
 * Shows a tournament's statistics as swipeable pages, one StatFragment per entry of
 * tournament.statTypes and titled by it, with a second tab row that picks the day: "Total" at
 * position 0 and "Day n" at position n. The chosen day position lives in day and survives
 * recreation through the saved state. The adapter hands it to each new page, and updateFragments
 * pushes it to pages already built when a day tab is chosen. Pages whose type is "participants",
 * compared in lowercase, take no day, so the day row is hidden while one is showing.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Tournament;

import java.util.HashMap;

public class StatisticsFragment extends BaseFragment {

    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private TabLayout tabLayout;
    private TabLayout dayTabs;
    /**
     * The pages by position, filled by the adapter's instantiateItem as the pager creates or
     * restores them; a page the state adapter recreates replaces the old entry.
     */
    private HashMap<Integer, StatFragment> fragments = new HashMap<>();
    /**
     * Position of the selected day tab: 0 is "Total" and n is "Day n", so with three fishing days
     * the valid values are 0 to 3.
     */
    private int day = 0;

    public static StatisticsFragment newInstance(Tournament tournament) {
        StatisticsFragment fragment = new StatisticsFragment();
        fragment.tournament = tournament;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            day = savedInstanceState.getInt("day");
        }
        setHasOptionsMenu(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("day", day);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_standings, container, false);
        // The pages are this fragment's children.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager = view.findViewById(R.id.standings_viewpage);
        tabLayout = view.findViewById(R.id.tabs);
        dayTabs = view.findViewById(R.id.days_tablayout);
        mViewPager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        setupViewPager(mViewPager, tabLayout);
        // With four or more stat types the title tabs scroll; three or fewer share the width.
        if(tournament.statTypes.size() >= 4) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // The pager opens on position 0, so the day row starts hidden when that first page is a
        // participants page.
        if(tournament.statTypes.get(0).toLowerCase().equals("participants")){
            dayTabs.setVisibility(View.GONE);
        }

        // With zero fishing days no day tabs are added and the row stays empty; "Total" is added
        // selected, the day tabs unselected, and then the restored day is selected.
        if(tournament.getFishingDays() > 0) {
            dayTabs.addTab(dayTabs.newTab().setText("Total"));
            for (int i = 0; i < tournament.getFishingDays(); i++) {
                TabLayout.Tab tab = dayTabs.newTab().setText(String.format("Day %s", i + 1));
                dayTabs.addTab(tab, false);
            }
            // This selection happens before the listener below is attached, so it does not call
            // updateFragments; pages built later still get day through getItem. With a restored
            // day of 2 this selects "Day 2".
            dayTabs.getTabAt(day).select();
        }
        setupViewPager(mViewPager, tabLayout);

        // Each choice stores its position in day, moves every built page to it and recolours the
        // row.
        dayTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                day = tab.getPosition();
                updateFragments();
                updateDayTabs();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // More than six fishing days means eight or more tabs ("Total" plus seven days), so the
        // row scrolls.
        if(tournament.getFishingDays() > 6) {
            dayTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Colours the first selection, which was made before the listener existed.
        updateDayTabs();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // i indexes statTypes in the same order as the adapter. For any other page the row
                // is shown only when there are fishing days; otherwise it stays as it was, either
                // hidden or empty.
                if(tournament.statTypes.get(i).toLowerCase().equals("participants")){
                    dayTabs.setVisibility(View.GONE);
                } else {
                    if(tournament.getFishingDays() > 0) {
                        dayTabs.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host fails at
        // attach. onDetach drops the reference again.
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

    /**
     * Participants pages are skipped because they do not take a day; pages not created yet start
     * at the selected day.
     */
    private void updateFragments() {
        for (int i = 0; i < tournament.statTypes.size(); i++) {
            if(fragments.containsKey(i) && !tournament.statTypes.get(i).toLowerCase().equals("participants")){
                fragments.get(i).changeDay(day);
            }
        }
    }

    private void updateDayTabs() {

        for (int i = 0; i < dayTabs.getTabCount(); i++) {
            // The TabLayout's first child is cast to the group that holds the tab views in tab
            // order, so child i is the view of tab i.
            View tabView = ((ViewGroup) dayTabs.getChildAt(0)).getChildAt(i);

            if(i == dayTabs.getSelectedTabPosition()) {
                tabView.setBackgroundColor(MyConstants.accentColor);
            }else{
                tabView.setBackgroundColor(MyConstants.primaryColor);
            }
        }
        // Selected and unselected text are both white, so only the background colour marks the
        // chosen day.
        dayTabs.setTabTextColors(Color.WHITE, Color.WHITE);
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tournament.statTypes.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A new page starts on the current day, so a page the state adapter rebuilds after a
            // day change matches the others.
            return StatFragment.newInstance(tournament, tournament.statTypes.get(position).toLowerCase(), day);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also reached for the pages the manager restored, which getItem does not build.
            StatFragment fragment = (StatFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tournament.statTypes.get(position);
        }
    }

}
