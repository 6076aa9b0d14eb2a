/*
 * Shows a list of boats, one per row with name and subtitle and the extra label hidden. A tapped
 * boat is reported to the listener. addBoats replaces the list wholesale and redraws all rows.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.viewholders.TripViewHolder;

import java.util.ArrayList;

/**
 * Lists the boats entered in a payout's division; a tap reports the boat.
 */
public class PayoutEntriesRecyclerViewAdapter extends RecyclerView.Adapter<TripViewHolder> {

    private ArrayList<Boat> mBoats;
    private final OnEntryInteractionListener mListener;
    private Context context;

    public PayoutEntriesRecyclerViewAdapter(ArrayList<Boat> boats, OnEntryInteractionListener listener, Context context) {
        mBoats = boats;
        mListener = listener;
        this.context = context;
    }

    /**
     * Keeps the passed list itself, so later changes to it appear only after another notify.
     */
    public void addBoats(ArrayList<Boat> boats) {
        mBoats = boats;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participant_layout, parent, false);
        return new TripViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull TripViewHolder holder, int position) {
        // Captured per bind so a tap reports the boat bound to this position.
        final Boat boat = mBoats.get(position);
        holder.titleView.setText(boat.getName());
        holder.subtitleView.setText(boat.getSubtitle());
        // Hidden on every bind so a recycled holder carries no label over.
        holder.customView.setVisibility(View.GONE);
        holder.backgroundColor(position);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is tolerated: taps then do nothing.
                if (null != mListener) {
                    mListener.onBoatInteraction(boat);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBoats.size();
    }

    public interface OnEntryInteractionListener {
        void onBoatInteraction(Boat boat);
    }
}
