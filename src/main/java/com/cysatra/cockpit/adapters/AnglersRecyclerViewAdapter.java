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
import com.cysatra.cockpit.viewholders.BaseViewHolder;
import com.cysatra.cockpit.viewholders.ChevronViewHolder;

import java.util.ArrayList;

/**
 * Lists anglers. When managing, row 0 is an "Add an Angler" row that reports a null angler.
 */
public class AnglersRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Angler> mAnglers;
    private final OnAnglerInteractionListener mListener;
    private Context context;
    private Boolean isManaging;
    private final int CHEVRON = 0;
    private final int ANGLER = 1;

    public AnglersRecyclerViewAdapter(ArrayList<Angler> anglers, OnAnglerInteractionListener listener, Context context, Boolean isManaging) {
        mAnglers = anglers;
        mListener = listener;
        this.context = context;
        this.isManaging = isManaging;
    }

    public void addAnglers(ArrayList<Angler> anglers) {
        mAnglers = anglers;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == CHEVRON) {
            View view = inflater.inflate(R.layout.chevron_view_holder, parent, false);
            return new ChevronViewHolder(view, context);
        }
        View view = inflater.inflate(R.layout.participant_layout, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == CHEVRON) {
            ChevronViewHolder cvh = (ChevronViewHolder) holder;
            cvh.setupTitle("Add an Angler", position);
            cvh.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onAnglerInteraction(null);
                    }
                }
            });
        } else {
            ViewHolder vh = (ViewHolder) holder;
            final Angler angler = mAnglers.get(isManaging ? position - 1 : position);
            vh.setupAngler(angler, position);
            vh.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onAnglerInteraction(angler);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return isManaging ? mAnglers.size() + 1 : mAnglers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isManaging && position == 0) {
            return CHEVRON;
        }
        return ANGLER;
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
        }

        void setupAngler(Angler angler, int position) {
            nameView.setText(angler.getName());
            subtitleView.setText(angler.subtitle());
            customView.setVisibility(View.GONE);
            backgroundColor(position);
        }
    }

    public interface OnAnglerInteractionListener {
        void onAnglerInteraction(Angler angler);
    }
}
