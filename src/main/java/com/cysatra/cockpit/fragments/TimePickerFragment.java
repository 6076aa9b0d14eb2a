package com.cysatra.cockpit.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick a time of day, and passes the result to OnTimeSelectedListener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * Must be set before the dialog is shown, because onTimeSet calls it without a null check.
     */
    public OnTimeSelectedListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default time in the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // The dial follows the device's 12/24-hour setting, but onTimeSet always receives a
        // 24-hour hourOfDay.
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Only the time fields change, so the result keeps today's date.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed, but milliseconds keep the current value. For example, picking 14:30
        // gives today at 14:30:00 plus the current millisecond.
        calendar.set(Calendar.SECOND, 0);
        mListener.onTimeSet(calendar.getTime());
    }

    public interface OnTimeSelectedListener {
        void onTimeSet(Date date);
    }
}
