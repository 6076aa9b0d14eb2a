/*
 * Shows a list of statistics for a tournament. The list is either tournament-wide for one category
 * and day, or for a single angler, team or boat. The newInstance overloads pick the mode,
 * onSaveInstanceState stores it and onCreate restores it after recreation. loadStats builds the
 * URL from whichever of angler, team or boat is set, fetches it and turns the data field into Stat
 * items with a parser chosen by selectedTitle. setupListView then shows the items or the empty
 * message, and setupTotalLabel fills the footer total for the categories that are counted. update
 * and changeDay let callers switch the category or the day and reload.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.adapters.StatsAdapter;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Stat;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StatFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StatFragment extends BaseFragment implements UpdateableFragment {
    /**
     * Each factory sets at most one of angler, team and boat. The one that is set decides the URL,
     * and the day is then not sent.
     */
    private Angler angler;
    private Team team;
    private Boat boat;
    private ArrayList<Stat> stats;
    private StatsAdapter statsAdapter;
    /**
     * Boxed, so onCreate can tell a day a factory already set from one still unset. loadStats
     * calls day.toString(), so the day must be non-null by then.
     */
    private Integer day;
    /**
     * Category key such as releases, catches, weights, lengths or participants. It picks the
     * parser and the footer label; any other value reads data as an array.
     */
    private String selectedTitle;
    /**
     * Footer under the list, shown only after setupTotalLabel has computed a total.
     */
    private TextView totalLabel;

    public StatFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param tournament Tournament.
     * @return A new instance of fragment StatFragment.
     */
    public static StatFragment newInstance(Tournament tournament, String selectedTitle, Integer day) {
        StatFragment fragment = new StatFragment();
        fragment.tournament = tournament;
        fragment.selectedTitle = selectedTitle;
        // Tournament-wide mode: with no angler, team or boat set, loadStats requests the
        // statistics URL for this day.
        fragment.day = day;
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment showing the stats of an angler.
     *
     * @param tournament Tournament.
     * @return A new instance of fragment StatFragment.
     */
    public static StatFragment newInstance(Tournament tournament, Angler angler) {
        StatFragment fragment = new StatFragment();
        fragment.tournament = tournament;
        // Day 0 and an empty title: the entity URL ignores day, and the empty title sends the
        // response to the array parser.
        fragment.day = 0;
        fragment.selectedTitle = "";
        fragment.angler = angler;
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment showing the stats of a team.
     *
     * @param tournament Tournament.
     * @return A new instance of fragment StatFragment.
     */
    public static StatFragment newInstance(Tournament tournament, Team team) {
        StatFragment fragment = new StatFragment();
        fragment.tournament = tournament;
        fragment.day = 0;
        fragment.selectedTitle = "";
        fragment.team = team;
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment showing the stats of a boat.
     *
     * @param tournament Tournament.
     * @return A new instance of fragment StatFragment.
     */
    public static StatFragment newInstance(Tournament tournament, Boat boat) {
        StatFragment fragment = new StatFragment();
        fragment.tournament = tournament;
        fragment.day = 0;
        fragment.selectedTitle = "";
        fragment.boat = boat;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the mode after recreation from the keys onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            selectedTitle = savedInstanceState.getString("selectedTitle");
            angler = savedInstanceState.getParcelable("angler");
            team = savedInstanceState.getParcelable("team");
            boat = savedInstanceState.getParcelable("boat");
            // A page the statistics pager builds again already has the selected day.
            if (day == null) {
                // getInt returns 0 when the key is absent.
                day = savedInstanceState.getInt("day");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedTitle", selectedTitle);
        outState.putParcelable("angler", angler);
        outState.putParcelable("team", team);
        outState.putParcelable("boat", boat);
        // putInt unboxes day, so day must be non-null when state is saved.
        outState.putInt("day", day);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list, container,
                false);

        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        this.listView = (ListView) rootView.findViewById(android.R.id.list);

        // Inflated with no parent and added before any adapter is set, so it stays below every row
        // of the list.
        View footer = inflater.inflate(R.layout.stats_footer_layout, null, false);
        totalLabel = (TextView) footer.findViewById(R.id.totalLabel);
        totalLabel.setTextColor(MyConstants.primaryColor);
        listView.addFooterView(footer);

        this.emptyTextView = (TextView)rootView.findViewById(R.id.empty_message);
        // Hidden until a load ends with no stats.
        this.emptyTextView.setVisibility(View.INVISIBLE);
        this.emptyTextView.setText(getResources().getString(R.string.empty_stats));

        // Must come before loadStats, which reads swipeRefreshLayout.
        setupSwipeRefreshLayout(rootView);
        loadStats();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener makes attaching throw, so a wrong host fails at once.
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
    public void refreshData() {
        super.refreshData();
        loadStats();
    }

    @Override
    public void update(String selectedTitle) {
        // Switches the category and reloads. The URL does not carry the title, which only changes
        // how the response is parsed.
        this.selectedTitle = selectedTitle;
        loadStats();
    }

    @Override
    public void updateLeaderboard(String selectedTitle) {

    }

    /**
     * Sets the day sent as the day query parameter and reloads. When an angler, team or boat is
     * set, the URL ignores the day.
     */
    public void changeDay(int newDay) {
        this.day = newDay;
        loadStats();
    }

    private void loadStats() {

        // Outside a pull to refresh, the list is hidden and the progress bar is shown; during one,
        // the swipe spinner stands in for both.
        if(!swipeRefreshLayout.isRefreshing()){
            listView.setVisibility(View.INVISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
        }

        emptyTextView.setVisibility(View.INVISIBLE);
        totalLabel.setVisibility(View.INVISIBLE);

        // For example, tournament id 7 and day 2 give baseUrl +
        // "tournaments/7/statistics.json?day=2". An angler, team or boat replaces this with its
        // own stats URL and drops the day. The angler is checked first, so it wins if more than
        // one is set.
        String url = baseUrl + "tournaments/" + tournament.getTournamentId() + "/statistics.json?day=" + day.toString();
        if(this.angler != null)
            url = baseUrl + "tournaments/" + tournament.getTournamentId() + "/anglers/" + angler.getAnglerID() + "/stats.json";
        else if(this.team != null)
            url = baseUrl + "tournaments/" + tournament.getTournamentId() + "/teams/" + team.getTeamID() + "/stats.json";
        else if(this.boat != null)
            url = baseUrl + "tournaments/" + tournament.getTournamentId() + "/boats/" + boat.boatID() + "/stats.json";

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Get tournament", response.toString());

                        try {

                            // Starts from an empty list, so a parse that throws still leaves
                            // setupListView a list to show.
                            stats = new ArrayList<Stat>();
                            // equals needs a non-null title. Releases, catches, weights, lengths
                            // and participants read data as an object; any other title reads it as
                            // an array.
                            if(selectedTitle.equals("releases")){
                                JSONObject jReleases = response.getJSONObject("data");
                                stats = Stat.createReleases(jReleases);
                                // Only releases, catches and the array case get a total; weights,
                                // lengths and participants are not summed, so their footer stays
                                // hidden.
                                setupTotalLabel();
                            } else if(selectedTitle.equals("catches")){
                                JSONObject jCatches = response.getJSONObject("data");
                                stats = Stat.createCatches(jCatches);
                                setupTotalLabel();
                            } else if(selectedTitle.equals("weights")){
                                JSONObject jWeights = response.getJSONObject("data");
                                stats = Stat.createWeights(jWeights);
                            } else if(selectedTitle.equals("lengths")){
                                JSONObject jLengths = response.getJSONObject("data");
                                stats = Stat.createLengths(jLengths);
                            } else if(selectedTitle.equals("participants")){
                                JSONObject jParticipants = response.getJSONObject("data");
                                stats = Stat.createParticipants(jParticipants);
                            }  else {
                                JSONArray jStats = response.getJSONArray("data");
                                stats = Stat.createStats(jStats);
                                setupTotalLabel();
                            }
                            setupListView();

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // stats is still the empty list, so the empty message shows.
                            setupListView();
                        }

                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(ANError error) {
                        // A failed request only stops both progress indicators. The list, the
                        // empty message and the footer stay as loadStats left them.
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void setupListView() {

        // The first load creates the adapter and sets it. Later loads give the existing adapter
        // the new list instead of setting a new one.
        if(this.statsAdapter == null) {
            this.statsAdapter = new StatsAdapter(this.stats, getActivity());
            this.listView.setAdapter(this.statsAdapter);
        } else {
            // Replaces a null result with an empty list before it reaches the adapter.
            if (this.stats == null)
                this.stats = new ArrayList<Stat>();
            this.statsAdapter.updateStats(stats);
        }

        // An empty result shows the message and leaves the list hidden; otherwise the list is
        // shown again, since loadStats may have hidden it.
        if(stats.size() == 0)
            this.emptyTextView.setVisibility(View.VISIBLE);
        else
            listView.setVisibility(View.VISIBLE);
    }

    private void setupTotalLabel(){

        // Sums each Stat's value parsed as an integer, so each value must be whole-number text.
        // For example, values "3" and "4" give 7.
        Integer total = 0;
        for (Stat st : stats){
            total += Integer.parseInt(st.value);
        }

        boolean hasLabel = selectedTitle != null & selectedTitle.length() > 0;
        if(hasLabel){
            // Capitalises only the first letter. For example, "catches" with total 12 shows "Total
            // Catches: 12", and an empty title shows "Total: 12".
            String label = selectedTitle.substring(0, 1).toUpperCase() + selectedTitle.substring(1).toLowerCase();
            totalLabel.setText(String.format("Total %s: %s", label, total));
        } else {
            totalLabel.setText(String.format("Total: %s", total));
        }

        totalLabel.setVisibility(View.VISIBLE);
    }

}
