/*
 * Edits the signed-in user's first and last name. onCreate prefills both fields from the user
 * extra, and saveUser requires both and PUTs them to me.json through submitForm. The path carries
 * no user id, so the request is tied to the user only by the Bearer header that submitForm adds.
 */
package com.cysatra.cockpit.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the signed-in "user" (me.json). Saving returns RESULT_FIRST_USER, which makes the
 * dashboard reload the profile.
 */
public class UserFormActivity extends BaseActivity {
    User mUser;
    EditText firstNameField;
    EditText lastNameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_form);

        mUser = getIntent().getParcelableExtra("user");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Edit Profile");

        firstNameField = findViewById(R.id.first_name_field);
        lastNameField = findViewById(R.id.last_name_field);

        // The extra is read unconditionally, so it must be present.
        firstNameField.setText(mUser.firstName);
        lastNameField.setText(mUser.lastName);

        Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });
    }

    void saveUser() {
        // Values are trimmed before the check, so blank text fails, and the trimmed values are
        // what gets sent.
        if (firstNameField.getText().toString().trim().isEmpty()) {
            showAlertDialog("First name is required");
            return;
        } else if (lastNameField.getText().toString().trim().isEmpty()) {
            showAlertDialog("Last name is required");
            return;
        }

        Map<String, String> fields = new HashMap<>();
        fields.put("user[first_name]", firstNameField.getText().toString().trim());
        fields.put("user[last_name]", lastNameField.getText().toString().trim());

        submitForm(AndroidNetworking.put(v2BaseUrl + "me.json"), fields);
    }
}
