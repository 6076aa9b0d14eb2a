/*
 * Binds each Event in the given list to an inner ViewHolder built on BaseViewHolder. The holder
 * sets its text colours from MyConstants once, when it is created. setupEvent then fills in the
 * text on every bind and calls BaseViewHolder's backgroundColor with the row position. When
 * SimpleSectionedRecyclerViewAdapter wraps this adapter, it passes the event's own index with the
 * header rows left out, so that index is the position these methods receive.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Event;
import com.cysatra.cockpit.viewholders.BaseViewHolder;

import java.util.List;

/**
 * One row per schedule event: title, subtitle, category and time span. Date headers are added by
 * the SimpleSectionedRecyclerViewAdapter that wraps it.
 */
public class ScheduleRecyclerViewAdapter extends RecyclerView.Adapter<ScheduleRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private List<Event> events;

    public ScheduleRecyclerViewAdapter(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_view_holder, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position is the index into events; under the sectioned wrapper it already excludes
        // header rows.
        holder.setupEvent(events.get(position), position);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public class ViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView categoryView;
        public final TextView timeView;

        /**
         * Colours do not depend on the event, so they are set once per holder rather than on each
         * bind.
         */
        public ViewHolder(View view, Context context) {
            super(view, context);
            titleView = (TextView) view.findViewById(R.id.title_view);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            categoryView = (TextView) view.findViewById(R.id.category_view);
            timeView = (TextView) view.findViewById(R.id.time_view);

            titleView.setTextColor(MyConstants.textColor);
            subtitleView.setTextColor(MyConstants.textColor);
            categoryView.setTextColor(MyConstants.primaryColor);
            timeView.setTextColor(MyConstants.primaryColor);
        }

        void setupEvent(Event event, int position) {
            titleView.setText(event.title);
            subtitleView.setText(event.subtitle);

            // Visibility is set in both branches because a reused holder may still be hidden or
            // showing from an earlier event.
            if (event.category != null) {
                categoryView.setText(event.category);
                categoryView.setVisibility(View.VISIBLE);
            } else {
                categoryView.setVisibility(View.GONE);
            }

            // Times come as the server sends them; the end time is added only when present.
            String time = "";
            // A start of "9:00" and an end of "10:00" give "9:00 - 10:00", a start alone gives
            // "9:00", and an end with no start leaves the time empty.
            if (event.startTime != null) {
                time = event.startTime;
                if (event.endTime != null) {
                    time = String.format("%s - %s", event.startTime, event.endTime);
                }
            }
            timeView.setText(time);

            // Uses the row position, so the background follows the event's index and not its place
            // among the headers.
            backgroundColor(position);
        }
    }
}
