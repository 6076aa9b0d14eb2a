/*
 * Draws each account action title as a striped row with a chevron. The same titles list is given
 * both to ArrayAdapter and to this class, so the count that ArrayAdapter reports and the text read
 * here come from one list object.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;

import java.util.ArrayList;

/**
 * One row per account action title; the fragment handles clicks by the title text.
 */
public class UserDashboardAdapter extends ArrayAdapter<String> {

    private ArrayList<String> titles;
    private Context context;

    public UserDashboardAdapter(Context context, ArrayList<String> titles) {
        // ArrayAdapter gets the same list, so getCount and getItem follow titles.
        super(context, R.layout.dashboard_row, titles);
        this.titles = titles;
        this.context = context;
    }

    /**
     * Replaces ArrayAdapter's row drawing and reuses the recycled row when one is given.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dashboard_row, parent, false);
        }

        TextView titleView = convertView.findViewById(R.id.title_view);
        titleView.setText(titles.get(position));
        titleView.setTextColor(MyConstants.textColor);

        TextView chevronView = convertView.findViewById(R.id.chevron);
        chevronView.setTextColor(MyConstants.primaryColor);

        // Even positions are white and odd ones use this extra-light colour.
        int extraLight = ContextCompat.getColor(context, R.color.colorPrimaryExtraLight);
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(extraLight);
        }

        return convertView;
    }
}
