/*
 * Lists a boat's trips, starting from the list handed to newInstance. The list is fetched again
 * from the tournament dashboard on a pull to refresh or when TripActivity reports a change.
 * Tapping a trip opens it in TripActivity; a null item from the adapter opens TripActivity with
 * the anglers instead. Both cases also carry the boat and tournament. Trips, anglers and boat are
 * saved with the instance state, so a recreated fragment shows the same list.
 */
package com.cysatra.cockpit.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.activities.TripActivity;
import com.cysatra.cockpit.adapters.TripsRecyclerViewAdapter;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamTripsFragment extends BaseFragment implements UpdateableFragment,
        TripsRecyclerViewAdapter.OnTripInteractionListener{

    private ArrayList<Trip> mTrips;
    private ArrayList<Angler> mAnglers;
    private RecyclerView recyclerView;
    private TripsRecyclerViewAdapter mAdapter;
    private Boat mBoat;

    public static TeamTripsFragment newInstance(Tournament tournament, ArrayList<Trip> trips, ArrayList<Angler> anglers, Boat boat) {
        TeamTripsFragment fragment = new TeamTripsFragment();
        fragment.mTrips = trips;
        fragment.tournament = tournament;
        fragment.mAnglers = anglers;
        fragment.mBoat = boat;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores what newInstance set, using the same keys as onSaveInstanceState.
            mTrips = savedInstanceState.getParcelableArrayList("trips");
            mAnglers = savedInstanceState.getParcelableArrayList("anglers");
            mBoat = savedInstanceState.getParcelable("boat");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("trips", mTrips);
        outState.putParcelableArrayList("anglers", mAnglers);
        outState.putParcelable("boat", mBoat);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_FIRST_USER from TripActivity means trips changed, so the list is refetched.
        if(resultCode == Activity.RESULT_FIRST_USER) {
            // The request code is not checked, so any activity started from here that returns
            // RESULT_FIRST_USER causes a reload.
            loadTrips();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_anglers, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        // The trips are already in hand, so no spinner shows until a reload.
        progressBar.setVisibility(View.GONE);

        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        setupSwipeRefreshLayout(view);
        // The adapter starts with the trips from newInstance or the saved state; nothing is
        // fetched when the view is created.
        setupRecyclerView();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public void update(String data) {

    }

    @Override
    public void updateLeaderboard(String type) {

    }

    @Override
    public void refreshData() {
        super.refreshData();
        // A pull to refresh fetches the trips again after the base class's refresh step.
        loadTrips();
    }

    void setupRecyclerView() {
        mAdapter = new TripsRecyclerViewAdapter(mTrips, this, getContext());
        recyclerView.setAdapter(mAdapter);
    }

    void loadTrips() {

        // The spinner shows on every reload, including a pull to refresh where the swipe indicator
        // also spins. Both stop however the request ends.
        if(progressBar.getVisibility() == View.GONE){
            progressBar.setVisibility(View.VISIBLE);
        }

        // The dashboard is read from the v2 base URL with a bearer Authorization header; the trips
        // sit under data.tournament_boat.trips.
        AndroidNetworking.get(v2BaseUrl + "tournaments/" + tournament.getTournamentId() + "/dashboard.json")
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Get tournament", response.toString());
                        try {
                            JSONObject boat = response.getJSONObject("data").getJSONObject("tournament_boat");
                            mTrips = Trip.createTrips(boat.getJSONArray("trips"));
                            // A JSONException skips this, so the adapter keeps its list while the
                            // indicators still stop.
                            mAdapter.addTrips(mTrips);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // An error only stops the indicators; no dialog is shown and the list
                        // stays.
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onTripInteraction(Trip item) {
        // Start the TripActivity
        Intent intent = new Intent(getActivity(), TripActivity.class);
        // A null item means a new trip, so TripActivity gets the anglers instead of a trip.
        if(item != null) {
            intent.putExtra("trip", item);
        }else{
            intent.putExtra("anglers", mAnglers);
        }
        intent.putExtra("boat", mBoat);
        intent.putExtra("tournament", tournament);
        // The result comes back to onActivityResult, which reloads on RESULT_FIRST_USER.
        startActivityForResult(intent, 1);
    }

    /**
     * Callback from TripsRecyclerViewAdapter; it only shows a dialog and opens nothing.
     */
    @Override
    public void onActiveTripAlreadyError() {
        showAlertDialog("There is an open trip. Complete it before starting a new trip.");
    }
}
