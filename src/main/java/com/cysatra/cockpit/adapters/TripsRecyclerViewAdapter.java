/*
 * Shows a list whose first row is a "Create a new trip" chevron and whose other rows are trips, so
 * row n (n ≥ 1) shows mTrips.get(n - 1). getItemViewType, getItemCount and onBindViewHolder all
 * rely on this offset of one. Taps go to an OnTripInteractionListener. A trip row passes its own
 * trip. The chevron passes null when creation is allowed and otherwise calls
 * onActiveTripAlreadyError. The adapter reads the list reference it was given, and addTrips swaps
 * that reference and redraws.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Trip;
import com.cysatra.cockpit.viewholders.ChevronViewHolder;
import com.cysatra.cockpit.viewholders.TripViewHolder;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display an {@link com.cysatra.cockpit.models.Trip}.
 */
public class TripsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list passed to the constructor or to addTrips is used as is; rows are read from it on
     * every bind.
     */
    private List<Trip> mTrips;
    private final  OnTripInteractionListener mListener;
    /**
     * View type codes. getItemViewType returns CHEVRON only for position 0 and TRIP for every
     * other position.
     */
    private final int CHEVRON = 0;
    private final int TRIP = 1;
    private Context context;


    public TripsRecyclerViewAdapter(List<Trip> trips, OnTripInteractionListener listener, Context ctx) {
        mTrips = trips;
        mListener = listener;
        context = ctx;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than CHEVRON gets a TripViewHolder, so TRIP needs no case of its
        // own.
        switch (viewType){
            case CHEVRON:
                view = inflater.inflate(R.layout.chevron_view_holder, parent, false);
                holder = new ChevronViewHolder(view, context);
                break;
            default:
                view = inflater.inflate(R.layout.participant_layout, parent, false);
                holder = new TripViewHolder(view, context);
                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(holder.getItemViewType() == CHEVRON){
            ChevronViewHolder cvh = (ChevronViewHolder) holder;
            cvh.setupTitle("Create a new trip", position);
            cvh.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the tap does nothing, for either row kind.
                    if (null != mListener) {
                        // A new trip may only be created when every existing trip is completed or approved
                        boolean canCreateTrip = true;
                        // Any trip whose status is neither "completed" nor "approved" blocks
                        // creation; with no trips at all canCreateTrip stays true.
                        for(Trip t : mTrips){
                            if(t.status.equals("completed") || t.status.equals("approved")){
                                canCreateTrip = true;
                            }else{
                                canCreateTrip = false;
                                break;
                            }
                        }
                        if(canCreateTrip){
                            mListener.onTripInteraction(null);
                        }else{
                            mListener.onActiveTripAlreadyError();
                        }

                    }
                }
            });
        }else{
            TripViewHolder tvh = (TripViewHolder)holder;
            // Minus one skips the chevron at position 0: position 1 reads mTrips.get(0), and
            // position 3 reads mTrips.get(2).
            final Trip trip =  mTrips.get(position - 1);
            tvh.setupTrip(trip, position);
            tvh.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onTripInteraction(trip);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the chevron. An empty trip list still gives a count of 1, so only the
        // chevron shows.
        return mTrips.size() + 1;
    }


    public void addTrips(List<Trip> trips){
        // The reference is swapped without clearing the old list, which the caller may still hold
        // or pass in again.
        mTrips = trips;
        notifyDataSetChanged();

    }

    /**
     * Holds a row view and its R.id.title text view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView;
        public Trip mTrip;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = (TextView) view.findViewById(R.id.title);

        }

    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return CHEVRON;
        }
        return TRIP;
    }


    /**
     * onTripInteraction(null) is the request to create a trip; a non-null argument is the trip row
     * that was tapped.
     */
    public interface OnTripInteractionListener {
        void onTripInteraction(Trip trip);
        void onActiveTripAlreadyError();
    }

  }
