/*
 * Shows a list of anglers in a ListView backed by SelectAnglersAdapter, taken either from a given
 * trip or from a supplied list. newInstance picks the source. onCreateView hides the progress bar,
 * turns off pull-to-refresh and builds the adapter only when there are anglers. reloadData and
 * updateTrip later swap new data in. Whenever a trip is set, the adapter's check boxes are
 * switched off, so mTrip and mAdapter are the state these paths share.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.adapters.SelectAnglersAdapter;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Trip;

import java.util.ArrayList;

public class TripAnglersFragment extends Fragment{
    ArrayList<Angler> mAnglers;
    public SelectAnglersAdapter mAdapter;
    public ListView listView;


    public TripAnglersFragment() {

    }

    /**
     * A non-null trip wins: its anglers list is used and anglerList is ignored. With a null trip
     * the fragment shows anglerList, and setupListView leaves the adapter's check box setting
     * untouched.
     */
    public static TripAnglersFragment newInstance(Trip trip, ArrayList<Angler> anglerList) {
        TripAnglersFragment fragment = new TripAnglersFragment();
        if(trip != null){
            fragment.mTrip = trip;
            fragment.mAnglers = trip.anglers;

        } else{
            fragment.mAnglers = anglerList;
        }
        return fragment;
    }

    /**
     * Before the adapter exists this builds it through setupListView. Afterwards it points the
     * existing adapter at the new list and hides check boxes, whether or not a trip is set.
     */
    public void reloadData(ArrayList<Angler> anglers) {
        mAnglers = anglers;
        if(mAdapter == null){
            setupListView();
        } else{
            mAdapter.mAnglers = anglers;
            mAdapter.showCheckBoxes = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (ListView) v.findViewById(android.R.id.list);
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.progressBar);
        progress.setVisibility(View.GONE);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        refresh.setEnabled(false);

        // With an empty list no adapter is created here; a later reloadData call creates it.
        if(mAnglers.size() > 0){
            setupListView();
        }

        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Needs listView from onCreateView. A new adapter replaces any earlier one, and a set trip
     * then turns selection off.
     */
    private void setupListView(){
        mAdapter = new SelectAnglersAdapter(mAnglers, getActivity());
        listView.setAdapter(mAdapter);
        listView.setVisibility(View.VISIBLE);
        if(mTrip != null) {
            disableSelection();
        }
    }

    Trip mTrip;

    /**
     * Refills the adapter's existing list from the trip's anglers rather than handing it a new
     * list, then hides check boxes. mAdapter must already exist.
     */
    public void updateTrip(Trip trip){
        mTrip = trip;
        mAnglers = mTrip.anglers;
        mAdapter.mAnglers.clear();
        mAdapter.mAnglers.addAll(mAnglers);
        disableSelection();
    }

    /**
     * notifyDataSetChanged makes the visible rows redraw without check boxes.
     */
    public void disableSelection(){
        mAdapter.showCheckBoxes = false;
        mAdapter.notifyDataSetChanged();
    }
}
