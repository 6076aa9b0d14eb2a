/*
 * Shows one boat's dashboard within a tournament: a header with the boat's name, subtitle and
 * avatar, plus a tabbed pager whose tabs depend on the tournament's flags. newInstance or the
 * saved bundle supplies the tournament and boat, and onCreate builds the tab titles from them.
 * onCreateView wires the views and starts loadDashboard, which fetches the dashboard JSON,
 * rebuilds the boat, anglers, trips and crew, hands them to the inner adapter and resets the
 * pager. The edit button opens the boat form, and a RESULT_FIRST_USER result from it triggers a
 * reload. mTitles is shared with the inner adapter and decides both the page count and which child
 * fragment each page gets.
 */
package com.cysatra.cockpit.fragments.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.drawee.view.DraweeView;
import com.google.android.material.tabs.TabLayout;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.activities.BoatFormActivity;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.fragments.TeamTripsFragment;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Captain;
import com.cysatra.cockpit.models.CrewMember;
import com.cysatra.cockpit.models.Mate;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamFragment extends BaseFragment {
    private OnFragmentInteractionListener mListener;
    Boat mBoat;

    /**
     * Hold the lists from the last dashboard load; they stay null until a response supplies them.
     */
    ArrayList<Trip> mTrips;
    ArrayList<Angler> mAnglers;
    ArrayList<CrewMember> mCrew;

    DraweeView mAvatarView;
    TextView mNameView;
    TextView mSubtitleView;

    Button mEditButton;

    private TeamPagerAdapter mPagerAdapter;
    ViewPager mViewPager;
    /**
     * Tab order is always Trips, Anglers, Crew, each present only if its tournament flag is set;
     * for example, trips plus boat participants without anglers gives ["Trips", "Crew"] and two
     * pages.
     */
    ArrayList<String> mTitles;
    TabLayout tabLayout;

    public TeamFragment() {
        // Required empty public constructor
    }

    /**
     * The fields are set directly rather than through arguments, so after recreation they come
     * back only through the bundle written in onSaveInstanceState.
     */
    public static TeamFragment newInstance(Tournament tournament, Boat boat) {
        TeamFragment fragment = new TeamFragment();
        fragment.tournament = tournament;
        fragment.mBoat = boat;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fields are restored from that bundle; tournament must be non-null past
        // this point, because the title and tab code below reads it unconditionally.
        if (savedInstanceState != null) {
            tournament = savedInstanceState.getParcelable("tournament");
            mBoat = savedInstanceState.getParcelable("boat");
            mListener = (OnFragmentInteractionListener) getActivity();
        }

        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            // Starts with the team title and switches to the boat title when the tournament has
            // boat participants.
            ab.setTitle("Team Dashboard");
            if (tournament.hasBoatParticipants()) {
                ab.setTitle("Boat Dashboard");
            }
        }

        mTitles = new ArrayList<>();
        if (tournament.hasTrips) {
            mTitles.add("Trips");
        }
        if (tournament.hasAnglerParticipants()) {
            mTitles.add("Anglers");
        }
        if (tournament.hasBoatParticipants()) {
            mTitles.add("Crew");
        }
        // Hides the drawer toggle while this screen is shown; onDetach shows it again.
        if (mListener != null) {
            mListener.showDrawerToggle(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tournament", tournament);
        outState.putParcelable("boat", mBoat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_team, container, false);

        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        mNameView = view.findViewById(R.id.nameView);
        mNameView.setTextColor(MyConstants.primaryColor);

        mSubtitleView = view.findViewById(R.id.subtitleView);
        mSubtitleView.setTextColor(MyConstants.primaryColor);

        mAvatarView = view.findViewById(R.id.avatar);

        // The adapter gets the tournament now, while its boat and lists are filled in by
        // loadDashboard once the response arrives.
        mPagerAdapter = new TeamPagerAdapter(getChildFragmentManager());
        mPagerAdapter.mTournament = tournament;

        mViewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabs);
        // setupViewPager runs here before any data exists and again after each successful load.
        setupViewPager(mViewPager, tabLayout);

        mEditButton = (Button)view.findViewById(R.id.editButton);
        mEditButton.setBackgroundColor(MyConstants.accentColor);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBoat();
            }
        });

        // Loads on every view creation, so returning to this fragment refetches the dashboard.
        loadDashboard();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_FIRST_USER is the boat form reporting a change; any other result leaves the
        // dashboard as it is.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            loadDashboard();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once, so later
        // listener calls can rely on it being set.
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
        // The drawer toggle is restored only when the back stack has no entries.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mListener.showDrawerToggle(true);
        }
        mListener = null;
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getResources().getString(R.string.user_fragment_title));
        }
    }

    /**
     * As an inner class it reads the fragment's mTitles directly; its own boat and list fields
     * shadow the fragment's and are copied across in loadDashboard.
     */
    class TeamPagerAdapter extends FragmentStatePagerAdapter {

        Tournament mTournament;
        Boat mBoat;
        ArrayList<Trip> mTrips;
        ArrayList<Angler> mAnglers;

        ArrayList<CrewMember> mCrew;

        public TeamPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Any title other than "Trips" or "Crew" yields the anglers page; with ["Trips",
            // "Crew"], position 1 gives a CrewFragment.
            String title = mTitles.get(position);
            if (title.equals("Trips")) {
                return TeamTripsFragment.newInstance(mTournament, mTrips, mAnglers, mBoat);
            }
            if (title.equals("Crew")) {
                return CrewFragment.newInstance(mTournament,mCrew,mBoat, true);
            }
            return AnglersFragment.newInstance(mTournament, mBoat, true);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

    }

    /**
     * Sends a GET for tournaments/<id>/dashboard.json with the bearer header and reads everything
     * from data.tournament_boat.
     */
    void loadDashboard() {
        AndroidNetworking.get(v2BaseUrl + "tournaments/" + tournament.getTournamentId() + "/dashboard.json")
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject results) {
                Log.d("Get tournament", results.toString());
                try {
                    JSONObject boatObject = results.getJSONObject("data").getJSONObject("tournament_boat");
                    // mBoat is replaced by the parsed boat, and setupBoat dereferences it right
                    // away.
                    mBoat = Boat.createBoat(boatObject);

                    setupBoat();

                    if (boatObject.has("anglers") &&
                            !boatObject.isNull("anglers")) {
                        mAnglers = Angler.createAnglers(boatObject.getJSONArray("anglers"));
                        if (mBoat != null) {
                            // Gives each angler a back-reference to the freshly parsed boat.
                            for (Angler angler : mAnglers) {
                                angler.boat = mBoat;
                            }
                        }
                    }

                    if (boatObject.has("trips") &&
                            !boatObject.isNull("trips")) {
                        mTrips = Trip.createTrips(boatObject.getJSONArray("trips"));
                    }

                    // The crew is rebuilt on every load, captains first and then mates, and is
                    // empty when neither key is present; anglers and trips instead keep their
                    // earlier values when their keys are missing.
                    mCrew = new ArrayList<>();
                    if (boatObject.has("captains") &&
                            !boatObject.isNull("captains")) {
                        mCrew.addAll(Captain.crewMembersFromObjects(boatObject.getJSONArray("captains")));
                    }
                    if (boatObject.has("mates") &&
                            !boatObject.isNull("mates")) {
                        mCrew.addAll(Mate.crewMembersFromObjects(boatObject.getJSONArray("mates")));
                    }

                    mPagerAdapter.mBoat = mBoat;
                    mPagerAdapter.mTrips = mTrips;
                    mPagerAdapter.mAnglers = mAnglers;
                    mPagerAdapter.mCrew = mCrew;

                    // Setting the adapter again makes the pages rebuild with the new lists, and
                    // the selection goes back to the first tab.
                    mViewPager.setAdapter(mPagerAdapter);
                    mViewPager.setCurrentItem(0);

                    tabLayout.setupWithViewPager(mViewPager);
                    setupViewPager(mViewPager, tabLayout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both success and a parse failure, and onError hides the bar too, so
                // the spinner never stays up.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(ANError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    void setupBoat() {
        mNameView.setText(mBoat.getName());
        mSubtitleView.setText(mBoat.getSubtitle());
        // With no avatar URL the view keeps whatever image it already shows.
        if (mBoat.avatar != null) {
            Uri imageUri = Uri.parse(mBoat.avatar);
            mAvatarView.setImageURI(imageUri);
        }
    }

    /**
     * Opens the boat form with the tournament id and the current boat under request code 1;
     * onActivityResult checks only the result code, not this request code.
     */
    void showBoat() {
        Intent boatFormIntent = new Intent(getActivity(), BoatFormActivity.class);
        boatFormIntent.putExtra("tournament_id", tournament.getTournamentId());
        // Before the first successful load there may be no boat, and then the button does nothing.
        if (mBoat != null) {
            boatFormIntent.putExtra("boat", mBoat);
            startActivityForResult(boatFormIntent, 1);
        }

    }
}
