package com.cysatra.cockpit.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;

/**
 * A single title row with a chevron, used for "create" rows at the top of lists.
 */
public class ChevronViewHolder extends BaseViewHolder {
    public final TextView titleView;

    public ChevronViewHolder(View view, Context context) {
        super(view, context);

        titleView = (TextView) view.findViewById(R.id.title);
        // The color is read once here, unlike BoatCircleView, which reads it on every draw.
        titleView.setTextColor(MyConstants.primaryColor);
    }

    /**
     * Sets the stripe along with the text, so a recycled row is repainted for its new position.
     */
    public void setupTitle(String title, int position) {
        titleView.setText(title);
        backgroundColor(position);
    }
}
