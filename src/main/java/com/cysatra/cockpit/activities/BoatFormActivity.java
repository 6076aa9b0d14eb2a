/*
 * Edits an existing boat. onCreate copies the boat's eight text properties into matching fields,
 * and saveBoat reads them back, requires a name and PUTs them through submitForm to the boat's own
 * URL. There is no create path: the boat extra is read unconditionally in onCreate, so it must be
 * present.
 */
package com.cysatra.cockpit.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Boat;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the "boat" extra of the tournament "tournament_id". Saving returns RESULT_FIRST_USER.
 */
public class BoatFormActivity extends BaseActivity {
    String tournamentId;
    Boat mBoat;
    EditText nameField;
    EditText makeField;
    EditText lengthField;
    EditText ownerField;
    EditText yearField;
    EditText cityField;
    EditText stateField;
    EditText countryField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boat_form);

        tournamentId = getIntent().getStringExtra("tournament_id");
        mBoat = getIntent().getParcelableExtra("boat");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Edit Boat");

        nameField = findViewById(R.id.name_field);
        makeField = findViewById(R.id.make_field);
        lengthField = findViewById(R.id.length_field);
        ownerField = findViewById(R.id.owner_field);
        yearField = findViewById(R.id.year_field);
        cityField = findViewById(R.id.city_field);
        stateField = findViewById(R.id.state_field);
        countryField = findViewById(R.id.country_field);

        // Every field is prefilled, so a field the user leaves alone is sent again with its
        // current value rather than cleared.
        nameField.setText(mBoat.name);
        makeField.setText(mBoat.make);
        lengthField.setText(mBoat.length);
        ownerField.setText(mBoat.owner);
        yearField.setText(mBoat.year);
        cityField.setText(mBoat.city);
        stateField.setText(mBoat.state);
        countryField.setText(mBoat.country);

        Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBoat();
            }
        });
    }

    void saveBoat() {
        // Only the name is required; the other fields may go as empty strings.
        if (nameField.getText().toString().trim().isEmpty()) {
            showAlertDialog("Name is required");
            return;
        }

        Map<String, String> fields = new HashMap<>();
        fields.put("boat[name]", nameField.getText().toString().trim());
        fields.put("boat[make]", makeField.getText().toString().trim());
        // Some form keys differ from the field names: length goes as loa, owner as owner_name, and
        // city, state and country under a port_ prefix.
        fields.put("boat[loa]", lengthField.getText().toString().trim());
        fields.put("boat[owner_name]", ownerField.getText().toString().trim());
        fields.put("boat[year]", yearField.getText().toString().trim());
        fields.put("boat[port_city]", cityField.getText().toString().trim());
        fields.put("boat[port_state]", stateField.getText().toString().trim());
        fields.put("boat[port_country]", countryField.getText().toString().trim());

        // e.g. {v2}tournaments/7/boats/12.json, where the boat's id picks the record to update.
        submitForm(AndroidNetworking.put(v2BaseUrl + "tournaments/" + tournamentId + "/boats/" + mBoat.boatID + ".json"), fields);
    }
}
