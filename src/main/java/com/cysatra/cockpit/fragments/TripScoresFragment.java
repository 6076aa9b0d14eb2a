/*
 * Lists the scores of one trip within a tournament and lets the user start a new score. The
 * tournament and trip come from newInstance or, after recreation, from the saved "trip" and
 * "tournament" parcelables, and the first score list comes from the trip. onResume and refreshData
 * both call loadScores, which fetches the trip's scores from the v2 API with a bearer header and
 * hands them to the ScoresRecyclerViewAdapter. The adapter asks back whether creating scores is
 * allowed and how to title that action, and opens ScoreFormActivity through
 * onCreateScoreInteraction.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.activities.ScoreFormActivity;
import com.cysatra.cockpit.adapters.ScoresRecyclerViewAdapter;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripScoresFragment extends BaseFragment implements ScoresRecyclerViewAdapter.OnScoreInteractionListener, UpdateableFragment {

    private ArrayList<Score> mScores;
    private Trip mTrip;
    private RecyclerView recyclerView;
    private ScoresRecyclerViewAdapter mAdapter;


    public TripScoresFragment() {
    }

    /**
     * trip must not be null here, because its scores are read. Null scores become an empty list so
     * the adapter always has one.
     */
    public static TripScoresFragment newInstance(Tournament tournament, Trip trip) {
        TripScoresFragment fragment = new TripScoresFragment();
        fragment.tournament = tournament;
        fragment.mTrip = trip;
        if(trip.scores == null){
            fragment.mScores = new ArrayList<>();
        } else {
            fragment.mScores = trip.scores;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment is built through the empty constructor and lacks the fields
        // newInstance set, so they are restored here. The keys match onSaveInstanceState.
        if (savedInstanceState != null) {
            tournament = savedInstanceState.getParcelable("tournament");
            mTrip = savedInstanceState.getParcelable("trip");
            if(mTrip.scores == null){
                mScores = new ArrayList<>();
            } else {
                mScores = mTrip.scores;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anglers, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Hidden at first. loadScores hides it again and stops the refresh spinner in both its
        // success and error callbacks.
        progressBar.setVisibility(View.GONE);
        // Set the adapter
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        setupSwipeRefreshLayout(view);

        // Shows the scores already held by the trip before the network load started from onResume.
        setupRecyclerView();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("trip", mTrip);
        outState.putParcelable("tournament", tournament);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including each return from ScoreFormActivity.
        refreshData();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        loadScores();
    }

    void setupRecyclerView() {
        mAdapter = new ScoresRecyclerViewAdapter(mScores, this, getContext());
        recyclerView.setAdapter(mAdapter);
    }

    void loadScores() {

        // Example: tournament id 12 and trip id 7 give "tournaments/12/trips/7/scores.json"
        // appended to v2BaseUrl.
        AndroidNetworking.get(v2BaseUrl + "tournaments/" + tournament.getTournamentId() + "/trips/" + mTrip.tripId + "/scores.json")
                .addHeaders("Authorization", bearerHeader())
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get tournament", response.toString());
                        try {
                            JSONArray array = response.getJSONArray("data");
                            // Parses the "data" array into Score objects and passes them to
                            // addScores. A missing array or bad JSON is only printed, and the
                            // loading indicators are still cleared below.
                            mScores = Score.createScores(array);
                            mAdapter.addScores(mScores);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(ANError error) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onScoreInteraction(Score item) {

    }

    @Override
    public boolean allowCreatingScores() {
        // Creating scores is offered only for a trip whose status is exactly "ended". Any other
        // status returns false, including the same word in different letter case.
        if(mTrip.status.equals("ended")){
            return true;
        } else return false;
    }

    @Override
    public void onCreateScoreInteraction() {
        Intent intent = new Intent(getActivity(), ScoreFormActivity.class);
        if(mTrip != null) {
            // The trip and tournament travel to ScoreFormActivity as extras under "trip" and
            // "tournament".
            intent.putExtra("trip", mTrip);
        }
        intent.putExtra("tournament", tournament);
        startActivity(intent);
    }

    @Override
    public String createScoresTitle() {
        // Tournaments that allow only user score uploads label the action as a catch video
        // submission.
        if(tournament.allowsUserScoreUploadsOnly){
            return "Submit a Catch Video";
        } else return "Add A Score";
    }

    @Override
    public void update(String message) {

    }

    @Override
    public void updateLeaderboard(String type) {

    }
}
