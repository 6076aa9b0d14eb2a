/*
 * Shows a fixed list of candidate picks passed in by the caller and turns a tap into one POST that
 * records the pick for the given user and day. Nothing is fetched on opening: the options, the
 * slot being changed and the callback all arrive through newInstance and are kept in fields. The
 * type decides both the title and whether angler_id or boat_id is sent, and a non-null selection
 * adds the id it replaces. On a successful POST the listener runs first and then the back stack is
 * popped; on failure an error dialog is shown and the screen stays open.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.FantasySelection;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.User;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the angler or boat for one slot of the user's fantasy team on one day. A tap saves the pick,
 * tells the listener and closes this screen.
 */
public class FantasySelectionsFragment extends BaseFragment {

    private User user;
    /**
     * Decides the title, and whether saveSelection reads option.angler or option.boat.
     */
    private FantasySelectionType type;
    // The slot being changed, or null for an empty slot.
    private FantasySelection selection;
    /**
     * The same list is drawn by the adapter and indexed by the tap position, so the two must not
     * diverge.
     */
    private List<FantasySelection> options;
    /**
     * Sent as-is as the "day" field of the saved pick.
     */
    private int day;
    /**
     * Called once per successful save, before this screen is popped.
     */
    private OnSelectionModifiedListener listener;

    public FantasySelectionsFragment() {
    }

    /**
     * Values are stored straight into fields; the tournament is needed for the POST URL and the
     * user for "user_id".
     */
    public static FantasySelectionsFragment newInstance(Tournament tournament, User user, FantasySelectionType type,
                                                        FantasySelection selection, List<FantasySelection> options,
                                                        int day, OnSelectionModifiedListener listener) {
        FantasySelectionsFragment fragment = new FantasySelectionsFragment();
        fragment.tournament = tournament;
        fragment.user = user;
        fragment.type = type;
        fragment.selection = selection;
        fragment.options = options;
        fragment.day = day;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseFragment.onDetach puts the team's title back.
        prevTitle = currentTitle();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(type == FantasySelectionType.Angler ? "Choose an Angler" : "Choose a Boat");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // The screen covers the team, so it must not let taps through to it.
        view.setClickable(true);
        setupProgressBar(view);
        // Hidden at first because nothing loads on opening; saveSelection shows it while the POST
        // runs.
        progressBar.setVisibility(View.GONE);
        setupSwipeRefreshLayout(view);
        // Pull-to-refresh is turned off because the options are passed in, not fetched here.
        swipeRefreshLayout.setEnabled(false);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(new OptionsAdapter(getActivity(), options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The option is looked up by tap position in the same list the adapter draws.
                saveSelection(options.get(position));
            }
        });

        emptyTextView = (TextView) view.findViewById(R.id.empty_message);
        emptyTextView.setText("Nothing to choose from");
        // Only ever set visible, since the options list does not change while this screen is open.
        if (options.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Sends {"fantasy_selection": {user_id, day, angler_id or boat_id, replaces_id when a slot was
     * filled}}.
     */
    private void saveSelection(FantasySelection option) {
        showProgress();

        JSONObject jsonData = new JSONObject();
        try {
            JSONObject jsonSelection = new JSONObject();
            jsonSelection.put("user_id", user.userId);
            jsonSelection.put("day", day);
            // For Angler the option must carry an angler, and otherwise a boat, or building the
            // body fails on a null.
            if (type == FantasySelectionType.Angler) {
                jsonSelection.put("angler_id", option.angler.anglerID);
            } else {
                jsonSelection.put("boat_id", option.boat.boatID);
            }
            // The pick replaces this slot's selection, when the slot had one.
            if (selection != null) {
                jsonSelection.put("replaces_id", selection.selectionID);
            }
            jsonData.put("fantasy_selection", jsonSelection);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This write goes to v2BaseUrl with bearerHeader(), unlike the reads in the other screens,
        // which use baseUrl and authHeader.
        AndroidNetworking.post(v2BaseUrl + "tournaments/" + tournament.getTournamentId() + "/fantasy_selections.json")
                .addHeaders("Authorization", bearerHeader())
                .addJSONObjectBody(jsonData)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Fantasy Selection", response.toString());
                        hideProgress();
                        // The listener is told before the pop, so whoever opened this screen can
                        // reload its picks before it is shown again.
                        listener.selectionsModified();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                    @Override
                    public void onError(ANError error) {
                        // The screen stays open after an error, so the user can tap again.
                        hideProgress();
                        showErrorDialog(error);
                    }
                });
    }

    /**
     * Chooses the angler or boat display by whether option.angler is non-null, not by the
     * fragment's type.
     */
    static class OptionsAdapter extends ArrayAdapter<FantasySelection> {

        OptionsAdapter(Context context, List<FantasySelection> options) {
            super(context, R.layout.participant_layout, options);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.participant_layout, parent, false);
            }
            FantasySelection option = getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            TextView subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
            TextView pointsView = (TextView) convertView.findViewById(R.id.custom_label);
            if (option.angler != null) {
                nameView.setText(option.angler.getName());
                // An angler with no boat gets an empty subtitle rather than keeping text from a
                // recycled row.
                subtitleView.setText(option.angler.boat != null ? option.angler.boat.getName() : "");
            } else {
                nameView.setText(option.boat.getName());
                subtitleView.setText(option.boat.subtitle);
            }
            // The %s prints points in its own string form, followed by " points".
            pointsView.setText(String.format("%s points", option.points));
            return convertView;
        }
    }

    /**
     * Angler sets the "Choose an Angler" title and sends angler_id; Boat sets the other title and
     * sends boat_id.
     */
    public enum FantasySelectionType {
        Angler,
        Boat
    }

    /**
     * Implemented by the screen that opened the picker, so it can react after a successful save.
     */
    public interface OnSelectionModifiedListener {
        void selectionsModified();
    }
}
