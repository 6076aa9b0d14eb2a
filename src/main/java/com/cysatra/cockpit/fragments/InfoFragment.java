/*
 * Shows a tournament's rules as HTML in a WebView. onCreateView starts loadRules, which fetches
 * the tournament, takes its "rules" string and passes it to loadWebView. loadWebView wraps that
 * HTML in a page with a viewport tag and a stylesheet link. It loads the page against a fixed base
 * URL, which resolves the relative stylesheet path.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Tournament;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends BaseFragment {
    public InfoFragment() {

    }

    /**
     * rulesHTML holds the last rules string received from the tournament response.
     */
    String rulesHTML;
    String aboutHTML;

    public static InfoFragment newInstance(Tournament tournament) {
        InfoFragment fragment = new InfoFragment();
        fragment.tournament = tournament;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate, so the title is applied once at creation and not again on resume.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Rules");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The request starts once the view exists, so the answer finds the WebView.
        loadRules();
        return rootView;
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the inherited mFragmentListener, not mListener, to show the drawer toggle each time
        // the screen returns.
        mFragmentListener.showDrawerToggle(true);
    }

    private void loadRules() {
        AndroidNetworking.get(baseUrl + "tournaments/" + tournament.getTournamentId() + ".json")
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Update Score", response.toString());
                        // The spinner is hidden before parsing, so it goes away even when the body
                        // lacks "data" or "rules".
                        hideProgress();
                        try {
                            JSONObject jsonTournament = response.getJSONObject("data");
                            rulesHTML = jsonTournament.getString("rules");
                            loadWebView(rulesHTML);

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        hideProgress();
                        showErrorDialog(error);
                    }
                });
    }

    private void loadWebView(String html) {
        // An answer that arrives after the view is gone has nowhere to show.
        if (getView() == null) {
            return;
        }
        WebView webView = (WebView) getView().findViewById(R.id.webView);
        // Relative links in the page, such as app-v2.css, resolve against this base URL.
        String baseURL = "http://static-assets.example/css/";
        // The rules are inserted into the body unchanged. Because they are a format argument, a
        // "%" inside them is not read as a format sign. The viewport tag sizes the page to the
        // device width.
        String htmlDocument = String.format("<!DOCTYPE html><head><head><meta name='viewport' content='width=device-width, initial-scale=1'><meta charset='utf-8'><link href='app-v2.css' media='all' rel='stylesheet'></head><body>%s</body></html>", html);
        // The empty last argument is the history URL.
        webView.loadDataWithBaseURL(baseURL, htmlDocument, "text/html", "UTF-8", "");
    }
}
