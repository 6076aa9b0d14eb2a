package com.cysatra.cockpit.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.R;

/**
 * Common row holder: keeps the row view and context and paints the striped background.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public View mView;
    public Context context;

    public BaseViewHolder(View view, Context context) {
        super(view);
        mView = view;
        this.context = context;
    }

    /**
     * Even positions are white and odd positions the light primary color.
     */
    public void backgroundColor(int position) {
        // Each bind must call this, or a recycled row keeps the color of its last position.
        // Positions 0, 2, 4 are white; 1, 3, 5 are light.
        if (position % 2 == 0) {
            mView.setBackgroundColor(Color.WHITE);
        } else {
            mView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryExtraLight));
        }
    }
}
