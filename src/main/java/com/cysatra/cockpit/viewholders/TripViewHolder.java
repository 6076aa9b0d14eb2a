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

/**
 * Trip row showing trip number, status and the start–end time span.
 */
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

        // Uses the getters rather than the public fields that TripActivityViewHolder reads.
        titleView.setText(String.format("Trip # %s - %s", trip.getTripNumber(), trip.getStatus()));

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd hh:mm a");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

        String subtitle = "";
        Date startDate = null;

        try {
            // A failed parse leaves startDate null, and the format call below then receives null.
            startDate = df.parse(trip.startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        subtitle = displayFormat.format(startDate);

        if (trip.endDate != null) {
            Date endDate = null;
            try {
                endDate = df.parse(trip.endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only day-of-year is compared, ignoring the year, so trips from Dec 31 to Dec 31 of
            // the next year count as the same day.
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            int day1 = cal.get(Calendar.DAY_OF_YEAR);

            cal.setTime(endDate);
            int day2 = cal.get(Calendar.DAY_OF_YEAR);

            // On the same day only the end time is appended, e.g. "Mar 04 07:00 AM - 03:30 PM";
            // otherwise the full end date and time.
            if (day1 == day2) {
                subtitle = String.format("%s - %s", subtitle, timeFormat.format(endDate));
            } else {
                subtitle = String.format("%s - %s", subtitle, displayFormat.format(endDate));
            }
        }

        subtitleView.setText(subtitle);

        // The custom label is always hidden for plain trip rows.
        customView.setVisibility(View.GONE);

        backgroundColor(position);
    }
}
