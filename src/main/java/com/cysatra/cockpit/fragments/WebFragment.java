/*
 * Shows the web page at a given address in a WebView. newInstance stores the address, and
 * onSaveInstanceState and onCreate carry it across recreation. onCreateView configures the WebView
 * and loads the page. The WebView's work pauses with the fragment in onPause and resumes in
 * onResume, which also asks the host to show the drawer toggle.
 */
package com.cysatra.cockpit.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cysatra.cockpit.R;

public class WebFragment extends BaseFragment {
    private String uri;
    private WebView mWebView;

    public WebFragment() {
    }


    public static WebFragment newInstance(String uri) {
        WebFragment fragment = new WebFragment();
        fragment.uri = uri;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates gets its page back from the saved state.
        if (savedInstanceState != null) {
            uri = savedInstanceState.getString("uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uri", uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web, container, false);

        mWebView = (WebView) view.findViewById(R.id.webView);
        // JavaScript is on, the page is zoomed out to fit its width, and a fixed user agent string
        // is sent.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUserAgentString("Android WebView");
        mWebView.setWebChromeClient(new WebChromeClient());
        // Mixed content modes exist only from Lollipop on. Compatibility mode lets some non-secure
        // content load inside a secure page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(mWebView.getSettings().MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.loadUrl(uri);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        // pauseTimers acts on every WebView in the app, not only this one, so onResume calls
        // resumeTimers to restart them.
        mWebView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.resumeTimers();
        mWebView.onResume();
        mFragmentListener.showDrawerToggle(true);
    }
}
