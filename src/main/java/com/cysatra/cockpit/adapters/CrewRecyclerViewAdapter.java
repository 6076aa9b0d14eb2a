/*
 * Shows a crew list through the shared create-row adapter. Each row shows the member's name and a
 * role label. A tap on a row and a tap on the create row both go to the same listener callback,
 * with null standing for the create row. The create row is shown only while isManaging is true.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.View;

import com.cysatra.cockpit.models.Captain;
import com.cysatra.cockpit.models.CrewMember;
import com.cysatra.cockpit.viewholders.TripViewHolder;

import java.util.ArrayList;

/**
 * Lists a boat's crew (captains, then mates). When managing, row 0 is an "Add a Crew Member" row
 * that reports a null member.
 */
public class CrewRecyclerViewAdapter extends CreateRowRecyclerViewAdapter<CrewMember> {

    private final OnCrewMemberInteractionListener mListener;
    private Boolean isManaging;

    public CrewRecyclerViewAdapter(ArrayList<CrewMember> crew, OnCrewMemberInteractionListener listener, Context context, Boolean isManaging) {
        super(crew, context);
        mListener = listener;
        this.isManaging = isManaging;
    }

    /**
     * Replaces the whole list and redraws all rows.
     */
    public void addCrew(ArrayList<CrewMember> crew) {
        setItems(crew);
    }

    @Override
    boolean showsCreateRow() {
        return isManaging;
    }

    @Override
    String createTitle() {
        return "Add a Crew Member";
    }

    @Override
    void onCreateRow() {
        mListener.onCrewMemberInteraction(null);
    }

    @Override
    void setupRow(TripViewHolder holder, CrewMember crewMember) {
        holder.titleView.setText(crewMember.name);
        // The role comes from the runtime type: a Captain instance is labelled Captain, and any
        // other member is labelled Mate.
        holder.subtitleView.setText(crewMember instanceof Captain ? "Captain" : "Mate");
        holder.customView.setVisibility(View.GONE);
    }

    @Override
    void onItem(CrewMember crewMember) {
        mListener.onCrewMemberInteraction(crewMember);
    }

    public interface OnCrewMemberInteractionListener {
        void onCrewMemberInteraction(CrewMember crewMember);
    }
}
