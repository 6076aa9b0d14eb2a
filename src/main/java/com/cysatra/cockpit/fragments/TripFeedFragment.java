/*
 * Shows a trip's feed items in a RecyclerView and opens the media they point at. newInstance
 * stores the item list, onCreateView builds a TripFeedRecyclerViewAdapter with it and disables
 * pull-to-refresh, and reloadData later pushes a new list to that adapter. The adapter calls back
 * through OnImageViewInteractionListener. Videos open MediaActivity with their address under the
 * "url" extra, and photos are shown by adding a PhotoFragment over the fragmentContent container.
 */
package com.cysatra.cockpit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.activities.MediaActivity;
import com.cysatra.cockpit.adapters.TripFeedRecyclerViewAdapter;
import com.cysatra.cockpit.models.FeedItem;
import com.cysatra.cockpit.models.ScoreAsset;
import com.cysatra.cockpit.models.Trip;

import java.util.ArrayList;
import java.util.List;

public class TripFeedFragment extends BaseFragment implements TripFeedRecyclerViewAdapter.OnImageViewInteractionListener {

    List<FeedItem> feedItemList;
    RecyclerView recyclerView;

    public TripFeedFragment() {
    }


    /**
     * Null becomes an empty list, so the adapter built in onCreateView always receives a list.
     */
    public static TripFeedFragment newInstance(List<FeedItem> feedItems) {
        TripFeedFragment fragment = new TripFeedFragment();
        if(feedItems == null){
            fragment.feedItemList = new ArrayList<>();
        } else {
            fragment.feedItemList = feedItems;
        }
        return fragment;
    }


    /**
     * Depends on onCreateView having created adapter. It also hides the progress indicator that
     * setupProgressBar prepared.
     */
    public void reloadData(List<FeedItem> data) {
        hideProgress();
        feedItemList = data;
        adapter.refreshData(data);
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    TripFeedRecyclerViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        setupSwipeRefreshLayout(view);
        // Pull-to-refresh is turned off, so new data only arrives through reloadData.
        swipeRefreshLayout.setEnabled(false);
        setupProgressBar(view);

        // Set the adapter
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new TripFeedRecyclerViewAdapter(feedItemList, this, getActivity());
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void showScoreAsset(ScoreAsset scoreAsset) {
        // Video assets play from originalUrl in MediaActivity; any other asset opens in a
        // PhotoFragment.
        if(scoreAsset.isVideo){
            playVideo(scoreAsset.originalUrl);
        } else {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            PhotoFragment photoFragment = new PhotoFragment();
            photoFragment.asset = scoreAsset;
            // add keeps this fragment underneath the photo, and the "photo" back stack entry lets
            // Back remove the photo and return to the feed.
            fragmentTransaction.add(R.id.fragmentContent, photoFragment).addToBackStack("photo").commit();
        }
    }

    @Override
    public void showTripStartVideo(Trip trip) {
        playVideo(trip.startVideo);
    }

    @Override
    public void showTripEndVideo(Trip trip) {
        playVideo(trip.endVideo);
    }

    /**
     * The address goes in the "url" extra, the same key VideosFragment uses when starting
     * MediaActivity.
     */
    void playVideo(String videoURL){
        Intent intent = new Intent(getActivity(), MediaActivity.class);
        intent.putExtra("url", videoURL);
        startActivity(intent);
    }
}
