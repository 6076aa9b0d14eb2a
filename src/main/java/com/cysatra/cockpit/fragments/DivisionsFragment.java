/*
 * Shows the payout divisions a boat is entered in, either from a list passed to newInstance or
 * fetched from the server. The fetch asks for the tournament and boat's divisions.json with the
 * Authorization header and parses the "data" array with Division.arrayFromObjects.
 * setupRecyclerView then puts up a new nested DivisionsAdapter. That adapter draws each division
 * with PayoutViewHolder.setupDivision, the same view used for division headers in payout lists. A
 * pull to refresh always fetches again.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Division;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.viewholders.PayoutViewHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Divisions" tab of a boat profile: the payout divisions the boat is entered in.
 */
public class DivisionsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private Boat mBoat;
    private ArrayList<Division> divisions;
    private Boolean isManaging;

    /**
     * A public no-argument constructor, which the framework uses when it recreates a fragment;
     * newInstance is the way to pass data in.
     */
    public DivisionsFragment() {
    }

    /**
     * Divisions passed in are shown as they are; with null they are loaded for the boat.
     */
    public static DivisionsFragment newInstance(Tournament tournament, ArrayList<Division> divisions, Boat boat, Boolean managing) {
        DivisionsFragment fragment = new DivisionsFragment();
        fragment.tournament = tournament;
        fragment.divisions = divisions;
        fragment.mBoat = boat;
        fragment.isManaging = managing;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        setupSwipeRefreshLayout(view);
        setupProgressBar(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyTextView = (TextView) view.findViewById(R.id.empty_message);
        // Hidden again by loadDivisions and shown only when the list turns out empty.
        emptyTextView.setText("Not entered in any divisions");

        // A null list means load from the server; an empty list passed in shows the empty message
        // with no request.
        if (divisions == null) {
            loadDivisions();
        } else {
            setupRecyclerView();
            hideProgress();
        }

        return view;
    }

    @Override
    public void refreshData() {
        // Reloads from the server even when the list was passed in, so the fetched list replaces
        // it.
        super.refreshData();
        loadDivisions();
    }

    private void loadDivisions() {
        // Hidden before the request so an old empty message is not left up while loading.
        emptyTextView.setVisibility(View.GONE);
        // tournament and mBoat must be set, since their IDs make up the request path.
        AndroidNetworking.get(baseUrl + "tournaments/" + tournament.getTournamentId() + "/boats/" + mBoat.boatID + "/divisions.json")
                .addHeaders("Authorization", authHeader)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get Divisions", response.toString());
                        try {
                            // If parsing fails the earlier list and adapter stay as they were.
                            divisions = Division.arrayFromObjects(response.getJSONArray("data"));
                            setupRecyclerView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not parsing succeeded.
                        hideProgress();
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network error only the progress is hidden, so the list keeps what
                        // it showed and the empty message stays hidden.
                        hideProgress();
                    }
                });
    }

    private void setupRecyclerView() {
        // A new adapter each time, bound to the current divisions list.
        recyclerView.setAdapter(new DivisionsAdapter(divisions, getActivity()));
        // Only ever made visible here; loadDivisions hides it at the start of each load.
        if (divisions.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; one row per division.
     */
    static class DivisionsAdapter extends RecyclerView.Adapter<PayoutViewHolder> {
        private ArrayList<Division> divisions;
        private Context context;

        DivisionsAdapter(ArrayList<Division> divisions, Context context) {
            this.divisions = divisions;
            this.context = context;
        }

        @NonNull
        @Override
        public PayoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payout_view_holder, parent, false);
            return new PayoutViewHolder(view, context);
        }

        @Override
        public void onBindViewHolder(@NonNull PayoutViewHolder holder, int position) {
            // The position both picks the division and is passed to the holder for its background.
            holder.setupDivision(divisions.get(position), position);
        }

        @Override
        public int getItemCount() {
            return divisions.size();
        }
    }
}
