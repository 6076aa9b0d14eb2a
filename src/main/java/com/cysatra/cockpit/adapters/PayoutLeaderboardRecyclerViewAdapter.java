/*
 * Renders each payout leaderboard as one row whose day tabs and standings are built by hand on
 * every bind. Day changes round-trip through the listener. A tab tap reports the leaderboard and a
 * zero-based day index. The caller then hands a leaderboard with the same serverID to
 * updateLeaderboard, which swaps it in and rebinds just that row. addLeaderboards instead replaces
 * the whole list.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.PayoutLeaderboard;
import com.cysatra.cockpit.models.Standing;
import com.cysatra.cockpit.viewholders.BaseViewHolder;

import java.util.ArrayList;

/**
 * One row per payout leaderboard: its name, day tabs and the standings of the selected day.
 * Picking a day tab asks the listener to load that day; the result comes back through
 * updateLeaderboard.
 */
public class PayoutLeaderboardRecyclerViewAdapter extends RecyclerView.Adapter<PayoutLeaderboardRecyclerViewAdapter.ViewHolder> {

    private ArrayList<PayoutLeaderboard> mLeaderboards;
    private final OnPayoutLeaderboardInteractionListener mListener;
    private Context context;

    public PayoutLeaderboardRecyclerViewAdapter(ArrayList<PayoutLeaderboard> leaderboards, OnPayoutLeaderboardInteractionListener listener, Context context) {
        mLeaderboards = leaderboards;
        mListener = listener;
        this.context = context;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void addLeaderboards(ArrayList<PayoutLeaderboard> leaderboards) {
        mLeaderboards = leaderboards;
        notifyDataSetChanged();
    }

    /**
     * Replaces the row whose leaderboard has the same serverID.
     */
    public void updateLeaderboard(PayoutLeaderboard leaderboard) {
        // Linear scan by serverID. Only the first match is replaced, and an unknown ID leaves the
        // list unchanged with no notify.
        for (int i = 0; i < mLeaderboards.size(); i++) {
            if (mLeaderboards.get(i).serverID.equals(leaderboard.serverID)) {
                mLeaderboards.set(i, leaderboard);
                // Rebinding this one row rebuilds its tabs and standings from the new object.
                notifyItemChanged(i);
                return;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payout_leaderboard_view_holder, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setupLeaderboard(mLeaderboards.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mLeaderboards.size();
    }

    public class ViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final TabLayout dayTabs;
        public final LinearLayout standingsContainer;
        public final TextView emptyView;

        public ViewHolder(View view, Context context) {
            super(view, context);
            titleView = (TextView) view.findViewById(R.id.title_view);
            dayTabs = (TabLayout) view.findViewById(R.id.day_tabs);
            standingsContainer = (LinearLayout) view.findViewById(R.id.standings_container);
            emptyView = (TextView) view.findViewById(R.id.empty_view);

            titleView.setTextColor(MyConstants.primaryColor);
            dayTabs.setSelectedTabIndicatorColor(MyConstants.primaryColor);
        }

        void setupLeaderboard(final PayoutLeaderboard leaderboard, int position) {
            titleView.setText(leaderboard.name);

            // The tabs are rebuilt without a listener so that selecting the saved day does not
            // fire a new request.
            dayTabs.clearOnTabSelectedListeners();
            dayTabs.removeAllTabs();
            // Tab labels are one-based while the index is zero-based: with 3 days and
            // selectedDayIndex 1, the tabs read Day 1 to Day 3 and Day 2 is selected.
            for (int i = 0; i < leaderboard.days; i++) {
                dayTabs.addTab(dayTabs.newTab().setText(String.format("Day %s", i + 1)), i == leaderboard.selectedDayIndex);
            }
            // With one day or fewer there is nothing to pick, so the tabs are hidden.
            dayTabs.setVisibility(leaderboard.days > 1 ? View.VISIBLE : View.GONE);
            dayTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Reports the zero-based tab position; the row's standings stay as they are
                    // until updateLeaderboard brings new data.
                    mListener.onPayoutLeaderboardDayChanged(leaderboard, tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                // Tapping the day already shown requests nothing.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Cleared first because a recycled holder still holds the previous leaderboard's rows.
            standingsContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(mView.getContext());
            for (int i = 0; i < leaderboard.standings.size(); i++) {
                Standing standing = leaderboard.standings.get(i);
                View row = inflater.inflate(R.layout.payout_standing_row, standingsContainer, false);

                // A team name takes precedence over an angler's, and an angler's over a boat's; a
                // standing with none shows a blank name.
                String name = "";
                if (standing.team != null) {
                    name = standing.team.name;
                } else if (standing.angler != null) {
                    name = standing.angler.name;
                } else if (standing.boat != null) {
                    name = standing.boat.name;
                }

                TextView placeView = (TextView) row.findViewById(R.id.place);
                TextView nameView = (TextView) row.findViewById(R.id.name);
                TextView pointsView = (TextView) row.findViewById(R.id.points);
                // The place is the list position plus one, not a value from the standing, so the
                // order of standings sets the ranks; the first entry shows 1.
                placeView.setText(String.format("%s", i + 1));
                nameView.setText(name);
                pointsView.setText(standing.points);
                placeView.setTextColor(MyConstants.textColor);
                nameView.setTextColor(MyConstants.textColor);
                pointsView.setTextColor(MyConstants.primaryColor);

                standingsContainer.addView(row);
            }
            // With no standings, the empty message shows in place of rows.
            emptyView.setVisibility(leaderboard.standings.size() == 0 ? View.VISIBLE : View.GONE);

            backgroundColor(position);
        }
    }

    /**
     * dayIndex is zero-based, matching the tab position.
     */
    public interface OnPayoutLeaderboardInteractionListener {
        void onPayoutLeaderboardDayChanged(PayoutLeaderboard leaderboard, int dayIndex);
    }
}
