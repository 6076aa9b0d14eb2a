/*
 * Loads a tournament's activity feed from the server page by page and shows it in a RecyclerView
 * through ActivityFeedRecyclerViewAdapter. Each newInstance factory sets one filter: a type, a
 * day, a team, an angler or a boat. These filters survive recreation through the saved-state
 * bundle. loadFeed sends a GET request with the filter and page as query parameters, parses the
 * reply into FeedItems and passes them to setupRecyclerView. That method replaces the rows for
 * page 1 and appends them for later pages. refreshData restarts at page 1, loadMore asks for the
 * next page, and row taps come back through the listener methods.
 */
package com.cysatra.cockpit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.activities.MediaActivity;
import com.cysatra.cockpit.adapters.ActivityFeedRecyclerViewAdapter;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.FeedItem;
import com.cysatra.cockpit.models.MessageAsset;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.ScoreAsset;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedFragment extends BaseFragment implements ActivityFeedRecyclerViewAdapter.OnActivityFeedInteractionListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ActivityFeedRecyclerViewAdapter adapter;
    /**
     * Number of the most recently requested page. loadFeed sets it before sending, and the
     * response handler compares against it.
     */
    int page = 1;
    /**
     * Sent unchanged as the "day" query parameter; 0 unless the day factory set it.
     */
    int day = 0;
    /**
     * Sent as the "type" query parameter on every request, including the team, angler and boat
     * feeds.
     */
    String type = "all";
    private Team team;
    private Angler angler;
    private Boat boat;

    public ActivityFeedFragment() {

    }

    public static ActivityFeedFragment newInstance(Tournament tournament, String type){
        ActivityFeedFragment fragment = new ActivityFeedFragment();
        fragment.type = type;
        fragment.tournament = tournament;
        return fragment;
    }

    public static ActivityFeedFragment newInstance(Tournament tournament, int day){
        ActivityFeedFragment fragment = new ActivityFeedFragment();
        fragment.day = day;
        fragment.tournament = tournament;
        return fragment;
    }

    /**
     * The team, angler and boat factories each set only one of these three fields, and loadFeed
     * checks them in that order.
     */
    public static ActivityFeedFragment newInstance(Tournament tournament, Team team){
        ActivityFeedFragment fragment = new ActivityFeedFragment();
        fragment.tournament = tournament;
        fragment.team = team;
        return fragment;
    }

    public static ActivityFeedFragment newInstance(Tournament tournament, Angler angler){
        ActivityFeedFragment fragment = new ActivityFeedFragment();
        fragment.tournament = tournament;
        fragment.angler = angler;
        return fragment;
    }

    public static ActivityFeedFragment newInstance(Tournament tournament, Boat boat){
        ActivityFeedFragment fragment = new ActivityFeedFragment();
        fragment.tournament = tournament;
        fragment.boat = boat;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the filters saved by onSaveInstanceState are read back under the same
        // keys. On first creation, the values set by newInstance are kept.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type");
            day = savedInstanceState.getInt("day");
            team = savedInstanceState.getParcelable("team");
            angler = savedInstanceState.getParcelable("angler");
            boat = savedInstanceState.getParcelable("boat");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
        outState.putInt("day", day);
        outState.putParcelable("team", team);
        outState.putParcelable("angler", angler);
        outState.putParcelable("boat", boat);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        page = 1;
        loadFeed(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View fragmentView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        setupSwipeRefreshLayout(fragmentView);
        swipeRefreshLayout.setEnabled(true);
        setupProgressBar(fragmentView);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getActivity());

        emptyTextView = (TextView)fragmentView.findViewById(R.id.empty_message);
        emptyTextView.setText("No activity to display.");
        // The empty message stays visible until setupRecyclerView receives a page with items.
        emptyTextView.setVisibility(View.VISIBLE);
        // When the view is rebuilt after the adapter exists, the new list takes that adapter and its
        // rows instead of a new load.
        if(adapter == null){
            loadFeed(1);
        }else{
            recyclerView.setAdapter(adapter);
            emptyTextView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
        return fragmentView;
    }



    @Override
    public void onPlayVideoUrl(String url) {
        playVideo(url);
    }

    @Override
    public boolean shouldShowAvatar() {
        return false;
    }

    @Override
    public void onScoreInteraction(Score score) {
        // Only the unfiltered feed opens a profile from a score. Boat comes before angler, and
        // angler before team, so a score carrying both a boat and an angler opens the boat.
        if(boat == null && team == null && angler == null){
            if(score.boat != null){
                showBoat(score.boat);
            }else if(score.angler != null){
                showAngler(score.angler);
            }else if(score.team != null){
                showTeam(score.team);
            }
        }
    }

    @Override
    public void onScoreAssetInteraction(ScoreAsset asset) {
        // The viewer gets a single-entry list holding the asset's full-size URL.
        List<String> photoUrls = new ArrayList<>();
        photoUrls.add(asset.originalUrl);
        new ImageViewer.Builder(getActivity(), photoUrls )
                .setStartPosition(recyclerView.getVerticalScrollbarPosition())
                .show();
    }

    /**
     * Trip taps are ignored in this feed.
     */
    @Override
    public void onTripInteraction(Trip trip) {

    }

    @Override
    public void onMessageAssetInteraction(MessageAsset asset) {
        List<String> photoUrls = new ArrayList<>();
        photoUrls.add(asset.originalUrl);
        new ImageViewer.Builder(getActivity(), photoUrls )
                .setStartPosition(recyclerView.getVerticalScrollbarPosition())
                .show();
    }

    private void playVideo(String url){
        // MediaActivity receives the video address under the extra key "url".
        Intent myIntent = new Intent(getActivity(), MediaActivity.class);
        myIntent.putExtra("url", url);
        startActivity(myIntent);
    }


    private void setupRecyclerView(ArrayList<FeedItem> feedItems){
        // The first successful response creates the adapter with that page's items. Later
        // responses go to the adapter according to the page field.
        if(adapter == null){
            adapter = new ActivityFeedRecyclerViewAdapter(feedItems, this, tournament, getActivity());
            recyclerView.setAdapter(adapter);
        }else{
            if(page == 1){
                // The first page replaces the rows from before, an empty one too.
                adapter.refreshData(feedItems);
            }else if (page > 1){
                adapter.appendItems(feedItems);
            }

        }

        // The empty message appears only when page 1 comes back empty. An empty later page leaves
        // the existing rows and visibility as they were.
        if (page == 1 && (feedItems.size() == 0)) {
            emptyTextView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }

    }

    private void loadFeed(int page){
        // The page is stored before the request goes out; an answer to an earlier request is
        // dropped, so setupRecyclerView reads the page that the response answers.
        this.page = page;
        // The full-screen progress bar is used only for a page-1 load that is not a
        // pull-to-refresh. Pull-to-refresh has its own spinner, and later pages keep the list
        // visible.
        if(!swipeRefreshLayout.isRefreshing() && page == 1){
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        String param_name = null;
        String param_value = null;

        // At most one id parameter is sent, with team taking precedence over angler and angler
        // over boat. With none set, the feed is not narrowed by id.
        if(team != null){
            param_value = team.getTeamID();
            param_name = "team_id";
        }else if(angler != null){
            param_name = "angler_id";
            param_value = angler.getAnglerID();
        }else if(boat != null){
            param_name = "boat_id";
            param_value = boat.boatID;
        }

        // For example, tournament id 7 gives v2BaseUrl + "tournaments/7/feed.json".
        ANRequest.GetRequestBuilder builder = new ANRequest.GetRequestBuilder(v2BaseUrl + "tournaments/" + tournament.getTournamentId() + "/feed.json");
        builder.addHeaders("Authorization", authHeader);

        if(param_name != null && param_value != null){
            builder.addQueryParameter(param_name, param_value);
        }
        builder.addQueryParameter("type", type);
        builder.addQueryParameter("day", Integer.toString(day));
        // Pages hold 25 items. After page 2 has been requested, loadMore asks for page=3.
        builder.addQueryParameter("page", Integer.toString(page));
        builder.addQueryParameter("per_page", "25");
        builder.setPriority(Priority.HIGH);
        ANRequest request = builder.build();
        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Activity Feed", response.toString());
                // The left side is the argument captured for this request; the right side is the
                // latest request. For example, loadMore sends page 3 and then a refresh sends page
                // 1. A late reply for page 3 finds the field at 1, returns here, and leaves the
                // progress indicators alone.
                if (page != ActivityFeedFragment.this.page) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // The items must be under "data". If that key is missing or not an array, the
                    // exception is only printed: the spinners are already hidden and the list is
                    // not changed.
                    ArrayList<FeedItem> items = FeedItem.createFeedItems(response.getJSONArray("data"));
                    setupRecyclerView(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(ANError anError) {
                // The page field keeps the number of the failed request, so the next loadMore asks
                // for the page after it.
                showErrorDialog(anError);
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void loadMore() {
        // Asks for the page after the last one requested, whether or not that request succeeded.
        loadFeed(page + 1);
    }
}
