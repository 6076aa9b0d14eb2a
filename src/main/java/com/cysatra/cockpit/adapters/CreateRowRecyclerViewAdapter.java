/*
 * Base adapter for lists that can start with a create row. Subclasses supply the items' binding,
 * the create row's title and both click handlers, while this class maps adapter positions onto the
 * item list. When showsCreateRow() is true, every item position shifts by one. getItemCount,
 * getItemViewType and onBindViewHolder all go through offset() so they agree on where item 0 sits.
 * The view type picks the layout in onCreateViewHolder and the cast in onBindViewHolder, so the
 * two must stay in step.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.viewholders.ChevronViewHolder;
import com.cysatra.cockpit.viewholders.TripViewHolder;

import java.util.ArrayList;

/**
 * Rows of participant_layout, under a create row (a chevron row at the top) when showsCreateRow().
 */
public abstract class CreateRowRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<T> mItems;
    private Context context;
    /**
     * View types; CHEVRON is returned only for position 0 and only while the create row is shown.
     */
    private final int CHEVRON = 0;
    private final int ITEM = 1;

    CreateRowRecyclerViewAdapter(ArrayList<T> items, Context context) {
        mItems = items;
        this.context = context;
    }

    abstract boolean showsCreateRow();

    abstract String createTitle();

    abstract void onCreateRow();

    abstract void setupRow(TripViewHolder holder, T item);

    abstract void onItem(T item);

    void setItems(ArrayList<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Number of rows ahead of the items: 1 with the create row, otherwise 0. It is re-read on
     * every call, so a change in showsCreateRow() needs a full refresh to keep counts and bindings
     * consistent.
     */
    private int offset() {
        return showsCreateRow() ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == CHEVRON) {
            return new ChevronViewHolder(inflater.inflate(R.layout.chevron_view_holder, parent, false), context);
        }
        return new TripViewHolder(inflater.inflate(R.layout.participant_layout, parent, false), context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == CHEVRON) {
            ChevronViewHolder cvh = (ChevronViewHolder) holder;
            cvh.setupTitle(createTitle(), position);
            // Listeners are set on every bind because a holder may be recycled from another
            // position.
            cvh.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCreateRow();
                }
            });
        } else {
            TripViewHolder vh = (TripViewHolder) holder;
            // The item index is the adapter position minus the offset; with the create row shown,
            // position 3 binds mItems.get(2).
            final T item = mItems.get(position - offset());
            setupRow(vh, item);
            vh.backgroundColor(position);
            vh.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItem(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 4 items plus the create row gives 5 rows, and an empty list while managing
        // still shows the create row alone.
        return mItems.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showsCreateRow()) {
            return CHEVRON;
        }
        return ITEM;
    }
}
