/*
 * Feeds the photo gallery grid: each cell reuses a recycled view when one is given and loads the
 * photo's image URL into a SimpleDraweeView.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Photo;

import java.util.List;

/**
 * Grid cells for the photo gallery: the thumbnail, or the original when there is none.
 */
public class PhotoAdapter extends BaseAdapter {

    private List<Photo> photos;
    private Context context;

    public PhotoAdapter(List<Photo> photos, Context context) {
        this.photos = photos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it does not follow a photo if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the grid has no recycled cell to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.photo_cell, parent, false);
        }

        Photo photo = photos.get(position);
        String url = photo.thumbnailUrl != null ? photo.thumbnailUrl : photo.originalUrl;

        // Looked up on each call, since a reused cell may have shown a different photo.
        SimpleDraweeView imageView = convertView.findViewById(R.id.photo);
        imageView.setImageURI(Uri.parse(url));

        return convertView;
    }
}
