/*
 * Posts a layday for a boat. onCreate builds the day list from the tournament's fishing-day count
 * and binds it to a spinner. saveLayday checks that a day and a yes/no choice are set, turns the
 * spinner position back into a day number and sends both through submitForm to the boat's laydays
 * resource. Both the "boat" and "tournament" extras are read unconditionally.
 */
package com.cysatra.cockpit.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.androidnetworking.AndroidNetworking;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Submits a layday for the "boat" extra: one of the tournament's fishing days and whether the
 * boat fished that day. Saving returns RESULT_FIRST_USER.
 */
public class LaydayFormActivity extends BaseActivity {
    Boat mBoat;
    Tournament mTournament;
    Spinner daySpinner;
    RadioGroup fishingGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layday_form);

        mBoat = getIntent().getParcelableExtra("boat");
        mTournament = getIntent().getParcelableExtra("tournament");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Submit a Layday");

        // Days are 1-based: item i is "Day i+1".
        List<String> days = new ArrayList<>();
        // A count of 0 leaves the spinner empty, so its position is INVALID_POSITION and saving
        // shows "Day is required".
        for (int day = 1; day <= mTournament.getFishingDays(); day++) {
            days.add("Day " + day);
        }
        daySpinner = findViewById(R.id.day_spinner);
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, days);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(dayAdapter);

        fishingGroup = findViewById(R.id.fishing_group);

        Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLayday();
            }
        });
    }

    void saveLayday() {
        if (daySpinner.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
            showAlertDialog("Day is required");
            return;
        } else if (fishingGroup.getCheckedRadioButtonId() == -1) {
            showAlertDialog("Choose whether you fished");
            return;
        }

        Map<String, String> fields = new HashMap<>();
        // Position 0 is sent as day 1, matching the labels, so picking "Day 3" (position 2) sends
        // "3".
        fields.put("layday[day]", String.valueOf(daySpinner.getSelectedItemPosition() + 1));
        // String.valueOf gives "true" or "false", and any checked button other than fished_radio
        // sends "false".
        fields.put("layday[is_fishing]", String.valueOf(fishingGroup.getCheckedRadioButtonId() == R.id.fished_radio));

        submitForm(AndroidNetworking.post(v2BaseUrl + "tournaments/" + mTournament.getTournamentId() + "/boats/" + mBoat.boatID + "/laydays.json"), fields);
    }
}
