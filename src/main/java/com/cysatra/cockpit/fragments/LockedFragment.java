package com.cysatra.cockpit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysatra.cockpit.R;

/**
 * Stands in for locked content while a private tournament has not been unlocked with its passcode.
 */
public class LockedFragment extends BaseFragment {

    public LockedFragment() {
    }

    public static LockedFragment newInstance() {
        return new LockedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_locked, container, false);
    }
}
