/*
 * Supplies the Score-specific parts to CreateRowRecyclerViewAdapter: whether a create row is
 * shown, its title, what a tap on it does, how a score row is filled, and what a tap on a score
 * does. Each of these passes straight to the listener. The listener is called without null checks,
 * so it must be supplied.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.View;

import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.viewholders.TripViewHolder;

import java.util.ArrayList;

/**
 * Lists scores. When the listener allows creating scores, row 0 is a create row titled
 * createScoresTitle().
 */
public class ScoresRecyclerViewAdapter extends CreateRowRecyclerViewAdapter<Score> {

    private final OnScoreInteractionListener mListener;

    public ScoresRecyclerViewAdapter(ArrayList<Score> scores, OnScoreInteractionListener listener, Context context) {
        super(scores, context);
        mListener = listener;
    }

    /**
     * Passes the list to the base class's setItems.
     */
    public void addScores(ArrayList<Score> scores) {
        setItems(scores);
    }

    @Override
    boolean showsCreateRow() {
        return mListener.allowCreatingScores();
    }

    @Override
    String createTitle() {
        return mListener.createScoresTitle();
    }

    @Override
    void onCreateRow() {
        mListener.onCreateScoreInteraction();
    }

    @Override
    void setupRow(TripViewHolder holder, Score score) {
        // Angler first, then boat, then team, as the score is credited.
        String name = "";
        // A score with both an angler and a boat shows the angler's name; a score with none of the
        // three shows an empty title.
        if (score.angler != null) {
            name = score.angler.getName();
        } else if (score.boat != null) {
            name = score.boat.getName();
        } else if (score.team != null) {
            name = score.team.getName();
        }
        holder.titleView.setText(name);
        holder.subtitleView.setText(score.message);
        // Set visible on every bind, since the holder type's custom view may have been hidden by
        // another use.
        holder.customView.setText(score.formattedOfficialTime());
        holder.customView.setTextColor(MyConstants.primaryColor);
        holder.customView.setVisibility(View.VISIBLE);
    }

    @Override
    void onItem(Score score) {
        mListener.onScoreInteraction(score);
    }

    public interface OnScoreInteractionListener {
        void onScoreInteraction(Score score);

        boolean allowCreatingScores();

        void onCreateScoreInteraction();

        String createScoresTitle();
    }
}
