/*
 * Hosts one payout as two tabs, the payout's leaderboards first and its entries second, in a
 * ViewPager linked to a TabLayout. onCreate restores the payout and previous title. It then sets
 * the action bar title to the payout name and paints the bar, status bar and navigation bar in the
 * app's primary color. The inner PagerAdapter builds both tab fragments from the same payout and
 * tournament. onResume hides the drawer toggle through the activity listener. onDetach puts back
 * the previous title and, when the back stack is empty, shows the toggle again before dropping the
 * listener.
 */
package com.cysatra.cockpit.fragments.payouts;

import android.graphics.drawable.ColorDrawable;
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
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Payout;
import com.cysatra.cockpit.models.Tournament;

/**
 * Shows a payout's leaderboards and entries in two tabs.
 * Use the {@link PayoutFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PayoutFragment extends BaseFragment {

    /**
     * onCreate reads this for the action bar title, so it must be set, by newInstance or from
     * saved state, before onCreate runs.
     */
    private Payout payout;
    private ViewPager viewPager;
    /**
     * Built anew with each view, on this fragment's child fragment manager.
     */
    private PagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    /**
     * The payout and tournament are held in fields, so this fragment must be built through this
     * factory to have data for its title and tabs; onSaveInstanceState keeps them for a recreation.
     */
    public static PayoutFragment newInstance(Payout payout, Tournament tournament, String prevTitle) {
        PayoutFragment fragment = new PayoutFragment();
        fragment.tournament = tournament;
        fragment.payout = payout;
        // The title shown before this page, which onDetach puts back on the action bar.
        fragment.prevTitle = prevTitle;
        return fragment;
    }

    public PayoutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            payout = (Payout) savedInstanceState.getSerializable("payout");
            prevTitle = savedInstanceState.getString("prevTitle");
        }

        // The cast requires the host activity to be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            // The title is taken from the payout.
            actionBar.setTitle(payout.name);

            // The action bar, navigation bar and status bar all take the same primary color.
            actionBar.setBackgroundDrawable(new ColorDrawable(MyConstants.primaryColor));

            getActivity().getWindow().setNavigationBarColor(MyConstants.primaryColor);
            getActivity().getWindow().setStatusBarColor(MyConstants.primaryColor);
        }
        // Shows the toggle when more than one back stack entry exists; onResume later calls
        // showDrawerToggle(false), which runs after this call.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            mFragmentListener.showDrawerToggle(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("payout", payout);
        outState.putString("prevTitle", prevTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_payout_viewpager, container, false);

        // The child pages live in this fragment's child manager, so they are kept and restored
        // with it.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager)view.findViewById(R.id.payout_viewpager);
        tabLayout = (TabLayout)view.findViewById(R.id.payout_tabs);

        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager takes each tab's label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        setupViewPager(viewPager, tabLayout);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // Without a previous title, the action bar keeps the payout name.
        if (prevTitle != null) {
            actionBar.setTitle(prevTitle);
        }
        // The toggle is shown again only when no back stack entries remain.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mFragmentListener.showDrawerToggle(true);
        }

        // Cleared after its last use in this method.
        mFragmentListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentListener.showDrawerToggle(false);
    }

    /**
     * Because this is a FragmentStatePagerAdapter, a page that leaves view can have its fragment
     * destroyed with its state saved, and getItem is called again to rebuild it.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int index) {
            // Index 0 gives the leaderboards tab. Every other index gives the entries tab, and
            // with getCount returning 2 that index is only 1.
            switch(index) {
                case 0:
                    return PayoutLeaderboardsFragment.newInstance(payout, tournament);
                default:
                    return PayoutEntriesFragment.newInstance(payout, tournament);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the base value, which keeps existing pages in place when
            // notifyDataSetChanged is called.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two cases in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch(position) {
                // The first tab is labelled Payouts and holds the leaderboards fragment from
                // getItem.
                case 0: return "Payouts";
                default: return "Entries";
            }
        }
    }
}
