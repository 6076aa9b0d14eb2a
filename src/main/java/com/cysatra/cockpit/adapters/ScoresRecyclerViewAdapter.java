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
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.viewholders.BaseViewHolder;
import com.cysatra.cockpit.viewholders.ChevronViewHolder;

import java.util.ArrayList;

/**
 * Lists scores. When the listener allows creating scores, row 0 is a create row titled
 * createScoresTitle().
 */
public class ScoresRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Score> mScores;
    private final OnScoreInteractionListener mListener;
    private Context context;
    private final int CHEVRON = 0;
    private final int SCORE = 1;

    public ScoresRecyclerViewAdapter(ArrayList<Score> scores, OnScoreInteractionListener listener, Context context) {
        mScores = scores;
        mListener = listener;
        this.context = context;
    }

    public void addScores(ArrayList<Score> scores) {
        mScores = scores;
        notifyDataSetChanged();
    }

    private int offset() {
        return mListener.allowCreatingScores() ? 1 : 0;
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
            cvh.setupTitle(mListener.createScoresTitle(), position);
            cvh.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onCreateScoreInteraction();
                }
            });
        } else {
            ViewHolder vh = (ViewHolder) holder;
            final Score score = mScores.get(position - offset());
            vh.setupScore(score, position);
            vh.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onScoreInteraction(score);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mScores.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mListener.allowCreatingScores()) {
            return CHEVRON;
        }
        return SCORE;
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

        void setupScore(Score score, int position) {
            // Angler first, then boat, then team, as the score is credited.
            String name = "";
            if (score.angler != null) {
                name = score.angler.getName();
            } else if (score.boat != null) {
                name = score.boat.getName();
            } else if (score.team != null) {
                name = score.team.getName();
            }
            nameView.setText(name);
            subtitleView.setText(score.message);
            customView.setText(score.formattedOfficialTime());
            customView.setVisibility(View.VISIBLE);
            backgroundColor(position);
        }
    }

    public interface OnScoreInteractionListener {
        void onScoreInteraction(Score score);

        boolean allowCreatingScores();

        void onCreateScoreInteraction();

        String createScoresTitle();
    }
}
