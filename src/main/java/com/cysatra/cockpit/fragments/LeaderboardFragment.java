/*
 * Loads one leaderboard's standings for a given day, type and angler type, and shows them in a
 * ListView under a sponsor banner. Each view creation, pull refresh and updateLeaderboard call
 * runs loadLeaderboard. loadLeaderboard replaces standings and builds a fresh StandingsAdapter
 * from the response. Tapping a row opens its angler, boat or team, checked in that order. All four
 * arguments are written to the saved state and read back in onCreate.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.adapters.StandingsAdapter;
import com.cysatra.cockpit.models.Leaderboard;
import com.cysatra.cockpit.models.Sponsor;
import com.cysatra.cockpit.models.Standing;
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardFragment extends BaseFragment implements UpdateableFragment {

    private Leaderboard mLeaderboard;
    /**
     * Sent as the day query value; the standings pager passes "0" for the overall board and day
     * numbers from "1" otherwise.
     */
    private String mDay;
    /**
     * Lower-cased into the URL, so it must not be null when a load runs.
     */
    private String mtype;
    private String mAnglerType;
    /**
     * Replaced by each response; the row click listener indexes into it.
     */
    private ArrayList<Standing> standings;

    private OnFragmentInteractionListener mListener;

    public static LeaderboardFragment newInstance(Tournament tournament, Leaderboard leaderboard,
                                                  String day, String type, String anglerType) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        fragment.tournament = tournament;
        fragment.mLeaderboard = leaderboard;
        fragment.mtype = type;
        fragment.mDay = day;
        fragment.mAnglerType = anglerType;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mLeaderboard = (Leaderboard) savedInstanceState.getSerializable("leaderboard");
            mDay = savedInstanceState.getString("day");
            mAnglerType = savedInstanceState.getString("anglerType");
            // A page the standings pager builds again already has the selected type.
            if (mtype == null) {
                mtype = savedInstanceState.getString("type");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("leaderboard", mLeaderboard);
        outState.putString("day", mDay);
        outState.putString("type", mtype);
        outState.putString("anglerType", mAnglerType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Tints the spinner with the accent colour.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);

        emptyTextView = (TextView) view.findViewById(R.id.empty_message);
        emptyTextView.setText(getResources().getString(R.string.empty_leaderboards));
        listView = (ListView)view.findViewById(android.R.id.list);

        setupSponsorBanner(view);
        setupSwipeRefreshLayout(view);
        // Each new view starts a fresh load.
        loadLeaderboard();

        return view;
    }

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
        loadLeaderboard();
    }

    @Override
    public void updateLeaderboard(String type) {
        // Called by the standings pager when the type tab changes; loadLeaderboard touches the
        // list and spinners, so the view must exist.
        mtype = type;
        loadLeaderboard();
    }

    @Override
    public void loadSponsor() {
        List<Sponsor> sponsors = tournament.getSponsors();
        // Picks the first sponsor whose category is "leaderboard" in any case, e.g. in [main,
        // Leaderboard, leaderboard] the second is shown; with no match the base banner logic runs,
        // and with no sponsors the banner is hidden.
        if (sponsors.size() > 0) {
            boolean found = false;
            // Show first leaderboard sponsor in list
            for (Sponsor s : sponsors) {
                if (s.category.equalsIgnoreCase("leaderboard")) {
                    mSponsor = s;
                    mSponsorView.setImageURI(Uri.parse(mSponsor.retinaURL));
                    mSponsorView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    mSponsorView.setVisibility(View.VISIBLE);
                    found = true;
                    break;
                }
            }

            // If none found use the default sponsor
            if (!found) {
                super.loadSponsor();
            }

        } else {
            mSponsorView.setVisibility(View.GONE);
        }
    }

    private void loadLeaderboard() {
        // Outside a swipe refresh the old board is hidden under the spinner; during a swipe it
        // stays in view until replaced.
        if (!swipeRefreshLayout.isRefreshing()) {
            listView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        emptyTextView.setVisibility(View.INVISIBLE);

        // Example: day "2", type "Boats" and angler type "overall" give
        // ?day=2&type=boats&angler_type=overall&per_page=1000.
        AndroidNetworking.get(baseUrl + "leaderboards/" + mLeaderboard.leaderboardID
                + ".json?day=" + mDay + "&type=" + mtype.toLowerCase() + "&angler_type=" + mAnglerType
                + "&per_page=1000")
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get tournament", response.toString());
                        try {
                            // A body without "data" ends in the catch and shows an empty board.
                            JSONArray dataArray = response.getJSONArray("data");
                            standings = Standing.createStandings(dataArray);
                            setupListView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            standings = new ArrayList<>();
                            setupListView();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ANError error) {
                        // Errors only stop the spinners; the list and empty message keep the
                        // visibility set at the start of the load.
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void setupListView() {
        // The response can arrive after the fragment has left its activity, and the adapter needs
        // one.
        if (getActivity() == null) {
            return;
        }

        StandingsAdapter adapter = new StandingsAdapter(standings, tournament, getActivity());
        listView.setAdapter(adapter);

        // Row index i maps straight to standings; a standing with both an angler and a boat opens
        // the angler.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
                Standing standing = standings.get(i);
                if (standing.angler != null) {
                    showAngler(standing.angler);
                } else if (standing.boat != null) {
                    showBoat(standing.boat);
                } else if (standing.team != null) {
                    showTeam(standing.team);
                }
            }
        });

        // An empty board shows the message and leaves the list hidden.
        if (standings.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(String s) {
    }
}
