/*
 * Shows the participants of one tournament day, filtered by whether they fished, as a list loaded
 * 25 at a time from the laydays endpoint. refreshData resets paging and calls loadLaydays, whose
 * response is parsed into participants and passed to setupRecyclerView. setupRecyclerView creates
 * or feeds the adapter and installs a scroll listener. That listener requests the next page when
 * scrolling stops at the end of the list. The page and paging fields are shared by the listener
 * and the load, and updateFishing lets the parent pager switch the filter and reload.
 */
package com.cysatra.cockpit.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.adapters.ParticipantsRecyclerViewAdapter;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Participant;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaydayFragment extends BaseFragment implements
        ParticipantsRecyclerViewAdapter.OnParticipantInteractionListener {

    /**
     * Zero-based pager position; the request sends day + 1, so position 0 asks for day 1.
     */
    private int day;
    /**
     * Sent as the is_fishing query value, "true" or "false".
     */
    private boolean isFishing;
    private RecyclerView recyclerView;
    private ParticipantsRecyclerViewAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Last page requested; set to 1 by each refresh and raised by the scroll listener before it
     * loads.
     */
    int page = 1;
    /**
     * Cleared when a later page comes back empty, which stops the scroll listener from asking for
     * more; refreshData sets it again.
     */
    boolean paging = true;

    /**
     * Arguments are set as fields, not a Bundle; onSaveInstanceState keeps them for a recreated
     * instance.
     */
    public static LaydayFragment newInstance(Tournament tournament, int day, boolean isFishing) {
        LaydayFragment fragment = new LaydayFragment();
        fragment.day = day;
        fragment.isFishing = isFishing;
        fragment.tournament = tournament;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only day and isFishing come back from the bundle, the two values onSaveInstanceState
        // writes.
        if (savedInstanceState != null) {
            day = savedInstanceState.getInt("day");
            isFishing = savedInstanceState.getBoolean("isFishing");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("day", day);
        outState.putBoolean("isFishing", isFishing);
    }

    /**
     * Reloads from page 1 with the new filter; loadLaydays uses the empty message and progress
     * views set in onCreateView, so the view must already exist.
     */
    public void updateFishing(boolean isFishing) {
        this.isFishing = isFishing;
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        setupSwipeRefreshLayout(view);
        // Pull-to-refresh is on for this list.
        swipeRefreshLayout.setEnabled(true);
        setupProgressBar(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Vertical list of participants
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        emptyTextView = (TextView) view.findViewById(R.id.empty_message);
        emptyTextView.setText("No boats");
        // The message starts visible, but the load started below hides it at once.
        emptyTextView.setVisibility(View.VISIBLE);

        // A view rebuilt after the adapter exists takes that adapter; the load starts again from
        // page 1.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        // Each new view starts a fresh load from page 1.
        refreshData();

        return view;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Resetting page before the load makes setupRecyclerView take its page 1 branch for the
        // response.
        page = 1;
        paging = true;
        loadLaydays(page);
    }

    /**
     * The page parameter shadows the field; the request uses the argument while setupRecyclerView
     * reads the field.
     */
    private void loadLaydays(int page) {
        // During a swipe refresh its own spinner is already showing, so the progress bar is shown
        // only for other loads.
        if (!swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Hidden while loading; setupRecyclerView shows it again only when the page came back
        // empty.
        emptyTextView.setVisibility(View.INVISIBLE);

        String fishing = String.valueOf(isFishing);
        // Example: day 0, isFishing true and page 1 give the query
        // day=1&is_fishing=true&page=1&per_page=25.
        AndroidNetworking.get(baseUrl + "tournaments/" + tournament.getTournamentId() + "/laydays.json")
                .addQueryParameter("day", String.valueOf(day + 1))
                .addQueryParameter("is_fishing", fishing)
                .addQueryParameter("page", Integer.toString(page))
                .addQueryParameter("per_page", Integer.toString(25))
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get tournament", response.toString());
                        // A body without a "data" array is caught here; the list is left as it
                        // was, and both spinners are stopped either way.
                        try {
                            JSONArray dataArray = response.getJSONArray("data");
                            ArrayList<Participant> participants = Participant.createParticipants(dataArray);
                            setupRecyclerView(participants);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ANError error) {
                        // Errors only stop the spinners; the list is unchanged and the empty
                        // message stays hidden.
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void setupRecyclerView(ArrayList<Participant> participants) {
        // The first response builds the adapter whatever the page; later responses take one of the
        // three branches below.
        if (adapter == null) {
            adapter = new ParticipantsRecyclerViewAdapter(participants, tournament, this, getActivity());
            recyclerView.setAdapter(adapter);
        } else if (page == 1) {
            adapter.addParticipants(participants);
        } else if (participants.size() == 0) {
            paging = false;
        } else {
            adapter.addPaginatedParticipants(participants);
        }

        // The empty message comes back only if the adapter holds no rows after this step.
        if (adapter.getItemCount() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        // Keep a single paging listener on the list
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // Example: with 25 rows, the first visible at position 18 and 7 on screen, 18 + 7
                // >= 25, so stopping there loads the next page.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // findFirstVisibleItemPosition returns -1 when nothing is on screen, so
                        // that case and an empty list never page.
                        if (paging && (pastVisibleItems >= 0) && (totalItemCount >= 1)){
                    // Raising the field first makes setupRecyclerView see page > 1 for this
                    // response.
                    page++;
                    loadLaydays(page);
                        }
                }
            }
        }
        });
    }

    @Override
    public void onBoatInteraction(Boat boat) {
        showBoat(boat);
    }

    @Override
    public void onAnglerInteraction(Angler angler) {
        showAngler(angler);
    }

    /**
     * Team taps do nothing on this list.
     */
    @Override
    public void onTeamInteraction(Team team) {
    }
}
