/*
 * Turns a flat list of payouts into display rows: one overall-money row at position 0, then a
 * Division header before each run of payouts that share a division, then the payouts. The rows
 * list holds everything after position 0, so every lookup uses position - 1. The view type decides
 * which PayoutViewHolder setup method runs, and only overall and payout rows get click handlers
 * that report to the listener. addPayouts rebuilds the rows and redraws the whole list.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Division;
import com.cysatra.cockpit.models.Payout;
import com.cysatra.cockpit.viewholders.PayoutViewHolder;

import java.util.ArrayList;

/**
 * Row 0 is the overall money row; then each division gets a header row followed by its payouts,
 * in the order the payouts come.
 */
public class PayoutRecyclerViewAdapter extends RecyclerView.Adapter<PayoutViewHolder> {

    /**
     * May be null; each click handler checks it before calling.
     */
    private final OnPayoutInteractionListener mListener;
    private Context context;
    // Division and Payout objects in display order, after the overall row.
    private ArrayList<Object> rows = new ArrayList<>();
    /**
     * View type codes returned by getItemViewType; all three inflate the same layout, and the
     * setup method called in onBindViewHolder makes the difference.
     */
    private final int OVERALL = 0;
    private final int DIVISION = 1;
    private final int PAYOUT = 2;

    public PayoutRecyclerViewAdapter(ArrayList<Payout> payouts, OnPayoutInteractionListener listener, Context context) {
        mListener = listener;
        this.context = context;
        setupRows(payouts);
    }

    /**
     * Replaces the earlier rows rather than appending to them, since setupRows starts a new list.
     */
    public void addPayouts(ArrayList<Payout> payouts) {
        setupRows(payouts);
        notifyDataSetChanged();
    }

    /**
     * A division header is added whenever the division differs from the previous payout's.
     */
    private void setupRows(ArrayList<Payout> payouts) {
        rows = new ArrayList<>();
        Division current = null;
        for (Payout payout : payouts) {
            // Headers are compared by serverID with the previous header only, so a division whose
            // payouts are not adjacent gets a header per run: divisions A, A, B, A give rows A,
            // p1, p2, B, p3, A, p4. A payout with no division gets no header and sits under
            // whatever header came before it.
            if (payout.division != null && (current == null || !payout.division.serverID.equals(current.serverID))) {
                current = payout.division;
                rows.add(current);
            }
            rows.add(payout);
        }
    }

    @NonNull
    @Override
    public PayoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payout_view_holder, parent, false);
        return new PayoutViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull PayoutViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == OVERALL) {
            holder.setupOverall(position);
            // Set on every bind, so a recycled holder's old listener is replaced.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onOverallMoneyInteraction();
                    }
                }
            });
        } else if (type == DIVISION) {
            // position - 1 skips the overall row, which is not stored in rows.
            holder.setupDivision((Division) rows.get(position - 1), position);
        } else {
            // Final so the click listener below reports this row's payout.
            final Payout payout = (Payout) rows.get(position - 1);
            holder.setupPayout(payout, position);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onPayoutInteraction(payout);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than rows for the overall row, so an empty payout list still shows that row.
        return rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return OVERALL;
        }
        // Division rows get their own view type, since setupDivision hides the prize view.
        return rows.get(position - 1) instanceof Division ? DIVISION : PAYOUT;
    }

    public interface OnPayoutInteractionListener {
        void onPayoutInteraction(Payout payout);

        void onOverallMoneyInteraction();
    }
}
