/*
 * Supplies the pages of a trip screen: an anglers page first when the tournament has trip anglers,
 * then a scores page. getCount decides how many pages exist from the trip status and the
 * tournament's allowsUserScores flag. getItem and getPageTitle pick a page by position alone.
 * mTournament must be set before the pager asks for pages, and mTrip and mAnglers are passed into
 * the pages they create.
 */
package com.cysatra.cockpit.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cysatra.cockpit.fragments.TripAnglersFragment;
import com.cysatra.cockpit.fragments.TripScoresFragment;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;

import java.util.ArrayList;

public class TripPagerAdapter extends FragmentStatePagerAdapter {

    public ArrayList<Score> mScores;
    public Trip mTrip;
    public Tournament mTournament;
    public ArrayList<Angler> mAnglers;
    /**
     * Holds the anglers page that getItem built most recently; it is replaced each time the pager
     * recreates that page.
     */
    public TripAnglersFragment anglersFragment;

    public TripPagerAdapter(FragmentManager fm, Trip trip, Tournament tournament, ArrayList<Angler> anglers) {
        super(fm);
        this.mTrip = trip;
        this.mTournament = tournament;
        this.mAnglers = anglers;
    }

    @Override
    public int getCount() {
        if (mTrip != null) {
            // Only ended or completed trips count here: with user scores allowed they get 2 pages,
            // otherwise 1. Every other case gets 1 page with user scores and 0 without.
            if (mTournament.hasTripAnglers() && (mTrip.status.equals("ended") || mTrip.status.equals("completed"))) {
                if (mTournament.allowsUserScores) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        if (mTournament.allowsUserScores) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Page 0 is anglers whenever the tournament has trip anglers, as counted above; the last
        // created anglers fragment is kept in a field.
        if (position == 0 && mTournament.hasTripAnglers()) {
            anglersFragment = TripAnglersFragment.newInstance(mTrip, mAnglers);
            return anglersFragment;
        }

        return TripScoresFragment.newInstance(mTournament, mTrip);
    }

    /**
     * Defers to the default, which reports pages as unchanged, so notifyDataSetChanged does not
     * recreate existing fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0 && mTournament.hasTripAnglers()) {
            return "Anglers";
        }

        return "Scores";
    }
}
