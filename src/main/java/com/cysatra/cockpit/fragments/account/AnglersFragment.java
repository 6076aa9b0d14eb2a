/*
 * Shows the anglers of one tournament, either for a team or for a boat, in a RecyclerView list.
 * loadAnglers picks the route: in managing mode it reads the anglers from the v2 dashboard
 * endpoint and tags each one with the boat; otherwise it calls the team or boat anglers endpoint.
 * Every response goes through setupRecyclerView, which builds the adapter once and then passes
 * later lists to it. In managing mode a tap opens AnglerFormActivity, and a RESULT_FIRST_USER
 * result starts loadAnglers again. onCreateView must assign the progress bar, list and refresh
 * layout before the first load, because both load paths use them.
 */
package com.cysatra.cockpit.fragments.account;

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
import com.cysatra.cockpit.activities.AnglerFormActivity;
import com.cysatra.cockpit.adapters.AnglersRecyclerViewAdapter;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.fragments.UpdateableFragment;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives angler taps from the adapter and the update and refresh calls of UpdateableFragment.
 */
public class AnglersFragment extends BaseFragment implements UpdateableFragment, AnglersRecyclerViewAdapter.OnAnglerInteractionListener {

    /**
     * Built by the first successful load and kept afterwards; later loads pass their lists to
     * addAnglers instead of building a new adapter.
     */
    private AnglersRecyclerViewAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Either this or team scopes the non-managing request, and team is checked first. The boat is
     * also attached to the anglers loaded from the dashboard and its id is sent to the form.
     */
    private Boat mBoat;
    private Team team;

    // This will allow this fragment to show the add and edit forms
    private Boolean isManaging;

    /**
     * Sets the fields directly rather than through an arguments bundle. onSaveInstanceState and
     * onCreate carry the boat, team and managing flag across recreation.
     */
    public static AnglersFragment newInstance(Tournament tournament, Boat boat, Boolean managing) {
        AnglersFragment fragment = new AnglersFragment();
        fragment.mBoat = boat;
        fragment.tournament = tournament;
        fragment.isManaging = managing;
        return fragment;
    }

    /**
     * Same as the boat factory, except the team scopes the non-managing request.
     */
    public static AnglersFragment newInstance(Tournament tournament, Team team, Boolean managing) {
        AnglersFragment fragment = new AnglersFragment();
        fragment.team = team;
        fragment.tournament = tournament;
        fragment.isManaging = managing;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle is present only when the system recreates the fragment; on first creation the
        // fields come from newInstance.
        if (savedInstanceState != null) {
            mBoat = savedInstanceState.getParcelable("boat");
            team = savedInstanceState.getParcelable("team");
            isManaging = savedInstanceState.getBoolean("managing");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("boat", mBoat);
        outState.putParcelable("team", team);
        outState.putBoolean("managing", isManaging);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches on RESULT_FIRST_USER only; the request code is ignored, so any activity started
        // from here that returns it triggers a reload.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            // The user either made a new angler or edited an existing one
            loadAnglers();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anglers, container, false);

        // progressBar and swipeRefreshLayout are inherited fields. loadAnglers reads both, so they
        // are assigned here before the load call below.
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        setupSwipeRefreshLayout(view);
        // Each new view starts its own fetch, after the views that the callbacks touch have been
        // found.
        loadAnglers();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attaching fail with
        // a RuntimeException.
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
    public void update(String message) {

    }

    @Override
    public void refreshData() {
        // Reloads through loadAnglers, so managing mode reads the dashboard again, the same as the
        // first load.
        super.refreshData();
        loadAnglers();
    }

    @Override
    public void updateLeaderboard(String message) {

    }

    /**
     * The first call passes isManaging to the new adapter so the cells know the mode. Later calls
     * only hand the list to addAnglers, and the adapter decides how it merges with what is shown.
     */
    void setupRecyclerView(ArrayList<Angler> anglerList) {
        // Create the cells
        if (mAdapter == null) {
            mAdapter = new AnglersRecyclerViewAdapter(anglerList, this, getContext(), isManaging);
            recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.addAnglers(anglerList);
        }
    }

    void loadAnglers() {
        // Managing mode takes the dashboard route, which skips the hide-and-show step below, so
        // the list stays visible while that request runs.
        if (isManaging) {
            loadDashboard();
            return;
        }

        // While the pull-to-refresh spinner is showing, the list stays visible and no second
        // indicator appears. Otherwise the list is hidden and the progress bar is shown until a
        // callback runs.
        if (!swipeRefreshLayout.isRefreshing()) {
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        String url = "";
        // For example, tournament 7 and team 3 give baseUrl +
        // "tournaments/7/teams/3/anglers.json". The boat branch builds the same shape with
        // "/boats/".
        if (team != null) {
            url = baseUrl + "tournaments/" + tournament.getTournamentId() + "/teams/" + team.teamID + "/anglers.json";
        } else if (mBoat != null) {
            url = baseUrl + "tournaments/" + tournament.getTournamentId() + "/boats/" + mBoat.boatID + "/anglers.json";
        }

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Get Anglers", response.toString());

                try {
                    // The anglers are expected in a top-level "data" array. If the key is missing,
                    // a JSONException skips setupRecyclerView and the adapter keeps its old rows.
                    JSONArray jsonAnglers = response.getJSONArray("data");
                    ArrayList<Angler> anglers = Angler.createAnglers(jsonAnglers);

                    setupRecyclerView(anglers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when parsing fails, so the list is shown again after a bad response;
                // onError shows it again too.
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onError(ANError error) {
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Uses v2BaseUrl and the bearer header instead of baseUrl and authHeader. The URL carries only
     * the tournament id, so the anglers come from data.tournament_boat.anglers.
     */
    void loadDashboard() {
        String userToken = bearerHeader();

        String url = v2BaseUrl + "tournaments/" + this.tournament.getTournamentId() + "/dashboard.json";

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", userToken)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Get tournament", response.toString());

                try {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject tournamentBoat = data.getJSONObject("tournament_boat");
                    JSONArray jsonAnglers = tournamentBoat.getJSONArray("anglers");
                    ArrayList<Angler> anglers = Angler.createAnglers(jsonAnglers);
                    // Gives every parsed angler this fragment's boat before the list is shown.
                    for (Angler angler : anglers) {
                        angler.setBoat(mBoat);
                    }

                    setupRecyclerView(anglers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The list visibility is not touched here because this path never hides the list.
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(ANError error) {
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null angler opens an empty form for creating one; otherwise the angler is passed in for
     * editing. Request code 1 is sent, but onActivityResult checks only the result code.
     */
    private void showAnglerForm(Angler angler) {
        Intent intent = new Intent(getActivity(), AnglerFormActivity.class);
        intent.putExtra("tournament_id", this.tournament.getTournamentId());
        intent.putExtra("boat_id", mBoat.boatID());
        if (angler != null) {
            intent.putExtra("angler", angler);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onAnglerInteraction(Angler angler) {
        // Managing mode turns a tap into the create or edit form; in any other mode the tap opens
        // the profile.
        if (isManaging) {
            showAnglerForm(angler);
        } else {
            // Show angler profile; the profile whose tab this is is what gets hidden under it.
            showAngler(angler);
        }
    }
}
