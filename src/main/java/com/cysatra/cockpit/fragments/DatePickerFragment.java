/*
 * Dialog that lets the user pick a date inside the tournament's dates and hands the result to a
 * listener. newInstance sets the tournament and listener; after recreation the tournament comes
 * from saved state and the host activity becomes the listener. onCreateDialog opens at today's
 * date with the tournament's start and end as the limits, and onDateSet turns the picked day into
 * a Date for the listener.
 */
package com.cysatra.cockpit.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.cysatra.cockpit.models.Tournament;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Receives the chosen date; after recreation it is the host activity, which must implement the
     * interface or the cast throws.
     */
    OnDateSelectedListener mListener;
    Tournament mTournament;

    public static DatePickerFragment newInstance(Tournament t, OnDateSelectedListener l) {
        DatePickerFragment frag = new DatePickerFragment();
        frag.mListener = l;
        frag.mTournament = t;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker the system recreates gets its tournament back and reports to its activity.
        if (savedInstanceState != null) {
            mTournament = savedInstanceState.getParcelable("tournament");
            mListener = (OnDateSelectedListener) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tournament", mTournament);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        DatePicker picker = dialog.getDatePicker();

        // Any day from the start date through the end date can be picked.
        picker.setMinDate(mTournament.getStartDate().getTime());
        picker.setMaxDate(mTournament.getEndDate().getTime());


        // An empty title keeps the dialog from showing a title text.
        dialog.setTitle("");
        return dialog;
    }

    // Colors the picker header through reflection; only done on Lollipop and newer
    private void setDatePickerHeaderBackgroundColor(DatePickerDialog dialog, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field datePickerField = DatePickerDialog.class.getDeclaredField("mDatePicker");
                datePickerField.setAccessible(true);
                DatePicker datepicker = (DatePicker) datePickerField.get(dialog);
                int datepickerHeaderResourceId = Resources.getSystem().getIdentifier("day_picker_selector_layout", "id", "android");
                View headerView = datepicker.findViewById(datepickerHeaderResourceId);
                headerView.setBackgroundColor(color);
            } catch (NoSuchFieldException noSuchFieldException) {
                noSuchFieldException.printStackTrace();
            } catch (IllegalAccessException illegalAccessException) {
                illegalAccessException.printStackTrace();
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Month is zero-based, as the picker gives it, so 5 March arrives as month 2; the time of
        // day stays that of the moment the date is set.
        calendar.set(year, month, day);
        mListener.onDateSet(calendar.getTime());
    }

    public interface OnDateSelectedListener {
        void onDateSet(Date date);
    }
}
