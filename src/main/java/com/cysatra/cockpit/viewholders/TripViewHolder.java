/*
 * Binds a trip to a compact list row: the title shows trip number and status, and the subtitle
 * shows the start time alone or a start–end range. The timestamps are parsed from a
 * yyyy-MM-dd'T'HH:mm:ss form and reformatted, with the end shortened to just a time when it falls
 * on the same calendar day as the start. The custom label is hidden on every bind, and the
 * background is left to the inherited backgroundColor.
 */
package com.cysatra.cockpit.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Trip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TripViewHolder extends BaseViewHolder {
    public final View mView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView customView;

    public TripViewHolder(View view, Context context) {
        super(view, context);

        mView = view;
        this.context = context;

        titleView = (TextView) view.findViewById(R.id.name);
        subtitleView = (TextView) view.findViewById(R.id.subtitle);
        customView = (TextView) view.findViewById(R.id.custom_label);

        titleView.setTextColor(MyConstants.textColor);
        subtitleView.setTextColor(MyConstants.textColor);
    }

    public void setupTrip(Trip trip, int position) {

        titleView.setText(String.format("Trip # %s - %s", trip.getTripNumber(), trip.getStatus()));

        // These formatters use the default locale and time zone, so both parsing and the same-day
        // check follow the device settings.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd hh:mm a");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

        String subtitle = "";
        Date startDate = null;

        try {
            // A start date that fails to parse leaves the subtitle empty, and no end is shown.
            startDate = df.parse(trip.startDate);
            subtitle = displayFormat.format(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The end part is added only when an end date exists and the start parsed.
        if (trip.endDate != null && startDate != null) {
            Date endDate = null;
            try {
                // An end date that fails to parse leaves the start alone in the subtitle.
                endDate = df.parse(trip.endDate);

                // Day-of-year and year are compared, so only the same calendar day counts as the
                // same day.
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                int day1 = cal.get(Calendar.DAY_OF_YEAR);
                int year1 = cal.get(Calendar.YEAR);

                cal.setTime(endDate);
                int day2 = cal.get(Calendar.DAY_OF_YEAR);
                int year2 = cal.get(Calendar.YEAR);

                // On the same day only the end time is appended, so the subtitle reads the start's
                // full date and time followed by, for example, ' - 05:30 PM'. On different days
                // the end repeats the full MMM dd hh:mm a form.
                if (day1 == day2 && year1 == year2) {
                    subtitle = String.format("%s - %s", subtitle, timeFormat.format(endDate));
                } else {
                    subtitle = String.format("%s - %s", subtitle, displayFormat.format(endDate));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        subtitleView.setText(subtitle);

        // Hidden on every bind, so a recycled row never keeps the label visible.
        customView.setVisibility(View.GONE);

        backgroundColor(position);
    }
}
