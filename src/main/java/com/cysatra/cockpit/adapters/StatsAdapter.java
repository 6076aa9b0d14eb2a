/*
 * Shows each statistic's name and value in a list row, striped by position. It reuses recycled
 * rows when it is given them. updateStats swaps in a new list and asks the list view to redraw.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Stat;

import java.util.ArrayList;

/**
 * One row per statistic: its label and value.
 */
public class StatsAdapter extends BaseAdapter {

    private ArrayList<Stat> stats;
    private Context context;

    public StatsAdapter(ArrayList<Stat> stats, Context context) {
        this.stats = stats;
        this.context = context;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws all rows.
     */
    public void updateStats(ArrayList<Stat> stats) {
        this.stats = stats;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stats.size();
    }

    @Override
    public Object getItem(int position) {
        return stats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.stat_row, parent, false);
        }

        Stat stat = stats.get(position);

        TextView nameView = convertView.findViewById(R.id.name_view);
        TextView valueView = convertView.findViewById(R.id.value_view);
        nameView.setText(stat.name);
        valueView.setText(stat.value);
        nameView.setTextColor(MyConstants.textColor);
        valueView.setTextColor(MyConstants.primaryColor);

        // Even positions are white and odd ones extra light, so position 0 is white.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryExtraLight));
        }

        return convertView;
    }
}
