/*
 * Shows the boats entered in a payout's division as a tappable list. onCreateView inflates the
 * shared recycler layout, wires the swipe-to-refresh control from BaseFragment and starts
 * loadEntries. A pull-to-refresh calls refreshData, which runs the same request again. The request
 * builds the division URL from the tournament and the payout's division, reads the boats array
 * from the response's data object and hands it to setupRecyclerView. setupRecyclerView creates the
 * adapter on the first load and passes later results to it. Row taps come back through
 * onBoatInteraction and open the boat with BaseFragment's showBoat.
 */
package com.cysatra.cockpit.fragments.payouts;

import android.content.Context;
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
import com.cysatra.cockpit.adapters.PayoutEntriesRecyclerViewAdapter;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Payout;
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment listing the boats entered in a payout's division.
 */
public class PayoutEntriesFragment extends BaseFragment implements PayoutEntriesRecyclerViewAdapter.OnEntryInteractionListener {

    /**
     * The payout whose division is listed. It is set by newInstance and replaced in onCreate by
     * the copy saved under the key payout.
     */
    private Payout payout;
    /**
     * Created by the first successful load and kept for later ones, so null means no list has been
     * shown yet.
     */
    private PayoutEntriesRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Fields are set directly rather than through arguments; onSaveInstanceState keeps them for a
     * fragment the system recreates through the empty constructor.
     */
    public static PayoutEntriesFragment newInstance(Payout payout, Tournament tournament) {
        PayoutEntriesFragment fragment = new PayoutEntriesFragment();
        fragment.tournament = tournament;
        fragment.payout = payout;
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PayoutEntriesFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Replaces the payout given to newInstance with the one onSaveInstanceState stored
            // under the same key.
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
        // The layout must contain the progressBar and recycler_view ids looked up below.
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // progressBar is a BaseFragment field, and both load callbacks hide it when the request
        // ends.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        setupSwipeRefreshLayout(view);

        // The request starts every time the view is created, so the list is fetched again whenever
        // this page's view is rebuilt.
        loadEntries();

        return view;
    }

    @Override
    public void refreshData() {
        // Runs the base refresh handling first, then repeats the division request; the callbacks
        // stop the swipe spinner when it finishes.
        super.refreshData();
        loadEntries();
    }

    private void loadEntries() {
        // Example: tournament id 12 and division serverID 3 give baseUrl +
        // "tournaments/12/divisions/3.json".
        String url = baseUrl + "tournaments/" + tournament.getTournamentId() + "/divisions/" + payout.division.serverID + ".json";
        AndroidNetworking.get(url)
                .addHeaders("Authorization", authHeader)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Log.d("Get tournament", json.toString());
                        try {
                            JSONObject data = json.getJSONObject("data");
                            // A missing or null boats entry leaves the current list as it is, but
                            // the indicators below are still cleared.
                            if (data.has("boats") && !data.isNull("boats")) {
                                ArrayList<Boat> entries = Boat.arrayFromObjects(data.getJSONArray("boats"));
                                setupRecyclerView(entries);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged, and execution falls through to
                            // clear the indicators.
                            e.printStackTrace();
                        }
                        // Reached after both a parsed and an unparsed response, so the refresh
                        // indicator and progress bar are cleared either way.
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP failures only stop the indicators, and the list keeps
                        // what it already showed.
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
    private void setupRecyclerView(ArrayList<Boat> entries) {
        // On the first load the adapter is built with this fragment as its tap listener. Later
        // loads, such as those from refreshData, hand the new boats to addBoats instead of
        // building a new adapter.
        if (adapter == null) {
            adapter = new PayoutEntriesRecyclerViewAdapter(
                    entries, this, getActivity());
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.addBoats(entries);
        }
    }

    @Override
    public void onBoatInteraction(Boat boat) {
        // Opens the tapped boat through the base class.
        showBoat(boat);
    }
}
