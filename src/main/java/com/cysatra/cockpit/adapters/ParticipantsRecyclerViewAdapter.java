package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Participant;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.viewholders.BaseViewHolder;

import java.util.ArrayList;

/**
 * Lists participants; each row is a boat, an angler or a team and a tap reports that one.
 */
public class ParticipantsRecyclerViewAdapter extends RecyclerView.Adapter<ParticipantsRecyclerViewAdapter.ViewHolder> {

    private ArrayList<Participant> mParticipants;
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
        int start = mParticipants.size();
        mParticipants.addAll(participants);
        notifyItemRangeInserted(start, participants.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participant_layout, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setupParticipant(mParticipants.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mParticipants.size();
    }

    public class ViewHolder extends BaseViewHolder {
        public final TextView nameView;
        public final TextView subtitleView;
        public final TextView customView;

        public ViewHolder(View view, Context context) {
            super(view, context);
            nameView = (TextView) view.findViewById(R.id.name);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            customView = (TextView) view.findViewById(R.id.custom_label);

            nameView.setTextColor(MyConstants.textColor);
            subtitleView.setTextColor(MyConstants.textColor);
            customView.setTextColor(MyConstants.primaryColor);
        }

        void setupParticipant(Participant participant, int position) {
            customView.setVisibility(View.GONE);

            // Boat first, then angler, then team.
            if (participant.boat != null) {
                final Boat boat = participant.boat;
                nameView.setText(boat.getName());
                subtitleView.setText(boat.getSubtitle());
                // As on the leaderboard, boats show their remaining trip hours when trips are capped.
                if (tournament.hasTrips && tournament.maxTripHours > 0.0) {
                    customView.setText(String.format("%s hours left", boat.hoursLeft));
                    customView.setVisibility(View.VISIBLE);
                }
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onBoatInteraction(boat);
                    }
                });
            } else if (participant.angler != null) {
                final Angler angler = participant.angler;
                nameView.setText(angler.getName());
                subtitleView.setText(angler.subtitle());
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onAnglerInteraction(angler);
                    }
                });
            } else if (participant.team != null) {
                final Team team = participant.team;
                nameView.setText(team.getName());
                subtitleView.setText(team.getSubtitle());
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onTeamInteraction(team);
                    }
                });
            }

            backgroundColor(position);
        }
    }

    public interface OnParticipantInteractionListener {
        void onBoatInteraction(Boat boat);

        void onAnglerInteraction(Angler angler);

        void onTeamInteraction(Team team);
    }
}
