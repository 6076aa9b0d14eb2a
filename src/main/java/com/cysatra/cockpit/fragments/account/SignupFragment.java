/*
 * Creates an account and then signs in with it in two chained requests. signup posts the form
 * fields to users.json. If that succeeds, login posts a password grant to oauth/token, using the
 * same email and password and the client id and secret from string resources. The returned
 * access_token is stored through preferencesManager, and then onSignup either notifies mListener
 * or replaces the content with UserFragment. In both cases it then pops the back stack. The
 * progress bar stays visible from the tap until one of the requests fails or the token response
 * arrives.
 */
package com.cysatra.cockpit.fragments.account;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Tournament;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account, then signs in with it the same way LoginFragment does. If a listener is
 * set, it is notified; otherwise this fragment swaps itself for the user screen.
 */
public class SignupFragment extends BaseFragment {

    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText passwordField;
    Button signupButton;

    /**
     * Null when newInstance received no listener; onSignup then handles navigation itself.
     */
    OnSignupListener mListener;

    public SignupFragment() {

    }

    public static SignupFragment newInstance(Tournament tournament, OnSignupListener listener) {
        SignupFragment fragment = new SignupFragment();
        fragment.tournament = tournament;
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);

        firstNameField = view.findViewById(R.id.first_name_field);
        lastNameField = view.findViewById(R.id.last_name_field);
        emailField = view.findViewById(R.id.email_field);
        passwordField = view.findViewById(R.id.password_field);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        signupButton = view.findViewById(R.id.signup_button);
        signupButton.setBackgroundColor(MyConstants.accentColor);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only checks that each field is non-empty. The server judges whether the email or
                // password is valid, and its error is shown by showErrorDialog.
                if (firstNameField.getText().length() == 0 ||
                        lastNameField.getText().length() == 0 ||
                        emailField.getText().length() == 0 ||
                        passwordField.getText().length() == 0) {
                    SignupFragment.this.showAlertDialog("Enter your first name, last name, email address and password.");
                    return;
                }
                signup();
            }
        });
        return view;
    }

    void signup() {
        progressBar.setVisibility(View.VISIBLE);

        // The body has the form {"user": {"first_name", "last_name", "email", "password"}}.
        JSONObject jsonData = new JSONObject();
        try {
            JSONObject jsonUser = new JSONObject();
            jsonUser.put("first_name", firstNameField.getText().toString());
            jsonUser.put("last_name", lastNameField.getText().toString());
            jsonUser.put("email", emailField.getText().toString());
            jsonUser.put("password", passwordField.getText().toString());
            jsonData.put("user", jsonUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No Authorization header is sent, because the account is created before any token exists.
        AndroidNetworking.post(v2BaseUrl + "users.json")
                .addJSONObjectBody(jsonData)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Signup", "Account created");
                // The progress bar is left visible on purpose; login hides it when the token
                // request ends.
                login();
            }
            @Override
            public void onError(ANError error) {
                progressBar.setVisibility(View.GONE);
                SignupFragment.this.showErrorDialog(error);
            }
        });
    }

    /**
     * The same password grant as LoginFragment.login, with the email and password just used.
     */
    void login() {
        // The client credentials are read from string resources and sent together with the user's
        // email and password.
        String clientId = getResources().getString(R.string.v2_client_id);
        String clientSecret = getResources().getString(R.string.v2_client_secret);

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("username", emailField.getText().toString());
            jsonData.put("password", passwordField.getText().toString());
            // An OAuth password grant with the scope "public"; the email is sent as the username.
            jsonData.put("grant_type", "password");
            jsonData.put("client_id", clientId);
            jsonData.put("client_secret", clientSecret);
            jsonData.put("scope", "public");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(v2BaseUrl + "oauth/token")
                .addJSONObjectBody(jsonData)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Signup", "Token response received");
                // Hidden before parsing, so a response without a token does not leave the spinner
                // running.
                progressBar.setVisibility(View.GONE);
                try {
                    // If "access_token" is missing, only a stack trace is printed. No token is
                    // stored, onSignup does not run and the form stays on screen.
                    String accessToken = response.getString("access_token");
                    preferencesManager.setAccessToken(accessToken);
                    onSignup();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(ANError error) {
                progressBar.setVisibility(View.GONE);
                SignupFragment.this.showErrorDialog(error);
            }
        });
    }

    void onSignup() {
        // With a listener, the caller decides where to go next; this fragment only pops itself
        // below.
        if (mListener != null) {
            mListener.didSignup();
        } else {
            // Without a listener, the content container is swapped for the user screen and the
            // action bar title is set to match it.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContent, UserFragment.newInstance(tournament, null))
                    .commit();
            ((AppCompatActivity)getActivity())
                    .getSupportActionBar()
                    .setTitle(getResources().getString(R.string.user_fragment_title));
        }
        // This screen was added with a back stack entry; popping it takes this screen away and
        // leaves no stale entry under the next one.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public interface OnSignupListener {
        void didSignup();
    }
}
