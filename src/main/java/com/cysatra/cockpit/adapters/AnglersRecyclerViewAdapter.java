/*
 * Shows anglers through the shared create-row list. Each row binds the angler's name and subtitle
 * and hides the extra label. A tap on a row and a tap on the create row both go to the one
 * listener callback, which tells them apart by a null angler. Whether the create row appears is
 * the isManaging flag given at construction.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.View;

import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.viewholders.TripViewHolder;

import java.util.ArrayList;

/**
 * Lists anglers. When managing, row 0 is an "Add an Angler" row that reports a null angler.
 */
public class AnglersRecyclerViewAdapter extends CreateRowRecyclerViewAdapter<Angler> {

    private final OnAnglerInteractionListener mListener;
    private Boolean isManaging;

    public AnglersRecyclerViewAdapter(ArrayList<Angler> anglers, OnAnglerInteractionListener listener, Context context, Boolean isManaging) {
        super(anglers, context);
        mListener = listener;
        this.isManaging = isManaging;
    }

    /**
     * Swaps in the new list and redraws every row; the create row, when shown, stays at position
     * 0.
     */
    public void addAnglers(ArrayList<Angler> anglers) {
        setItems(anglers);
    }

    @Override
    boolean showsCreateRow() {
        return isManaging;
    }

    @Override
    String createTitle() {
        return "Add an Angler";
    }

    @Override
    void onCreateRow() {
        mListener.onAnglerInteraction(null);
    }

    @Override
    void setupRow(TripViewHolder holder, Angler angler) {
        holder.titleView.setText(angler.getName());
        holder.subtitleView.setText(angler.subtitle());
        holder.customView.setVisibility(View.GONE);
    }

    @Override
    void onItem(Angler angler) {
        mListener.onAnglerInteraction(angler);
    }

    public interface OnAnglerInteractionListener {
        void onAnglerInteraction(Angler angler);
    }
}
