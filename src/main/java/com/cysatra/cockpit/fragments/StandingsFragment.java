/*
 * Shows a tournament's standings screen: a cover image and a tab pager. The first page lists
 * leaderboards, and a second page lists prizes only when the tournament publishes payouts.
 * onCreate sets the action bar title and colours from the tournament given to newInstance, and
 * onCreateView builds the pager on the child fragment manager. The tab fragments call back here
 * when an item is tapped. Each callback hides this fragment and adds a detail fragment in the
 * activity's content container on the back stack, so Back returns to the standings. onResume and
 * onDetach drive the drawer toggle through the listener inherited from BaseFragment.
 */
package com.cysatra.cockpit.fragments;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.fragments.payouts.PayoutFragment;
import com.cysatra.cockpit.fragments.payouts.PayoutsFragment;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Leaderboard;
import com.cysatra.cockpit.models.Payout;
import com.cysatra.cockpit.models.Tournament;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StandingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StandingsFragment extends BaseFragment implements LeaderboardsFragment.OnLeaderboardInteractionListener,
        PayoutsFragment.OnPayoutInteractionListener
{

    private ViewPager viewPager;
    /**
     * Built in onCreateView, so it is only valid while the view exists.
     */
    private PagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    public StandingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param tournament Tournament.
     * @return A new instance of fragment StandingsFragment.
     */
    public static StandingsFragment newInstance(Tournament tournament) {
        StandingsFragment fragment = new StandingsFragment();
        // tournament must be set before onCreate, which reads shortName for the title and coverUrl
        // for the cover image.
        fragment.tournament = tournament;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs an AppCompatActivity host; the title uses tournament, set by newInstance or
        // restored by BaseFragment.
        final AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if(actionBar != null){
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(tournament.shortName);
            // One primary colour tints the action bar, the navigation bar and the status bar. The
            // window colours are set only when the host has an action bar.
            actionBar.setBackgroundDrawable(new ColorDrawable(MyConstants.primaryColor));
            getActivity().getWindow().setNavigationBarColor(MyConstants.primaryColor);
            getActivity().getWindow().setStatusBarColor(MyConstants.primaryColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tournament_home_layout, container,
                false);

        // FragmentStatePagerAdapter builds the tab fragments lazily through getItem, passing this
        // fragment so they can report taps back to it; they are this fragment's children.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), this);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager takes the tab labels from getPageTitle, so the adapter must be set on
        // the pager first.
        tabLayout.setupWithViewPager(viewPager);

        SimpleDraweeView coverImageView = (SimpleDraweeView)rootView.findViewById(R.id.cover_image_view);
        coverImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        // A URL containing "missing" is treated like no URL at all: the image view is hidden and
        // the layout closes up around it.
        if (tournament.coverUrl != null && !tournament.coverUrl.contains("missing")) {
            coverImageView.setImageURI(Uri.parse(tournament.coverUrl));
        } else {
            coverImageView.setVisibility(View.GONE);
        }

        setupViewPager(viewPager, tabLayout);
        setupSponsorBanner(rootView);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // Puts back the inherited prevTitle when one was set.
        if (prevTitle != null) {
            actionBar.setTitle(prevTitle);
        }

        // With an empty back stack this is the top-level screen, so the drawer toggle is shown
        // again. This has to happen before the listener is cleared below.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mFragmentListener.showDrawerToggle(true);
        }

        mFragmentListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the drawer toggle each time the fragment resumes, so mFragmentListener must
        // already be set.
        mFragmentListener.showDrawerToggle(true);
    }

    @Override
    public void onLeaderboardInteraction(Leaderboard leaderboard) {
        // Hiding, rather than replacing, keeps this fragment, its pager and its tab pages alive
        // under the detail screen. Back pops the transaction, which removes the detail fragment
        // and shows this one again.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fragmentContent, LeaderboardStandingsFragment.newInstanceWithLeaderboard(tournament, leaderboard))
                .addToBackStack("leaderboard").commit();
    }

    @Override
    public void onPayoutInteraction(Payout payout) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.hide(this);
        // The payout screen gets the payout, the tournament and the title current at the time of
        // the tap.
        transaction.add(R.id.fragmentContent, PayoutFragment.newInstance(payout, tournament, currentTitle()))
                .addToBackStack("payout").commit();
    }

    @Override
    public void onOverallMoneyInteraction() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.hide(this);
        // Same pattern under its own back-stack name; OverallMoneyFragment gets the tournament and
        // the title current at the time of the tap.
        transaction.add(R.id.fragmentContent, OverallMoneyFragment.newInstance(tournament,  currentTitle()))
                .addToBackStack("overall-money").commit();
    }

    /**
     * An inner, non-static class, so it reads tournament from the enclosing fragment. The page
     * count and the second tab's title both follow that tournament.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The listener passed to each page; the only caller passes the enclosing
         * StandingsFragment.
         */
        StandingsFragment fragment = null;

        public PagerAdapter(FragmentManager fm, StandingsFragment fragment) {
            super(fm);
            this.fragment = fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            // Position 0 is leaderboards; any other position, and getCount allows only 1, is
            // payouts.
            if(position == 0)
                frag = LeaderboardsFragment.newInstance(tournament, fragment);
            else
                // No title to put back: the page leaves with this screen, which sets its own.
                frag = PayoutsFragment.newInstance(tournament, fragment, null);
            return frag;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Defers to FragmentStatePagerAdapter, whose default reports pages as unchanged, so
            // existing pages are kept when the data set changes.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // Two tabs when payouts are public, otherwise only leaderboards, in which case the
            // payouts page is never built.
            return (tournament.publicPayouts) ? 2 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Leaderboards";
            } else {
                // The second tab's label comes from the tournament rather than a fixed string.
                return tournament.getPrizesTitle();
            }
        }
    }

}
