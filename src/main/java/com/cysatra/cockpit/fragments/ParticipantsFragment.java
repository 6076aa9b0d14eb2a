/*
 * Lists the tournament's participants with page-by-page loading. The first page is fetched when
 * the view is created, and a later page whenever scrolling stops with the last row on screen. page
 * and paging are the shared state: the scroll listener increments page, and setupRecyclerView
 * clears paging on an empty reply. Both reset to page 1 on a new view and on refreshData. The
 * first reply creates the adapter, and later replies are passed to it; taps come back through the
 * listener methods at the end and open the matching profile.
 */
package com.cysatra.cockpit.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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

/**
 * Lists the tournament's participants (boats, anglers or teams, as the server sends them), 25 per
 * page, asking for the next page when scrolling stops at the end. A tap opens the profile.
 */
public class ParticipantsFragment extends BaseFragment implements
        ParticipantsRecyclerViewAdapter.OnParticipantInteractionListener {

    private RecyclerView recyclerView;
    private ParticipantsRecyclerViewAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The page to request next; the scroll listener increments it before each extra load.
     */
    int page = 1;
    // Cleared by an empty page, so scrolling to the end stops asking for more.
    boolean paging = true;

    public ParticipantsFragment() {
    }

    public static ParticipantsFragment newInstance(Tournament tournament) {
        ParticipantsFragment fragment = new ParticipantsFragment();
        fragment.tournament = tournament;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Participants");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        setupSwipeRefreshLayout(view);
        setupProgressBar(view);
        setupSponsorBanner(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        emptyTextView = (TextView) view.findViewById(R.id.empty_message);
        emptyTextView.setText("No participants");

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // Checked only when scrolling settles, so a fling asks for at most one page.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && paging) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // The last row is on screen
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount && totalItemCount >= 1) {
                        page++;
                        loadParticipants();
                    }
                }
            }
        });

        // Reset here because the fragment's fields outlive its view, so a re-created view starts
        // again from the first page.
        page = 1;
        paging = true;
        loadParticipants();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentListener.showDrawerToggle(true);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // A refresh starts again from page 1 and re-enables paging after an earlier empty page.
        page = 1;
        paging = true;
        loadParticipants();
    }

    private void loadParticipants() {
        // When the swipe gesture is already spinning, the separate progress bar stays hidden, so
        // only one indicator shows.
        if (!swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        emptyTextView.setVisibility(View.GONE);

        AndroidNetworking.get(baseUrl + "tournaments/" + tournament.getTournamentId() + "/participants.json")
                .addQueryParameter("page", Integer.toString(page))
                .addQueryParameter("per_page", Integer.toString(25))
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get participants", response.toString());
                        try {
                            JSONArray dataArray = response.getJSONArray("data");
                            ArrayList<Participant> participants = Participant.createParticipants(dataArray);
                            setupRecyclerView(participants);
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
     * The first reply creates the adapter; after that, a page-1 reply, as after a refresh, goes to
     * addParticipants, and any later page goes to addPaginatedParticipants.
     */
    private void setupRecyclerView(ArrayList<Participant> participants) {
        if (adapter == null) {
            adapter = new ParticipantsRecyclerViewAdapter(participants, tournament, this, getActivity());
            recyclerView.setAdapter(adapter);
        } else if (page == 1) {
            adapter.addParticipants(participants);
        } else {
            adapter.addPaginatedParticipants(participants);
        }

        if (participants.size() == 0) {
            // For example, with 30 participants, page 1 brings 25, page 2 brings 5 and page 3
            // brings 0, which stops further requests.
            paging = false;
            // Only an empty first page means there is nobody to list.
            if (page == 1) {
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBoatInteraction(Boat boat) {
        showBoat(boat);
    }

    @Override
    public void onAnglerInteraction(Angler angler) {
        showAngler(angler);
    }

    @Override
    public void onTeamInteraction(Team team) {
        showTeam(team);
    }
}
