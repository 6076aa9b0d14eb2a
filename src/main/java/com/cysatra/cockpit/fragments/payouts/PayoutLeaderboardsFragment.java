/*
 * Lists the leaderboards of one payout and reloads a single leaderboard when the user picks
 * another day on it. onCreateView sets up the list, the swipe-to-refresh control and the progress
 * bar, then calls loadPayout. loadPayout fetches the payout and gives the leaderboards in the
 * response's data array to setupRecyclerView. When the adapter reports a day change through
 * onPayoutLeaderboardDayChanged, loadPayoutLeaderboard fetches that leaderboard for the chosen day
 * and passes it to the adapter's updateLeaderboard. Both requests show the progress bar only when
 * no swipe refresh is spinning, and they clear both indicators when a response or error arrives.
 */
package com.cysatra.cockpit.fragments.payouts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.adapters.PayoutLeaderboardRecyclerViewAdapter;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.models.Payout;
import com.cysatra.cockpit.models.PayoutLeaderboard;
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment listing the leaderboards of a payout.
 */
public class PayoutLeaderboardsFragment extends BaseFragment implements PayoutLeaderboardRecyclerViewAdapter.OnPayoutLeaderboardInteractionListener {

    private Payout payout;
    /**
     * Null until the first successful loadPayout. loadPayoutLeaderboard uses it directly, and the
     * day changes that call it come from this adapter, which was built with this fragment as its
     * listener.
     */
    private PayoutLeaderboardRecyclerViewAdapter adapter;
    /**
     * The list's layout manager is not set anywhere in this class.
     */
    private RecyclerView recyclerView;

    /**
     * The payout and tournament are held in fields; onSaveInstanceState keeps them for a fragment
     * the system recreates through the empty constructor.
     */
    public static PayoutLeaderboardsFragment newInstance(Payout payout, Tournament tournament) {
        PayoutLeaderboardsFragment fragment = new PayoutLeaderboardsFragment();
        fragment.payout = payout;
        fragment.tournament = tournament;
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PayoutLeaderboardsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            payout = (Payout) savedInstanceState.getSerializable("payout");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("payout", payout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        setupSwipeRefreshLayout(view);
        // The progress bar must be set up before loadPayout, because loadPayout reads both it and
        // the swipe control first.
        setupProgressBar(view);

        loadPayout();

        return view;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Refreshing reloads every leaderboard of the payout, not only the one whose day was last
        // changed.
        loadPayout();
    }

    private void loadPayout() {
        // During a pull-to-refresh the swipe spinner already shows progress, so the bar is shown
        // only for other loads.
        if (!swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String tournamentId = tournament.getTournamentId();
        // Example: tournament id 12 and payout serverID 5 give baseUrl +
        // "tournaments/12/payouts/5.json".
        String url = baseUrl + "tournaments/" + tournamentId + "/payouts/" + payout.serverID + ".json";
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Log.d("Get tournament", json.toString());
                        try {
                            // Here data is an array of leaderboards, not an object as in the
                            // single-leaderboard request below.
                            ArrayList<PayoutLeaderboard> leaderboards = PayoutLeaderboard.arrayFromObjects(json.getJSONArray("data"));
                            setupRecyclerView(leaderboards);
                        } catch (JSONException e) {
                            // A parse failure is only logged, and execution falls through to clear
                            // the indicators.
                            e.printStackTrace();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(ANError anError) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
    /**
     * day is the zero-based index the adapter reports. The request sends it one-based, and the
     * response keeps the zero-based value.
     */
    private void loadPayoutLeaderboard(PayoutLeaderboard leaderboard, int day) {
        if (!swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String tournamentId = tournament.getTournamentId();
        String url = baseUrl + "tournaments/" + tournamentId + "/payout_leaderboards/" + leaderboard.serverID + ".json";
        AndroidNetworking.get(url)
                .addQueryParameter("day", String.format("%s", day+1))
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Log.d("Get PayoutLeaderboard", json.toString());
                        try {
                            // The parsed leaderboard replaces nothing by itself. It receives the
                            // requested zero-based index and is then handed to updateLeaderboard
                            // so the adapter can show the chosen day.
                            PayoutLeaderboard leaderboard = PayoutLeaderboard.create(json.getJSONObject("data"));
                            leaderboard.selectedDayIndex = day;
                            adapter.updateLeaderboard(leaderboard);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(ANError anError) {
                        // On failure the adapter is not updated, and the indicators are cleared.
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void setupRecyclerView(ArrayList<PayoutLeaderboard> leaderboards) {
        // On the first load the adapter is built with this fragment as its day-change listener.
        // Later loads pass the list to addLeaderboards.
        if (adapter == null) {
            adapter = new PayoutLeaderboardRecyclerViewAdapter(
                    leaderboards, this, getActivity());
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.addLeaderboards(leaderboards);
        }
    }

    @Override
    public void onPayoutLeaderboardDayChanged(PayoutLeaderboard payoutLeaderboard, int dayIndex) {
        // Each day change starts its own request, and the responses are applied in the order they
        // arrive.
        loadPayoutLeaderboard(payoutLeaderboard, dayIndex);
    }
}
