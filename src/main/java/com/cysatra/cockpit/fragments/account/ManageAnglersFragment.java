/*
 * Shows the anglers that belong to the signed-in user for one tournament, and opens the add/edit
 * form when a row is tapped. loadAnglers sends a GET to the v2 API with a bearer header, parses
 * the "data" array into Angler objects and passes them to setupRecyclerView. When
 * AnglerFormActivity returns RESULT_FIRST_USER, the list is fetched again. The same fetch also
 * runs when the view is created and on pull-to-refresh. mUser is saved under "user" and restored
 * in onCreate, so it is there again before loadAnglers builds its URL.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's own anglers, with an add row. Taps open the add/edit form.
 */
public class ManageAnglersFragment extends BaseFragment implements AnglersRecyclerViewAdapter.OnAnglerInteractionListener {

    /**
     * Created on the first successful load; later loads pass their list to addAnglers instead.
     */
    private AnglersRecyclerViewAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Set by newInstance and restored from the "user" key after the fragment is recreated.
     * loadAnglers and onAnglerInteraction both need it.
     */
    private User mUser;

    public ManageAnglersFragment() {

    }

    public static ManageAnglersFragment newInstance(Tournament tournament, User user) {
        ManageAnglersFragment fragment = new ManageAnglersFragment();
        fragment.tournament = tournament;
        fragment.mUser = user;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only mUser is restored from the bundle here; on a fresh create, newInstance has already
        // set it.
        if (savedInstanceState != null) {
            mUser = savedInstanceState.getParcelable("user");
        }
        // BaseFragment.onDetach puts the dashboard's title back.
        prevTitle = currentTitle();
        // The cast assumes the host activity is an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Manage Anglers");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", mUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_FIRST_USER triggers a reload. A cancelled form, for example one closed with
        // Back, leaves the list as it is.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            // The user either made a new angler or edited an existing one
            loadAnglers();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anglers, container, false);

        progressBar = view.findViewById(R.id.progressBar);

        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        setupSwipeRefreshLayout(view);
        // Each time the view is created a fetch starts; hideProgress runs when the fetch succeeds
        // or fails.
        loadAnglers();

        return view;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        loadAnglers();
    }

    /**
     * The first call creates the adapter and attaches it to the list; later calls hand the new
     * list to the adapter's addAnglers.
     */
    void setupRecyclerView(ArrayList<Angler> anglerList) {
        if (mAdapter == null) {
            mAdapter = new AnglersRecyclerViewAdapter(anglerList, this, getContext(), true);
            recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.addAnglers(anglerList);
        }
    }

    void loadAnglers() {
        // With tournament id 7 and user id 42, this builds v2BaseUrl +
        // "tournaments/7/users/42/anglers.json".
        String url = v2BaseUrl + "tournaments/" + tournament.getTournamentId() + "/users/" + mUser.userId + "/anglers.json";

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Get Anglers", response.toString());

                try {
                    // A response without a "data" array only prints a stack trace, and the list
                    // stays as it was. hideProgress below still runs.
                    JSONArray jsonAnglers = response.getJSONArray("data");
                    ArrayList<Angler> anglers = Angler.createAnglers(jsonAnglers);

                    setupRecyclerView(anglers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideProgress();
            }
            @Override
            public void onError(ANError error) {
                // The progress indicator is hidden before the error dialog appears.
                hideProgress();
                showErrorDialog(error);
            }
        });
    }

    @Override
    public void onAnglerInteraction(Angler angler) {
        Intent intent = new Intent(getActivity(), AnglerFormActivity.class);
        intent.putExtra("tournament_id", tournament.getTournamentId());
        // Without a "boat_id" the form saves the angler under this user.
        intent.putExtra("user", mUser);
        if (angler != null) {
            intent.putExtra("angler", angler);
        }
        // The request code is not checked in onActivityResult; only the result code decides
        // whether to reload.
        startActivityForResult(intent, 1);
    }
}
