/*
 * Shows a tournament's activity feed as swipeable tabs: one "All" tab, followed by one tab per
 * fishing day. onCreate builds the tab titles from the tournament's day count. The pager adapter
 * creates one ActivityFeedFragment per title and passes it the tab position. onResume sets the
 * action bar title each time the screen returns.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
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
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;

public class FeedFragment extends BaseFragment {
    private ArrayList<String> titles;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    public FeedFragment() {

    }

    public static FeedFragment newInstance(Tournament tournament) {
        FeedFragment fragment = new FeedFragment();
        fragment.tournament = tournament;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        titles = new ArrayList<>();
        titles.add("All");
        // For 3 fishing days the titles are All, Day 1, Day 2 and Day 3; zero days leaves only
        // All. tournament must already be set, as newInstance does, before onCreate runs.
        for (int day = 0; day < tournament.getFishingDays(); day++) {
            titles.add("Day " + (day + 1));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_viewpager, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Uses the child fragment manager, so the tab pages belong to this fragment rather than to
        // the activity.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // more than six days scroll, a single day hides the tabs
        if (tournament.getFishingDays() > 6) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else if (tournament.getFishingDays() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }

        setupViewPager(viewPager, tabLayout);
        setupSponsorBanner(rootView);


        return rootView;
    }

    /**
     * getCount follows titles, so titles must be built before the pager is attached. Being a
     * FragmentStatePagerAdapter, it can destroy pages that scroll away and recreate them through
     * getItem.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The position is passed through unchanged: 0 for All, 1 for Day 1, and so on.
            return ActivityFeedFragment.newInstance(tournament, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host in the inherited mFragmentListener; a host without the interface fails
        // as soon as it attaches.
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

        // Set on every resume rather than once, so coming back to this screen restores the title.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Feed");
        }
    }
}
