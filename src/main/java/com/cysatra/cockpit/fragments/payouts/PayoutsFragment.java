/*
 * Lists a tournament's payouts and opens one when it is tapped. onAttach requires the host
 * activity to implement OnFragmentInteractionListener. onCreate restores the tournament and
 * previous title and, for tournaments without public payouts, sets the action bar title and
 * colors. onCreateView builds the list and starts loadPayouts, which fetches the payouts and hands
 * them to setupRecyclerView; refreshData repeats that request. Taps arrive from the adapter in
 * onPayoutInteraction and onOverallMoneyInteraction and go to the optional
 * OnPayoutInteractionListener. Without a listener, a payout tap opens a PayoutFragment over this
 * one on the activity's back stack.
 */
package com.cysatra.cockpit.fragments.payouts;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.adapters.PayoutRecyclerViewAdapter;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Payout;
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment listing a tournament's payouts.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link BaseFragment.OnFragmentInteractionListener} interface.
 */
public class PayoutsFragment extends BaseFragment implements PayoutRecyclerViewAdapter.OnPayoutInteractionListener {

    /**
     * Lets a containing screen take over payout taps; both adapter callbacks are passed on to it
     * unchanged.
     */
    public interface OnPayoutInteractionListener {
        void onPayoutInteraction(Payout payout);
        void onOverallMoneyInteraction();
    }

    private RecyclerView recyclerView;
    private PayoutRecyclerViewAdapter adapter;
    /**
     * When null, overall money taps are ignored, and payout taps use the fragment transaction in
     * onPayoutInteraction.
     */
    private OnPayoutInteractionListener listener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PayoutsFragment() {}

    /**
     * The listener is kept only in a field and is not saved with the instance state; after
     * recreation it is the fragment holding this page, and without one taps fall back to the
     * built-in navigation.
     */
    public static PayoutsFragment newInstance(Tournament tournament, OnPayoutInteractionListener listener, String prevTitle) {
        PayoutsFragment fragment = new PayoutsFragment();
        fragment.tournament = tournament;
        fragment.listener = listener;
        fragment.prevTitle = prevTitle;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tournament and previous title are restored from saved state; the listener is not
        // saved, and is the holding fragment, if any.
        if (savedInstanceState != null) {
            tournament = savedInstanceState.getParcelable("tournament");
            prevTitle = savedInstanceState.getString("prevTitle");
            // With no parent fragment this yields null. A parent fragment that does not implement
            // the interface makes the cast throw a ClassCastException.
            listener = (OnPayoutInteractionListener) getParentFragment();
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // tournament must be set here, from newInstance or from saved state. Tournaments with
        // public payouts skip this block and leave the action bar as it was.
        if (actionBar != null && !tournament.publicPayouts) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Calcutta's & Prizes");
            actionBar.setBackgroundDrawable(new ColorDrawable(MyConstants.primaryColor));
            getActivity().getWindow().setNavigationBarColor(MyConstants.primaryColor);
            getActivity().getWindow().setStatusBarColor(MyConstants.primaryColor);
            // mFragmentListener is already set here because onAttach runs before onCreate.
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                mFragmentListener.showDrawerToggle(false);
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The tournament is saved as a Parcelable, and the payout fragments save their payout with
        // putSerializable.
        outState.putParcelable("tournament", tournament);
        outState.putString("prevTitle", prevTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment_anglers layout is reused, so it must contain the progressBar and
        // recycler_view ids looked up below.
        View view = inflater.inflate(R.layout.fragment_anglers, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        setupSwipeRefreshLayout(view);

        loadPayouts();

        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching throws when the activity lacks the interface, so mFragmentListener is set from
        // attach until onDetach.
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
        // Dropped on detach; the next onAttach sets it again.
        mFragmentListener = null;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        loadPayouts();
    }

    void setupRecyclerView(ArrayList<Payout> payouts) {
        // The first load builds the adapter with this fragment as its tap listener; refreshes pass
        // the new payouts to addPayouts.
        if (adapter == null) {
            adapter = new PayoutRecyclerViewAdapter(
                    payouts, this, getActivity());
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.addPayouts(payouts);
        }
    }

    void loadPayouts() {
        String tournamentId = tournament.getTournamentId();
        // Example: tournament id 12 gives baseUrl + "tournaments/12/payouts.json".
        String url = baseUrl + "tournaments/" + tournamentId + "/payouts.json";
        AndroidNetworking.get(url)
                .addHeaders("Authorization", authHeader)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Log.d("Get tournament", json.toString());
                        try {
                            // A missing or non-array data value throws JSONException and leaves
                            // the list unchanged.
                            ArrayList<Payout> payouts = Payout.arrayFromObjects(json.getJSONArray("data"));
                            setupRecyclerView(payouts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after both parsed and unparsed responses, so the indicators are
                        // cleared either way.
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP failures only clear the indicators.
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onPayoutInteraction(Payout payout) {
        if (listener != null) {
            listener.onPayoutInteraction(payout);
        }
        else {
            // The fallback uses the activity's fragment manager. This list is hidden rather than
            // removed, so it keeps its state and reappears when the back stack entry named payout
            // is popped.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // currentTitle is passed as prevTitle so PayoutFragment can put it back on the action
            // bar in onDetach.
            PayoutFragment fragment = PayoutFragment.newInstance(payout, tournament, currentTitle());
            transaction.hide(this);
            transaction.add(R.id.fragmentContent, fragment).addToBackStack("payout")
                    .commit();
        }
    }

    @Override
    public void onOverallMoneyInteraction() {
        // Without a listener this tap has no effect.
        if (listener != null) {
            listener.onOverallMoneyInteraction();
        }
    }
}
