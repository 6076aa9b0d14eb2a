/*
 * Creates or renames a captain or mate on a boat. onCreate hides the captain/mate choice when
 * editing, because the existing member's class already fixes its type. saveCrewMember turns the
 * checked radio button into "captain" or "mate", which names both the form key and the URL
 * segment. It then POSTs a new member or PUTs one by crewMemberID through submitForm.
 */
package com.cysatra.cockpit.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.androidnetworking.AndroidNetworking;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Captain;
import com.cysatra.cockpit.models.CrewMember;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a captain or mate to the boat "boat_id" (no "crew_member" extra), or edits the one passed
 * in. Saving returns RESULT_FIRST_USER.
 */
public class CrewFormActivity extends BaseActivity {
    String tournamentId;
    String boatId;
    CrewMember mCrewMember;
    RadioGroup crewTypeGroup;
    EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crew_form);

        tournamentId = getIntent().getStringExtra("tournament_id");
        boatId = getIntent().getStringExtra("boat_id");
        mCrewMember = getIntent().getParcelableExtra("crew_member");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(mCrewMember == null ? "Add Crew Member" : "Edit Crew Member");

        crewTypeGroup = findViewById(R.id.crew_type_group);
        nameField = findViewById(R.id.name_field);

        if (mCrewMember != null) {
            // The radio is still checked although it is hidden, because saveCrewMember reads the
            // checked id to pick the resource. Any CrewMember that is not a Captain is treated as
            // a mate.
            crewTypeGroup.check(mCrewMember instanceof Captain ? R.id.captain_radio : R.id.mate_radio);
            crewTypeGroup.setVisibility(View.GONE);
            nameField.setText(mCrewMember.name);
        }

        Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrewMember();
            }
        });
    }

    void saveCrewMember() {
        // -1 is what RadioGroup returns when nothing is checked, which can only happen when
        // adding.
        if (crewTypeGroup.getCheckedRadioButtonId() == -1) {
            showAlertDialog("Choose Captain or Mate");
            return;
        } else if (nameField.getText().toString().trim().isEmpty()) {
            showAlertDialog("Name is required");
            return;
        }

        // Captains and mates have their own resources: captains.json with captain[name], or
        // mates.json with mate[name].
        String type = crewTypeGroup.getCheckedRadioButtonId() == R.id.captain_radio ? "captain" : "mate";
        Map<String, String> fields = new HashMap<>();
        fields.put(type + "[name]", nameField.getText().toString().trim());

        // e.g. {v2}tournaments/7/boats/12/mates, followed by ".json" for a new mate or "/5.json"
        // for an edit.
        String crewPath = v2BaseUrl + "tournaments/" + tournamentId + "/boats/" + boatId + "/" + type + "s";
        if (mCrewMember == null) {
            submitForm(AndroidNetworking.post(crewPath + ".json"), fields);
        } else {
            submitForm(AndroidNetworking.put(crewPath + "/" + mCrewMember.crewMemberID + ".json"), fields);
        }
    }
}
