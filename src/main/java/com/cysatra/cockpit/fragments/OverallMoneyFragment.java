/*
 * Fetches per-boat winnings for the tournament and lists the boats in the order the server sends,
 * each with its rank, subtitle and US-dollar amount. The response is split into two parallel
 * lists, boats and formatted winnings, that share indexes and are passed together to the adapter.
 * Opening the screen colors the action bar, status bar and navigation bar and turns the drawer
 * toggle off. Detaching turns the toggle back on only when the back stack is empty. Each reload,
 * on opening or on refreshData, replaces the adapter, and a tap opens the boat through showBoat.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.viewholders.PayoutViewHolder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overall money list: boats ranked by their winnings across all payouts. A tap opens the boat
 * profile.
 */
public class OverallMoneyFragment extends BaseFragment {

    private RecyclerView recyclerView;

    public OverallMoneyFragment() {
    }

    /**
     * The caller passes the title to restore when this screen goes away.
     */
    public static OverallMoneyFragment newInstance(Tournament tournament, String prevTitle) {
        OverallMoneyFragment fragment = new OverallMoneyFragment();
        fragment.tournament = tournament;
        fragment.prevTitle = prevTitle;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Overall Money Winners");
            actionBar.setBackgroundDrawable(new ColorDrawable(MyConstants.primaryColor));
            // The window colors are set inside the action-bar check, so they change only when the
            // activity has an action bar.
            getActivity().getWindow().setNavigationBarColor(MyConstants.primaryColor);
            getActivity().getWindow().setStatusBarColor(MyConstants.primaryColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        setupSwipeRefreshLayout(view);
        setupProgressBar(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyTextView = (TextView) view.findViewById(R.id.empty_message);
        emptyTextView.setText("No winnings yet");

        loadOverallMoney();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toggle stays off for as long as this screen is showing.
        mFragmentListener.showDrawerToggle(false);
    }

    @Override
    public void onDetach() {
        // BaseFragment.onDetach restores prevTitle.
        super.onDetach();
        // Only an empty back stack turns the drawer toggle back on; while entries remain, it stays
        // off.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mFragmentListener.showDrawerToggle(true);
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        loadOverallMoney();
    }

    private void loadOverallMoney() {
        // Hidden before each load, so a refresh that finds winnings does not keep an earlier empty
        // message.
        emptyTextView.setVisibility(View.GONE);
        AndroidNetworking.get(baseUrl + "tournaments/" + tournament.getTournamentId() + "/overall_money.json")
                .addHeaders("Authorization", authHeader)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get Overall Money", response.toString());
                        try {
                            // Each row is {"boat": {...}, "winnings": 12500.0}, in ranking order.
                            JSONArray data = response.getJSONArray("data");
                            // The two lists are filled in the same loop step, so index i in
                            // winnings always belongs to boats.get(i).
                            ArrayList<Boat> boats = new ArrayList<>();
                            ArrayList<String> winnings = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject row = data.getJSONObject(i);
                                boats.add(Boat.createBoat(row.getJSONObject("boat")));
                                // The amount is formatted as US currency here, once per load:
                                // 12500.0 becomes "$12,500.00".
                                winnings.add(NumberFormat.getCurrencyInstance(Locale.US).format(row.getDouble("winnings")));
                            }
                            // A new adapter replaces any rows from a previous load.
                            recyclerView.setAdapter(new OverallMoneyAdapter(boats, winnings, getActivity()));
                            if (boats.size() == 0) {
                                emptyTextView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block, so the progress indicator is hidden even when
                        // parsing fails.
                        hideProgress();
                    }

                    @Override
                    public void onError(ANError error) {
                        hideProgress();
                        showErrorDialog(error);
                    }
                });
    }

    /**
     * Takes the two parallel lists from loadOverallMoney; the row count comes from boats, so
     * winnings must be at least as long.
     */
    class OverallMoneyAdapter extends RecyclerView.Adapter<PayoutViewHolder> {
        private ArrayList<Boat> boats;
        private ArrayList<String> winnings;
        private Context context;

        OverallMoneyAdapter(ArrayList<Boat> boats, ArrayList<String> winnings, Context context) {
            this.boats = boats;
            this.winnings = winnings;
            this.context = context;
        }

        @NonNull
        @Override
        public PayoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payout_view_holder, parent, false);
            return new PayoutViewHolder(view, context);
        }

        @Override
        public void onBindViewHolder(@NonNull PayoutViewHolder holder, int position) {
            final Boat boat = boats.get(position);
            // e.g. "1. Reel Deal"
            holder.titleView.setText(String.format("%s. %s", position + 1, boat.getName()));
            holder.subtitleView.setText(boat.subtitle);
            // Uses the same position as the boat, which relies on the two lists being filled
            // together.
            holder.prizeView.setText(winnings.get(position));
            holder.backgroundColor(position);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the boat profile goes through showBoat.
                    showBoat(boat);
                }
            });
        }

        @Override
        public int getItemCount() {
            return boats.size();
        }
    }
}
