/*
 * Binds each Video to an inner ViewHolder built on BaseViewHolder, showing its thumbnail and
 * title. Each bind also sets the background by position and attaches a click listener. A tap
 * reports the bound video to the listener if one was given.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Video;
import com.cysatra.cockpit.viewholders.BaseViewHolder;

import java.util.List;

/**
 * One row per video: thumbnail and title; a tap reports the video.
 */
public class VideosRecyclerViewAdapter extends RecyclerView.Adapter<VideosRecyclerViewAdapter.ViewHolder> {

    private List<Video> mVideos;
    /**
     * May be null; the click handler checks it before calling.
     */
    private final OnVideoInteractionListener mListener;
    private Context context;

    public VideosRecyclerViewAdapter(List<Video> videos, OnVideoInteractionListener listener, Context context) {
        mVideos = videos;
        mListener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_view_holder, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Video video = mVideos.get(position);

        holder.titleView.setText(video.title);
        // Cleared when there is no thumbnail so a recycled row shows no old image.
        holder.thumbnailView.setImageURI(video.thumbnail != null ? Uri.parse(video.thumbnail) : null);
        // BaseViewHolder's background setting, given the row's position.
        holder.backgroundColor(position);

        // Replaced on every bind and holds this row's video, so a recycled holder reports the
        // video it now shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onVideoInteraction(video);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    public class ViewHolder extends BaseViewHolder {
        public final SimpleDraweeView thumbnailView;
        public final TextView titleView;

        /**
         * The title colour is set once per holder, since it does not depend on the video.
         */
        public ViewHolder(View view, Context context) {
            super(view, context);
            thumbnailView = (SimpleDraweeView) view.findViewById(R.id.thumbnail);
            titleView = (TextView) view.findViewById(R.id.title_view);
            titleView.setTextColor(MyConstants.textColor);
        }
    }

    public interface OnVideoInteractionListener {
        void onVideoInteraction(Video video);
    }
}
