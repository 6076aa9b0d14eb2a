package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornetec.SearchTournamentsQuery;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.viewholders.TournamentViewHolder;

import java.util.List;

// RecyclerView.Adapter and RecyclerView.ViewHolder are generic types. They expect subclasses
// TournamentsRecyclerViewAdapter must implement its abstract methods and pass "tournaments" info into it
public class TournamentsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so changes to the caller's list show only after a notify call.
     */
    private final List<SearchTournamentsQuery.Tournament> tournaments;
    private OnTournamentInteractionListener mListener;
    private Context context;

    public TournamentsRecyclerViewAdapter(List<SearchTournamentsQuery.Tournament> items, OnTournamentInteractionListener listener, Context context) {
        tournaments = items;
        mListener = listener;
        this.context = context;
    }
    //these three abstract methods must be implemented:
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // build this view holder and return it
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tournament_view_holder, parent, false);
        // Each holder gets the adapter's context rather than the parent's.
        return new TournamentViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever builds TournamentViewHolder.
        final TournamentViewHolder holder = (TournamentViewHolder) viewHolder;
        final SearchTournamentsQuery.Tournament tournament = tournaments.get(position);
        holder.setupTournament(tournament, position);
        // attaches a listener onto the tournament view...
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, clicks do nothing.
                if (null != mListener) {
                    mListener.onTournamentInteraction(tournament);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tournaments.size();
    }

    //  allows communication to the Activity
    public interface OnTournamentInteractionListener {
        void onTournamentInteraction(SearchTournamentsQuery.Tournament tournament);
    }

}
