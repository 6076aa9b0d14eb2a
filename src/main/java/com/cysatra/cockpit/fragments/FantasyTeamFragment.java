/*
 * Shows one user's fantasy picks for a tournament day in a list, and opens the login, signup and
 * pick-editing screens on top of itself. Built by newInstance, it shows the signed-in user's team.
 * In that case loadMe fetches the user from the v2 "me" endpoint into mUser and then calls
 * loadSelections. Built by fantasyStanding, it shows the standing's user and goes straight to
 * loadSelections. loadSelections requests the team for selectedDayIndex and hands the list and
 * points to setupRecyclerView. The child screens report back through onDidLogin, didSignup and
 * selectionsModified, and each of these closes the child screen and reloads.
 */
package com.cysatra.cockpit.fragments;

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
import com.cysatra.cockpit.adapters.FantasyTeamAdapter;
import com.cysatra.cockpit.fragments.account.LoginFragment;
import com.cysatra.cockpit.fragments.account.SignupFragment;
import com.cysatra.cockpit.models.FantasySelection;
import com.cysatra.cockpit.models.FantasyStanding;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FantasyTeamFragment extends BaseFragment implements FantasyTeamAdapter.OnInteractionListener, LoginFragment.OnLoginListener,
        FantasySelectionsFragment.OnSelectionModifiedListener, SignupFragment.OnSignupListener {
    RecyclerView mRecyclerView;
    FantasyTeamAdapter adapter;
    User mUser;
    /**
     * Set only by fantasyStanding. When non-null, the fragment shows this user's team, and
     * onCreateView and refreshData skip loadMe.
     */
    User fantasyUser;
    /**
     * Team total from the last team response, reset to 0.0 when the team is missing or unreadable.
     * setupRecyclerView passes it to the adapter along with the list, so it must be set before
     * that call.
     */
    double points = 0.0;
    LoginFragment loginFragment;
    SignupFragment signupFragment;
    FantasySelectionsFragment selectionsFragment;
    /**
     * Day sent as the "day" query parameter. It starts at 1, is reported through selectedDay and
     * is changed through onDaySelected.
     */
    private int selectedDayIndex = 1;

    /**
     * fantasyUser stays null here, so the fragment shows the signed-in user's team.
     */
    public static FantasyTeamFragment newInstance(Tournament tournament) {
        FantasyTeamFragment fragment = new FantasyTeamFragment();
        fragment.tournament = tournament;
        return fragment;
    }

    /**
     * Only the standing's user is kept; nothing else from the standing is used.
     */
    public static FantasyTeamFragment fantasyStanding(Tournament tournament, FantasyStanding standing) {
        FantasyTeamFragment fragment = new FantasyTeamFragment();
        fragment.tournament = tournament;
        fragment.fantasyUser = standing.getUser();
        return fragment;
    }


    public FantasyTeamFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fantasy_team, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        setupSwipeRefreshLayout(rootView);
        // fantasyUser decides the start. When it is null, the signed-in user must be fetched
        // first, because loadSelections needs a user id.
        if (fantasyUser == null) {
            loadMe();
        } else {
            loadSelections();
        }

        return rootView;
    }

    /**
     * Set in onAttach. It hides the drawer toggle while a child screen is on top and shows it
     * again when that screen is removed.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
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

        // The own team fetches the signed-in user again (also when the first fetch failed), which
        // chains into loadSelections. Another user's team only reloads its selections.
        if (fantasyUser == null) {
            loadMe();
        } else {
            loadSelections();
        }

    }

    /**
     * A logged-out user gets an empty list with pull-to-refresh switched off, and no request is
     * made. Otherwise the user is fetched with the bearer header, and loadSelections follows only
     * once mUser has been parsed.
     */
    void loadMe() {
        if (!isLoggedIn()) {
            progressBar.setVisibility(View.GONE);
            setupRecyclerView(new ArrayList<FantasySelection>());
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.get(v2BaseUrl + "me" + ".json")
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get Me", response.toString());
                        try {
                            JSONObject jsonUser = response.getJSONObject("data");
                            mUser = User.createUser(jsonUser);
                            loadSelections();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse failure both indicators are hidden. mUser keeps its
                            // previous value and selections are not requested.
                            hideProgress();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        showErrorDialog(error);
                        hideProgress();
                    }
                });
    }

    private void loadSelections() {

        // Turns pull-to-refresh back on after loadMe switched it off for a logged-out user. The
        // progress bar is shown only when no pull refresh is running, so the two spinners don't
        // appear together.
        swipeRefreshLayout.setEnabled(true);
        if (!swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The other user's id takes precedence; for the own team, mUser must already be set by
        // loadMe. For example, tournament 7, user 42 and day 2 give
        // tournaments/7/fantasy_team/42.json?day=2. This request uses baseUrl and authHeader,
        // whereas loadMe uses v2BaseUrl and bearerHeader.
        String userId = fantasyUser != null ? fantasyUser.userId : mUser.userId;
        AndroidNetworking.get(baseUrl + "tournaments/" + tournament.getTournamentId() + "/fantasy_team/" + userId + ".json?day=" + selectedDayIndex)
                .setTag("test")
                .addHeaders("Authorization", this.authHeader)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Fantasy Team", response.toString());
                        // Both spinners are cleared before parsing, so they stop even when the
                        // body can't be read.
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray jsonSelections = data.getJSONArray("selections");
                            points = data.getDouble("points");
                            ArrayList<FantasySelection> selections = FantasySelection.createSelections(jsonSelections);
                            setupRecyclerView(selections);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unreadable team shows as none, not as the last one shown.
                            points = 0.0;
                            setupRecyclerView(new ArrayList<FantasySelection>());
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A 404 means the user has no team for this day yet. It shows an empty
                        // list with no points instead of an error dialog.
                        if (error.getErrorCode() == 404) {
                            points = 0.0;
                            setupRecyclerView(new ArrayList<FantasySelection>());
                        } else {
                            showErrorDialog(error);
                        }
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * The first call sets up the layout manager and creates the adapter with the list and points.
     * Later calls reuse that adapter and update its points and then its list.
     */
    private void setupRecyclerView(ArrayList<FantasySelection> selections) {
        if (adapter == null) {
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new FantasyTeamAdapter(selections, points, getActivity(), this);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.updatePoints(points);
            adapter.updateSelections(selections);
        }
    }

    @Override
    public void onLoginInteraction() {
        loginFragment = LoginFragment.newInstance(tournament, this);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragmentContent, loginFragment).addToBackStack("login").commit();

        mListener.showDrawerToggle(false);
    }

    @Override
    public void onSignupInteraction() {
        signupFragment = SignupFragment.newInstance(tournament, this);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragmentContent, signupFragment).addToBackStack("signup").commit();

        mListener.showDrawerToggle(false);
    }

    @Override
    public Boolean teamLoggedIn() {
        if (fantasyUser != null) {
            return true;
        }
        return isLoggedIn();
    }

    @Override
    public User currentUser() {
        if (fantasyUser != null) return fantasyUser;
        return mUser;
    }

    @Override
    public void onDidLogin() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(loginFragment).commit();
        mListener.showDrawerToggle(true);
        loadMe();
    }

    @Override
    public void didSignup() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(signupFragment).commit();
        mListener.showDrawerToggle(true);
        loadMe();
    }

    @Override
    public void onSelectionInteraction(FantasySelection selection, FantasySelectionsFragment.FantasySelectionType type) {
        // Editing needs the signed-in user, so a tap is ignored until loadMe has set mUser. The
        // choices come from the adapter's anglers or boats list according to type, and the current
        // day is passed on with them.
        if (mUser == null) return;
        List<FantasySelection> options = type == FantasySelectionsFragment.FantasySelectionType.Angler ? adapter.anglers : adapter.boats;
        selectionsFragment = FantasySelectionsFragment.newInstance(tournament, currentUser(), type, selection, options, selectedDayIndex, this);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragmentContent, selectionsFragment).addToBackStack("selections").commit();

        mListener.showDrawerToggle(false);
    }

    @Override
    public void selectionsModified() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(selectionsFragment).commit();
        mListener.showDrawerToggle(true);
        loadSelections();
    }

    @Override
    public void onDaySelected(int index) {
        // Picking the day already shown sends no request. Any other day replaces selectedDayIndex
        // and reloads the team.
        if (index != selectedDayIndex) {
            this.selectedDayIndex = index;
            loadSelections();
        }
    }

    @Override
    public int selectedDay() {
        return selectedDayIndex;
    }
}
