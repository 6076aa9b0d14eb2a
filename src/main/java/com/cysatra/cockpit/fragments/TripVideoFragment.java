/*
 * Shows one page of a trip's video pager: a thumbnail drawn over the row's background color.
 * newInstance stores the URL, the color and the listener, and onCreateView reads them. A tap on
 * the thumbnail hands the thumbnail URL back to the listener.
 */
package com.cysatra.cockpit.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysatra.cockpit.R;

/**
 * One page of a trip row's video pager: the thumbnail on the row's background. A tap reports the
 * thumbnail URL to the listener.
 */
public class TripVideoFragment extends BaseFragment {

    private String thumbUrl;
    private int backgroundColor;
    /**
     * The click handler calls this without checking for null, so newInstance needs a non-null
     * listener.
     */
    private OnSelectionListener listener;

    public TripVideoFragment() {
    }

    public static TripVideoFragment newInstance(String thumbUrl, int backgroundColor, OnSelectionListener listener) {
        TripVideoFragment fragment = new TripVideoFragment();
        fragment.thumbUrl = thumbUrl;
        fragment.backgroundColor = backgroundColor;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_video, container, false);
        view.setBackgroundColor(backgroundColor);

        SimpleDraweeView thumbnailView = (SimpleDraweeView) view.findViewById(R.id.thumbnail);
        thumbnailView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // With a null URL no image is requested and the view stays empty, but it can still be
        // tapped.
        if (thumbUrl != null) {
            thumbnailView.setImageURI(Uri.parse(thumbUrl));
        }
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value passed on is the thumbnail URL itself, and it is null when the page
                // has no thumbnail.
                listener.onVideoUrlSelected(thumbUrl);
            }
        });

        return view;
    }

    public interface OnSelectionListener {
        void onVideoUrlSelected(String url);
    }
}
