/*
 * Lists anglers and lets the user tick them. Each tick writes straight to that Angler's
 * isSelected, so the caller reads the selection back from the same Angler objects in the public
 * mAnglers list. showCheckBoxes is read each time a row is drawn. Rows alternate white and an
 * extra-light primary colour.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Angler;

import java.util.ArrayList;

/**
 * Lists a trip's anglers; while showCheckBoxes is true each row has a checkbox that sets
 * Angler.isSelected.
 */
public class SelectAnglersAdapter extends BaseAdapter {

    public ArrayList<Angler> mAnglers;
    /**
     * Changing this does not redraw rows by itself; it takes effect as rows are next drawn.
     */
    public boolean showCheckBoxes = true;
    private Context context;

    public SelectAnglersAdapter(ArrayList<Angler> anglers, Context context) {
        mAnglers = anglers;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mAnglers.size();
    }

    @Override
    public Object getItem(int position) {
        return mAnglers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_angler_row, parent, false);
        }

        // Final so the checkbox listener below writes to this row's angler.
        final Angler angler = mAnglers.get(position);

        TextView nameView = convertView.findViewById(R.id.name);
        nameView.setText(angler.getName());
        nameView.setTextColor(MyConstants.textColor);

        CheckBox checkBox = convertView.findViewById(R.id.checkbox);
        // The old listener is removed first so setting the recycled box does not touch another
        // angler.
        checkBox.setOnCheckedChangeListener(null);
        // Restores the box from the model, because a recycled row's box still shows the previous
        // angler's state.
        checkBox.setChecked(angler.isSelected);
        checkBox.setVisibility(showCheckBoxes ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                angler.isSelected = isChecked;
            }
        });

        // Even positions are white and odd ones extra light, starting with white at position 0.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryExtraLight));
        }

        return convertView;
    }
}
