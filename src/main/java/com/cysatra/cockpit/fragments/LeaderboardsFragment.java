/*
 * Fetches the tournament's leaderboards and shows each one as a tappable row in a RecyclerView,
 * with an empty message when there are none. Loading runs once when the view is created and again
 * on each refreshData, and each time a new adapter is built for the returned list. Taps are not
 * handled here: each row passes its Leaderboard to the listener. The listener comes from
 * newInstance or, after a state restore, from the parent fragment; a null listener makes taps do
 * nothing.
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
import com.cysatra.cockpit.models.Leaderboard;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.viewholders.ChevronViewHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Leaderboards" tab of the standings home: one row per leaderboard of the tournament. A tap
 * is handed to the listener, which opens the standings.
 */
public class LeaderboardsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Read when a row is tapped, not when it is bound, so a listener set later still receives
     * taps.
     */
    private OnLeaderboardInteractionListener listener;

    public LeaderboardsFragment() {
    }

    /**
     * Sets the tournament that the URL in loadLeaderboards reads, and the listener that receives
     * row taps.
     */
    public static LeaderboardsFragment newInstance(Tournament tournament, OnLeaderboardInteractionListener listener) {
        LeaderboardsFragment fragment = new LeaderboardsFragment();
        fragment.tournament = tournament;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the listener is the standings screen that holds this page.
        if (savedInstanceState != null) {
            listener = (OnLeaderboardInteractionListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        setupSwipeRefreshLayout(view);
        setupProgressBar(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyTextView = (TextView) view.findViewById(R.id.empty_message);
        // The text comes from a string resource, so it can differ by device language.
        emptyTextView.setText(getResources().getString(R.string.empty_leaderboards));

        loadLeaderboards();

        return view;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        loadLeaderboards();
    }

    private void loadLeaderboards() {
        // Hidden before each load, so a refresh that returns rows does not keep an earlier empty
        // message.
        emptyTextView.setVisibility(View.GONE);
        AndroidNetworking.get(baseUrl + "tournaments/" + tournament.getTournamentId() + "/leaderboards.json")
                .addHeaders("Authorization", authHeader)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get Leaderboards", response.toString());
                        try {
                            ArrayList<Leaderboard> leaderboards = Leaderboard.createLeaderboards(response.getJSONArray("data"));
                            // Each load builds a new adapter, replacing the rows from the previous
                            // load.
                            recyclerView.setAdapter(new LeaderboardsAdapter(leaderboards, getActivity()));
                            if (leaderboards.size() == 0) {
                                emptyTextView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block, so the progress indicator is hidden even when
                        // parsing fails.
                        hideProgress();
                    }

                    @Override
                    public void onError(ANError error) {
                        hideProgress();
                        showErrorDialog(error);
                    }
                });
    }

    /**
     * An inner, non-static class, so the click handler can reach the fragment's current listener.
     */
    class LeaderboardsAdapter extends RecyclerView.Adapter<ChevronViewHolder> {
        private ArrayList<Leaderboard> leaderboards;
        private Context context;

        LeaderboardsAdapter(ArrayList<Leaderboard> leaderboards, Context context) {
            this.leaderboards = leaderboards;
            this.context = context;
        }

        @NonNull
        @Override
        public ChevronViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chevron_view_holder, parent, false);
            // The activity context captured at load time is passed to every holder.
            return new ChevronViewHolder(view, context);
        }

        @Override
        public void onBindViewHolder(@NonNull ChevronViewHolder holder, int position) {
            // Captured as final, so each row's click hands over its own leaderboard and not
            // whichever one was bound last.
            final Leaderboard leaderboard = leaderboards.get(position);
            holder.setupTitle(leaderboard.name, position);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, a tap does nothing.
                    if (listener != null) {
                        listener.onLeaderboardInteraction(leaderboard);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return leaderboards.size();
        }
    }

    public interface OnLeaderboardInteractionListener {
        void onLeaderboardInteraction(Leaderboard leaderboard);
    }
}
