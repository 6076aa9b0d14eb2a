/*
 * Shows the captains and mates of a tournament boat as one list of crew members. loadCrew reads
 * them from the boat crew endpoint, or from the v2 dashboard's tournament_boat in managing mode.
 * Both paths rebuild the shared crewMembers field with captains first and then mates, and then
 * call setupRecyclerView, which reads that field. In managing mode a tap opens CrewFormActivity,
 * and a RESULT_FIRST_USER result reloads. Outside managing mode taps do nothing.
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
import com.cysatra.cockpit.activities.CrewFormActivity;
import com.cysatra.cockpit.adapters.CrewRecyclerViewAdapter;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.fragments.UpdateableFragment;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Captain;
import com.cysatra.cockpit.models.CrewMember;
import com.cysatra.cockpit.models.Mate;
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives crew taps from the adapter and the update and refresh calls of UpdateableFragment.
 */
public class CrewFragment extends BaseFragment implements UpdateableFragment, CrewRecyclerViewAdapter.OnCrewMemberInteractionListener {

    /**
     * Built by the first successful load; later loads pass their lists to addCrew.
     */
    private CrewRecyclerViewAdapter mAdapter;
    private RecyclerView recyclerView;
    private Boat mBoat;
    /**
     * Shared between the loaders and setupRecyclerView. Each successful parse replaces it before
     * setupRecyclerView reads it. It is not written to the saved instance state.
     */
    private ArrayList<CrewMember> crewMembers;
    private Boolean isManaging;

    public CrewFragment() {

    }
    /**
     * Assigns the fields directly. Only the boat and the managing flag are restored by onCreate
     * after recreation.
     */
    public static CrewFragment newInstance(Tournament tournament, ArrayList<CrewMember> crewMembers, Boat boat, Boolean managing) {
        CrewFragment fragment = new CrewFragment();
        fragment.crewMembers = crewMembers;
        fragment.mBoat = boat;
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
            isManaging = savedInstanceState.getBoolean("managing");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("boat", mBoat);
        outState.putBoolean("managing", isManaging);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_FIRST_USER reloads, whatever the request code was.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            // The user either made a new crew member or edited an existing one
            loadCrew();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the anglers layout, so the view ids below are the ones that layout defines.
        View view = inflater.inflate(R.layout.fragment_anglers, container, false);

        // progressBar and swipeRefreshLayout are inherited and must be set before loadCrew below
        // uses them.
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        setupSwipeRefreshLayout(view);
        loadCrew();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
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
        // Reloads through loadCrew, so the managing flag again chooses the endpoint.
        super.refreshData();
        loadCrew();
    }

    @Override
    public void updateLeaderboard(String message) {

    }

    /**
     * Takes no parameter and reads crewMembers, so the caller must assign that field first. The
     * first call also passes isManaging to the adapter.
     */
    void setupRecyclerView() {
        if (mAdapter == null) {
            mAdapter = new CrewRecyclerViewAdapter(crewMembers, this, getContext(), isManaging);
            recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.addCrew(crewMembers);
        }
    }

    void loadCrew() {
        // Managing mode uses the dashboard and skips the hide-and-show step below.
        if (isManaging) {
            loadDashboard();
            return;
        }

        // While the refresh spinner is showing, the list stays visible; otherwise it is hidden
        // behind the progress bar until a callback runs.
        if (!swipeRefreshLayout.isRefreshing()) {
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        // For example, tournament 7 and boat 12 give baseUrl + "tournaments/7/boats/12/crew.json".
        String url = baseUrl + "tournaments/" + tournament.getTournamentId() + "/boats/" + mBoat.boatID + "/crew.json";

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Get Crew", response.toString());

                try {
                    JSONObject data = response.getJSONObject("data");
                    // A new list is made on each response, so earlier results are not appended to
                    // it here.
                    crewMembers = new ArrayList<>();
                    // A missing or JSON-null "captains" or "mates" key is skipped, so a boat with
                    // captains only still shows them. A missing "data" key throws and skips
                    // setupRecyclerView.
                    if (data.has("captains") && !data.isNull("captains")) {
                        JSONArray jsonCaptains = data.getJSONArray("captains");
                        crewMembers.addAll(Captain.crewMembersFromObjects(jsonCaptains));
                    }
                    if (data.has("mates") && !data.isNull("mates")) {
                        JSONArray jsonMates = data.getJSONArray("mates");
                        crewMembers.addAll(Mate.crewMembersFromObjects(jsonMates));
                    }

                    setupRecyclerView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when parsing fails; onError shows the list again too.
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
     * Reads the same two arrays from data.tournament_boat of the v2 dashboard, using v2BaseUrl and
     * the bearer header. The URL carries only the tournament id.
     */
    private void loadDashboard() {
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
                    crewMembers = new ArrayList<>();
                    // Applies the same presence and null checks as loadCrew, keeping captains
                    // ahead of mates.
                    if (tournamentBoat.has("captains") && !tournamentBoat.isNull("captains")) {
                        JSONArray jsonCaptains = tournamentBoat.getJSONArray("captains");
                        crewMembers.addAll(Captain.crewMembersFromObjects(jsonCaptains));
                    }
                    if (tournamentBoat.has("mates") && !tournamentBoat.isNull("mates")) {
                        JSONArray jsonMates = tournamentBoat.getJSONArray("mates");
                        crewMembers.addAll(Mate.crewMembersFromObjects(jsonMates));
                    }

                    setupRecyclerView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The list visibility is not touched because this path never hides the list.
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
     * A null crew member opens the form for a new one; otherwise it is passed for editing.
     * onActivityResult ignores the request code 1.
     */
    private void showCrewForm(CrewMember crewMember) {
        Intent intent = new Intent(getActivity(), CrewFormActivity.class);
        intent.putExtra("tournament_id", this.tournament.getTournamentId());
        intent.putExtra("boat_id", mBoat.boatID());
        if (crewMember != null) {
            intent.putExtra("crew_member", crewMember);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCrewMemberInteraction(CrewMember crewMember) {
        // Only managing mode reacts to a tap.
        if (isManaging) {
            showCrewForm(crewMember);
        }
    }
}
