/*
 * Lets the user create or update an angler record through the v2 API. onCreate reads the intent
 * extras, fills the six text fields from an existing angler and wires the save button to
 * saveAngler. saveAngler checks the two name fields, builds the angler[...] form body and hands it
 * to BaseActivity.submitForm, which sends it and closes the screen on success. Whether the request
 * is a POST or a PUT depends only on whether an angler extra was passed in.
 */
package com.cysatra.cockpit.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds an angler (no "angler" extra) or edits the one passed in. Anglers belong to the boat
 * "boat_id", or, without a boat, to the signed-in "user". Saving returns RESULT_FIRST_USER.
 */
public class AnglerFormActivity extends BaseActivity {
    String tournamentId;
    /**
     * When null, saveAngler builds the path from mUser instead, so mUser is only read in that
     * case.
     */
    String boatId;
    User mUser;
    Angler mAngler;
    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText phoneField;
    EditText genderField;
    EditText ageField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angler_form);

        tournamentId = getIntent().getStringExtra("tournament_id");
        boatId = getIntent().getStringExtra("boat_id");
        mUser = getIntent().getParcelableExtra("user");
        // Null means a new angler; the same check picks the title here and the POST in saveAngler.
        mAngler = getIntent().getParcelableExtra("angler");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(mAngler == null ? "Add Angler" : "Edit Angler");

        firstNameField = findViewById(R.id.first_name_field);
        lastNameField = findViewById(R.id.last_name_field);
        emailField = findViewById(R.id.email_field);
        phoneField = findViewById(R.id.phone_field);
        genderField = findViewById(R.id.gender_field);
        ageField = findViewById(R.id.age_field);

        if (mAngler != null) {
            firstNameField.setText(mAngler.firstName);
            lastNameField.setText(mAngler.lastName);
            emailField.setText(mAngler.email);
            phoneField.setText(mAngler.phone);
            genderField.setText(mAngler.gender);
            // An age of 0 means unknown, so the field stays empty.
            if (mAngler.age > 0) {
                ageField.setText(String.valueOf(mAngler.age));
            }
        }

        Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAngler();
            }
        });
    }

    void saveAngler() {
        // Values are trimmed before the check, so a field holding only spaces counts as empty. The
        // first failing check shows its message and returns, so only one message appears at a
        // time.
        if (firstNameField.getText().toString().trim().isEmpty()) {
            showAlertDialog("First name is required");
            return;
        } else if (lastNameField.getText().toString().trim().isEmpty()) {
            showAlertDialog("Last name is required");
            return;
        }

        // Optional fields are sent even when blank, as empty strings, and age goes as the typed
        // text with no number check here.
        Map<String, String> fields = new HashMap<>();
        fields.put("angler[first_name]", firstNameField.getText().toString().trim());
        fields.put("angler[last_name]", lastNameField.getText().toString().trim());
        fields.put("angler[email]", emailField.getText().toString().trim());
        fields.put("angler[phone]", phoneField.getText().toString().trim());
        fields.put("angler[gender]", genderField.getText().toString().trim());
        fields.put("angler[age]", ageField.getText().toString().trim());

        // e.g. {v2}tournaments/7/boats/12/anglers.json, or .../users/3/anglers.json without a boat
        String anglersPath = v2BaseUrl + "tournaments/" + tournamentId
                + (boatId != null ? "/boats/" + boatId : "/users/" + mUser.userId) + "/anglers";

        if (mAngler == null) {
            submitForm(AndroidNetworking.post(anglersPath + ".json"), fields);
        } else {
            // An edit addresses the angler by its id under the same parent path, e.g.
            // {v2}tournaments/7/boats/12/anglers/45.json.
            submitForm(AndroidNetworking.put(anglersPath + "/" + mAngler.anglerID + ".json"), fields);
        }
    }
}
