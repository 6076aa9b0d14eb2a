/*
 * Binds a mixed list of participants to one row layout. Each participant shows the first of its
 * boat, angler or team that is set, and a tap calls the matching listener method with that object.
 * Boat rows can also show an hours-left label, controlled by the tournament passed at
 * construction. The list is either replaced wholesale by addParticipants or grown one page at a
 * time by addPaginatedParticipants, which adds into the list currently held.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Participant;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.viewholders.TripViewHolder;

import java.util.ArrayList;

/**
 * Lists participants; each row is a boat, an angler or a team and a tap reports that one.
 */
public class ParticipantsRecyclerViewAdapter extends RecyclerView.Adapter<TripViewHolder> {

    private ArrayList<Participant> mParticipants;
    /**
     * Read on every boat bind to decide whether the hours label shows.
     */
    private Tournament tournament;
    private final OnParticipantInteractionListener mListener;
    private Context context;

    public ParticipantsRecyclerViewAdapter(ArrayList<Participant> participants, Tournament tournament, OnParticipantInteractionListener listener, Context context) {
        mParticipants = participants;
        this.tournament = tournament;
        mListener = listener;
        this.context = context;
    }

    /**
     * Replaces the rows (first page).
     */
    public void addParticipants(ArrayList<Participant> participants) {
        mParticipants = participants;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page.
     */
    public void addPaginatedParticipants(ArrayList<Participant> participants) {
        // Adds into the list held now, which is the one the caller passed earlier, and announces
        // only the new range. For example, 20 rows plus a page of 10 notifies 10 inserts starting
        // at 20; an empty page notifies nothing new.
        int start = mParticipants.size();
        mParticipants.addAll(participants);
        notifyItemRangeInserted(start, participants.size());
    }

    @NonNull
    @Override
    public TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participant_layout, parent, false);
        return new TripViewHolder(view, context);
    }

    @Override
    public int getItemCount() {
        return mParticipants.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TripViewHolder holder, int position) {
        Participant participant = mParticipants.get(position);
        // Hidden first because holders are recycled; only a boat row under capped trips turns the
        // label back on, so no other row keeps a stale label.
        holder.customView.setVisibility(View.GONE);

        // Boat first, then angler, then team.
        if (participant.boat != null) {
            // Captured as final so the click listener reports the boat bound at this moment.
            final Boat boat = participant.boat;
            holder.titleView.setText(boat.getName());
            holder.subtitleView.setText(boat.getSubtitle());
            // As on the leaderboard, boats show their remaining trip hours when trips are capped.
            if (tournament.hasTrips && tournament.maxTripHours > 0.0) {
                holder.customView.setText(String.format("%s hours left", boat.hoursLeft));
                holder.customView.setTextColor(MyConstants.primaryColor);
                holder.customView.setVisibility(View.VISIBLE);
            }
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onBoatInteraction(boat);
                }
            });
        } else if (participant.angler != null) {
            final Angler angler = participant.angler;
            holder.titleView.setText(angler.getName());
            holder.subtitleView.setText(angler.subtitle());
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAnglerInteraction(angler);
                }
            });
        } else if (participant.team != null) {
            final Team team = participant.team;
            holder.titleView.setText(team.getName());
            holder.subtitleView.setText(team.getSubtitle());
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onTeamInteraction(team);
                }
            });
        }

        // Applied to every row after the branches, keyed on the position.
        holder.backgroundColor(position);
    }

    public interface OnParticipantInteractionListener {
        void onBoatInteraction(Boat boat);

        void onAnglerInteraction(Angler angler);

        void onTeamInteraction(Team team);
    }
}
