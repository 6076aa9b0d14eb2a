/*
 * Lists scores for a tournament in a RecyclerView and reloads them on every resume and on each
 * refreshData call. Which scores are loaded depends on the user's admin flag, then the boat, then
 * the team, falling back to the user's own scores. Tapping a score opens ScoreFormActivity with
 * that score and its context. The host activity must implement OnFragmentInteractionListener;
 * onAttach enforces this, and onCreate uses it to hide the drawer toggle.
 */
package com.cysatra.cockpit.fragments.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.activities.ScoreFormActivity;
import com.cysatra.cockpit.adapters.ScoresRecyclerViewAdapter;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.fragments.UpdateableFragment;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserScoresFragment extends BaseFragment implements ScoresRecyclerViewAdapter.OnScoreInteractionListener, UpdateableFragment {


    private User mUser;
    private Boat boat;
    private Team team;
    /**
     * Set in onAttach and cleared in onDetach. onCreate depends on it being set.
     */
    private BaseFragment.OnFragmentInteractionListener mListener;
    /**
     * Starts as an empty list from newInstance, is restored from saved state, and is replaced by
     * each successful load.
     */
    private ArrayList<Score> mScores;
    private ScoresRecyclerViewAdapter mAdapter;
    private RecyclerView recyclerView;

    public static UserScoresFragment newInstance(Tournament tournament, User user, Boat boat, Team team) {
        UserScoresFragment fragment = new UserScoresFragment();
        fragment.tournament = tournament;
        fragment.mUser = user;
        fragment.boat = boat;
        fragment.team = team;
        fragment.mScores = new ArrayList<>();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mUser = savedInstanceState.getParcelable("user");
            boat = savedInstanceState.getParcelable("boat");
            team = savedInstanceState.getParcelable("team");
            // These keys must match the ones written in onSaveInstanceState.
            mScores = savedInstanceState.getParcelableArrayList("scores");
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Manage Scores");
        }
        // mListener is non-null here because onAttach runs before onCreate and throws for hosts
        // that do not implement the listener.
        mListener.showDrawerToggle(false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", mUser);
        outState.putParcelable("boat", boat);
        outState.putParcelable("team", team);
        outState.putParcelableArrayList("scores", mScores);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anglers, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        // Hidden at first; loadScores shows it for each request.
        progressBar.setVisibility(View.GONE);
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The swipe layout has to exist before any load, because both load callbacks call
        // setRefreshing on it.
        setupSwipeRefreshLayout(view);
        setupRecyclerView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseFragment.OnFragmentInteractionListener) {
            mListener = (BaseFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        loadScores();
    }

    void setupRecyclerView() {
        // The adapter starts with the current mScores; later loads pass their new lists in through
        // addScores.
        mAdapter = new ScoresRecyclerViewAdapter(mScores, UserScoresFragment.this, getContext());
        recyclerView.setAdapter(mAdapter);

    }


    void loadScores() {
        progressBar.setVisibility(View.VISIBLE);
        // Scope order: admin sees all tournament scores, otherwise the boat, otherwise the team,
        // otherwise the user's own. For example, a non-admin with both a boat and a team gets the
        // boat's scores.
        String url = v2BaseUrl + "tournaments/" + tournament.getTournamentId() + "/users/" + mUser.userId + "/scores.json";
        if (mUser.isAdmin) {
            url = v2BaseUrl + "tournaments/" + tournament.getTournamentId() + "/scores.json";
        } else if (boat != null) {
            url = v2BaseUrl + "tournaments/" + tournament.getTournamentId() + "/boats/" + boat.boatID() + "/scores.json";
        } else if (team != null) {
            url = v2BaseUrl + "tournaments/" + tournament.getTournamentId() + "/teams/" + team.getTeamID() + "/scores.json";
        }
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("User Scores", response.toString());
                        // Both spinners stop before parsing, so a malformed response still clears
                        // them.
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            // The data array replaces mScores and is then handed to the adapter.
                            mScores = Score.createScores(jsonArray);
                            mAdapter.addScores(mScores);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        showErrorDialog(anError);
                    }
                });
    }

    @Override
    public void onScoreInteraction(Score item) {
        Intent intent = new Intent(getActivity(), ScoreFormActivity.class);
        if (item != null) {
            intent.putExtra("score", item);
        }
        intent.putExtra("user", mUser);
        intent.putExtra("boat", boat);
        intent.putExtra("team", team);
        intent.putExtra("tournament", tournament);
        startActivity(intent);
    }

    /**
     * Intentionally empty: allowCreatingScores returns false here, and new scores are started from
     * the dashboard's Submit A Score item.
     */
    @Override
    public void onCreateScoreInteraction() {
    }

    @Override
    public boolean allowCreatingScores() {
        return false;
    }

    @Override
    public String createScoresTitle() {
        return "Submit A Score";
    }

    /**
     * Pushed updates are ignored; this screen refreshes only through onResume and refreshData.
     */
    @Override
    public void update(String latestUpdate) {

    }

    @Override
    public void updateLeaderboard(String leaderboardUpdate) {
    }
}
