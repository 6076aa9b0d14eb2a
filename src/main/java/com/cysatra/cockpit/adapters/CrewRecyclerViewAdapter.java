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
import com.cysatra.cockpit.models.Captain;
import com.cysatra.cockpit.models.CrewMember;
import com.cysatra.cockpit.viewholders.BaseViewHolder;
import com.cysatra.cockpit.viewholders.ChevronViewHolder;

import java.util.ArrayList;

/**
 * Lists a boat's crew (captains, then mates). When managing, row 0 is an "Add a Crew Member" row
 * that reports a null member.
 */
public class CrewRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CrewMember> mCrew;
    private final OnCrewMemberInteractionListener mListener;
    private Context context;
    private Boolean isManaging;
    private final int CHEVRON = 0;
    private final int CREW = 1;

    public CrewRecyclerViewAdapter(ArrayList<CrewMember> crew, OnCrewMemberInteractionListener listener, Context context, Boolean isManaging) {
        mCrew = crew;
        mListener = listener;
        this.context = context;
        this.isManaging = isManaging;
    }

    public void addCrew(ArrayList<CrewMember> crew) {
        mCrew = crew;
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
            cvh.setupTitle("Add a Crew Member", position);
            cvh.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onCrewMemberInteraction(null);
                    }
                }
            });
        } else {
            ViewHolder vh = (ViewHolder) holder;
            final CrewMember crewMember = mCrew.get(isManaging ? position - 1 : position);
            vh.setupCrewMember(crewMember, position);
            vh.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onCrewMemberInteraction(crewMember);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return isManaging ? mCrew.size() + 1 : mCrew.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isManaging && position == 0) {
            return CHEVRON;
        }
        return CREW;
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

        void setupCrewMember(CrewMember crewMember, int position) {
            nameView.setText(crewMember.name);
            subtitleView.setText(crewMember instanceof Captain ? "Captain" : "Mate");
            customView.setVisibility(View.GONE);
            backgroundColor(position);
        }
    }

    public interface OnCrewMemberInteractionListener {
        void onCrewMemberInteraction(CrewMember crewMember);
    }
}
