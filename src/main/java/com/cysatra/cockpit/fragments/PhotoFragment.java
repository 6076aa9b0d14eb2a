package com.cysatra.cockpit.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Photo;
import com.cysatra.cockpit.models.ScoreAsset;

/**
 * Shows one gallery photo or score photo full screen. The caller sets photo or asset before adding
 * it with a back stack entry; a tap, like Back, closes it.
 */
public class PhotoFragment extends BaseFragment {

    public Photo photo;
    public ScoreAsset asset;

    public PhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);

        SimpleDraweeView photoView = (SimpleDraweeView) view.findViewById(R.id.photo);
        // FIT_CENTER shows the whole image, scaled to fit without cropping or stretching.
        photoView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // Photo wins when both are set. With neither set, this line throws, so one of the two must
        // be assigned before the view is created.
        String url = photo != null ? photo.originalUrl : asset.originalUrl;
        photoView.setImageURI(Uri.parse(url));

        // The listener also keeps taps from reaching a screen left visible underneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment was added with its own back stack entry, so popping that entry
                // removes it.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }
}
