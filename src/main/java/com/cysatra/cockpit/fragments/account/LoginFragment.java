/*
 * Sign-in screen: checks the email and password fields, posts an OAuth password grant to the v2
 * token endpoint and stores the returned access token. After sign-in it calls the login listener
 * if there is one; otherwise it swaps the content area to UserFragment. It can also post the email
 * for a password reset, or push SignupFragment on top. SignupFragment gets this fragment as its
 * listener only when a login listener exists, and didSignup forwards to that listener.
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
import androidx.fragment.app.FragmentTransaction;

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

public class LoginFragment extends BaseFragment implements SignupFragment.OnSignupListener {

    EditText emailField;
    EditText passwordField;
    Button signinButton;
    Button resetButton;
    Button createButton;

    /**
     * Chooses what happens after sign-in: a non-null listener is notified, otherwise this fragment
     * replaces the content itself.
     */
    OnLoginListener mListener;

    public LoginFragment() {

    }

    /**
     * The listener lives only in a field, so it is lost if the system recreates the fragment;
     * onLogin and createAccountClicked then take the no-listener paths. The tournament is kept by
     * onSaveInstanceState.
     */
    public static LoginFragment newInstance(Tournament tournament, OnLoginListener listener) {
        LoginFragment fragment = new LoginFragment();
        fragment.tournament = tournament;
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_login, container, false);

        emailField = view.findViewById(R.id.email_field);
        passwordField = view.findViewById(R.id.password_field);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        signinButton = view.findViewById(R.id.signin_button);
        signinButton.setBackgroundColor(MyConstants.accentColor);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailField.getText().length() < 5 ||
                        passwordField.getText().length() == 0) {
                    LoginFragment.this.showAlertDialog("Enter your email address and password.");
                    return;
                }
                login();
            }
        });
        resetButton = view.findViewById(R.id.forgot_password_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reset needs only a non-empty email; its format is not checked.
                if (emailField.getText().length() > 0) {
                    forgotPassword();
                } else {
                    LoginFragment.this.showAlertDialog("Enter an email address first then tap 'Forgot your password' again.");
                }
            }
        });
        createButton = view.findViewById(R.id.create_account_button);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAccountClicked();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void login() {
        // Hidden again by either callback, unless the activity is already gone and the callback
        // returns early.
        progressBar.setVisibility(View.VISIBLE);

        String clientId = getResources().getString(R.string.v2_client_id);
        String clientSecret = getResources().getString(R.string.v2_client_secret);

        // Form of an OAuth password grant: user credentials plus the client id and secret from
        // resources, with scope "public".
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("username", emailField.getText().toString());
            jsonData.put("password", passwordField.getText().toString());
            jsonData.put("grant_type", "password");
            jsonData.put("client_id", clientId);
            jsonData.put("client_secret", clientSecret);
            jsonData.put("scope", "public");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(v2BaseUrl + "oauth/token" )
                .addJSONObjectBody(jsonData)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The response carries the access token, so its body is not logged
                Log.d("Get Messages", "Token response received");

                // A reply that arrives after the user left this screen is dropped.
                if (getActivity() == null) {
                    return;
                }

                try {
                    // If access_token is missing, getString throws, so nothing is stored, onLogin
                    // is skipped and only the progress bar is hidden.
                    String accessToken = response.getString("access_token");
                    // The token is stored before onLogin, so whatever onLogin opens can already
                    // read it.
                    preferencesManager.setAccessToken(accessToken);
                    onLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onError(ANError error) {
                if (getActivity() == null) {
                    return;
                }
                LoginFragment.this.showAlertDialog("Invalid email or password");
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    void forgotPassword() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("email", emailField.getText().toString());
        } catch (JSONException e) {

        }

        // Success always shows the check-your-email message, whatever the body is; failure goes to
        // showErrorDialog.
        AndroidNetworking.post(v2BaseUrl + "users/password.json")
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .addJSONObjectBody(jsonData)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                LoginFragment.this.showAlertDialog("Please check your email address for instructions");
            }
            @Override
            public void onError(ANError error) {
                LoginFragment.this.showErrorDialog(error);
            }
        });
    }

    void createAccountClicked() {

        // add keeps this fragment under the signup screen, and the "createAccount" back stack
        // entry lets Back return to it.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Stays null when there is no login listener, so SignupFragment then gets no callback.
        SignupFragment.OnSignupListener onSignup = null;
        if (mListener != null) {
            onSignup = this;
        }
        SignupFragment fragment = SignupFragment.newInstance(tournament, onSignup);
        fragmentTransaction.add(R.id.fragmentContent, fragment).addToBackStack("createAccount").commit();
    }

    /**
     * With no listener, the content area is replaced by UserFragment and the action bar title is
     * set. The host must be an AppCompatActivity for the cast to hold.
     */
    void onLogin() {
        if (mListener != null) {
            mListener.onDidLogin();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContent, UserFragment.newInstance(tournament, null))
                    .commit();
            ((AppCompatActivity)getActivity())
                    .getSupportActionBar()
                    .setTitle(getResources().getString(R.string.user_fragment_title));
        }
    }

    @Override
    public void didSignup() {
        mListener.onDidLogin();
    }

    /**
     * Called once the user has signed in; the implementer decides the next screen.
     */
    public interface OnLoginListener {
        void onDidLogin();
    }
}
