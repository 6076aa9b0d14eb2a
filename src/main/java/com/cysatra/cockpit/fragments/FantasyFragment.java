/*
 * Builds the fantasy home, where two tabs switch between a child container holding the signed-in
 * user's team and a standings list fetched from the server. showTab is the one place that decides
 * which of the team container, the list and the empty message are visible. It runs when a tab is
 * selected and again after the standings arrive, reading the shared standings field each time.
 * Tapping a standing hides this whole fragment and adds that user's team on top in the activity's
 * content area, with a back-stack entry.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.tabs.TabLayout;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.FantasyStanding;
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fantasy home with two tabs: "My Team" holds the signed-in user's FantasyTeamFragment, and
 * "Standings" lists every fantasy team in order. A standings tap opens that user's team.
 */
public class FantasyFragment extends BaseFragment {

    /**
     * Kept so loadStandings can re-apply whichever tab is selected when the reply lands.
     */
    private TabLayout tabLayout;
    private View teamContainer;
    /**
     * Null until the first successful load, which keeps the empty message hidden while loading;
     * the row tap reads it by position, so it must be the same list the adapter shows.
     */
    private ArrayList<FantasyStanding> standings;

    public FantasyFragment() {
    }

    /**
     * Use this rather than the bare constructor, because loadStandings and the child team fragment
     * both read tournament.
     */
    public static FantasyFragment newInstance(Tournament tournament) {
        FantasyFragment fragment = new FantasyFragment();
        fragment.tournament = tournament;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Fantasy");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fantasy, container, false);

        teamContainer = view.findViewById(R.id.fantasy_team_container);
        listView = (ListView) view.findViewById(R.id.standings_list);
        emptyTextView = (TextView) view.findViewById(R.id.empty_message);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Tabs are added in this order, so "My Team" is position 0 and "Standings" is position 1,
        // which are the two values showTab tests.
        tabLayout.addTab(tabLayout.newTab().setText("My Team"));
        tabLayout.addTab(tabLayout.newTab().setText("Standings"));
        tabLayout.setBackgroundColor(MyConstants.primaryColor);
        tabLayout.setSelectedTabIndicatorColor(MyConstants.accentColor);
        tabLayout.setTabTextColors(Color.WHITE, Color.WHITE);
        // The listener is attached after the tabs are added, so adding them does not call showTab;
        // until the standings load, the layout decides what is visible.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Added through the child fragment manager, so the team's lifetime follows this fragment;
        // each onCreateView adds a fresh instance to the new container.
        getChildFragmentManager().beginTransaction()
                .add(R.id.fantasy_team_container, FantasyTeamFragment.newInstance(tournament))
                .commit();

        loadStandings();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentListener.showDrawerToggle(true);
    }

    /**
     * Position 0 shows only the team; position 1 shows the list, plus the empty message if a load
     * returned no rows (position 1 with an empty list shows both); any other value hides all
     * three.
     */
    private void showTab(int position) {
        teamContainer.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        listView.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        emptyTextView.setVisibility(position == 1 && standings != null && standings.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void loadStandings() {
        AndroidNetworking.get(baseUrl + "tournaments/" + tournament.getTournamentId() + "/fantasy_standings.json")
                .addHeaders("Authorization", authHeader)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Fantasy Standings", response.toString());
                        try {
                            // The field is replaced as a whole, and the click listener below reads
                            // it at tap time, so tap positions match the new adapter.
                            standings = FantasyStanding.createStandings(response.getJSONArray("data"));
                            listView.setAdapter(new StandingsAdapter(getActivity(), standings));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    showStanding(standings.get(position));
                                }
                            });
                            // Re-applies the current tab so that the empty message appears if
                            // "Standings" was already selected when zero rows came back.
                            showTab(tabLayout.getSelectedTabPosition());
                        } catch (JSONException e) {
                            // On a parse error, standings keeps its earlier value and the list is
                            // left as it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        showErrorDialog(error);
                    }
                });
    }

    private void showStanding(FantasyStanding standing) {
        // The activity's manager is used, not the child one, so the chosen team covers the whole
        // content area and not just the tab container.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Hidden rather than replaced, so the tabs come back unchanged on Back.
        transaction.hide(this);
        // The back-stack entry is named "fantasyTeam"; popping it removes the added team and shows
        // this fragment again.
        transaction.add(R.id.fragmentContent, FantasyTeamFragment.fantasyStanding(tournament, standing))
                .addToBackStack("fantasyTeam").commit();
    }

    /**
     * Static, so it holds no reference to the fragment; rows come only from the list passed in.
     */
    static class StandingsAdapter extends ArrayAdapter<FantasyStanding> {

        StandingsAdapter(Context context, List<FantasyStanding> standings) {
            super(context, R.layout.chevron_view_holder, standings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only its title is rewritten below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.chevron_view_holder, parent, false);
            }
            // The rank is the list position plus one, not a field of the standing, so ranks follow
            // the order the server sends: index 0 shows "1.", index 4 shows "5.".
            TextView titleView = (TextView) convertView.findViewById(R.id.title);
            // e.g. "1. Jane Smith"
            titleView.setText(String.format("%s. %s", position + 1, getItem(position).getUser().fullName()));
            return convertView;
        }
    }
}
