/*
 * Shows a tournament's schedule as one scrolling list of events grouped under date headers.
 * loadSchedules fetches the schedule JSON for the tournament that newInstance set. Its response
 * handler fills three lists together: one map per day holding the date, the event count and the
 * events; the dates; and every event flattened in day order. setupRecyclerView then gives the flat
 * event list to the schedule adapter and wraps it in a sectioned adapter whose header positions
 * come from the per-day counts. A pull to refresh, or refreshData, repeats the fetch, and each
 * answer replaces the lists before the view is rebuilt.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.adapters.ScheduleRecyclerViewAdapter;
import com.cysatra.cockpit.adapters.SimpleSectionedRecyclerViewAdapter;
import com.cysatra.cockpit.models.Event;
import com.cysatra.cockpit.models.Tournament;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ScheduleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ScheduleFragment extends BaseFragment {

    /**
     * The host activity as its listener; onAttach sets it and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * One map per day, in response order, with keys "date" (Date), "count" (Integer) and "events"
     * (List<Event>); setupRecyclerView reads only date and count.
     */
    private List<HashMap> sections;
    private List<Date> dates;
    /**
     * All events of all days in day order. The inner adapter indexes this list, so its order must
     * match the per-day counts kept in sections.
     */
    private List<Event> events;
    RecyclerView mRecyclerView;

    public ScheduleFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ScheduleFragment.
     */
    public static ScheduleFragment newInstance(Tournament tournament) {
        // tournament is inherited from BaseFragment, and loadSchedules needs it to build the URL,
        // so create the fragment through this method.
        ScheduleFragment fragment = new ScheduleFragment();
        fragment.tournament = tournament;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casts the host to AppCompatActivity, so a host of any other type throws
        // ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Schedule of Events");
        }

        // The lists are created here, before onCreateView starts the first load, so the response
        // handler always has lists to fill.
        this.sections = new ArrayList<HashMap>();
        this.events = new ArrayList<Event>();
        this.dates = new ArrayList<Date>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        this.mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // Must run before loadSchedules, which reads swipeRefreshLayout to decide whether to show
        // the progress bar.
        setupSwipeRefreshLayout(rootView);
        loadSchedules();
        setupSponsorBanner(rootView);

        return  rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching throw, so the mistake shows
        // up at once.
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
    public void refreshData() {
        // The request is asynchronous, so the clears below run before the answer arrives. The
        // response handler clears the lists again before it fills them, so items are never
        // doubled.
        super.refreshData();
        loadSchedules();
        this.sections.clear();
        this.dates.clear();
        this.events.clear();
    }

    private void loadSchedules() {
        // During a pull to refresh the swipe spinner already shows progress, so the bar is shown
        // only for other loads.
        if(!swipeRefreshLayout.isRefreshing()){
            this.progressBar.setVisibility(View.VISIBLE);
        }

        // For example, tournament id 7 gives v2BaseUrl + "tournaments/7/schedules.json"; the
        // request carries the inherited auth header.
        AndroidNetworking.get(v2BaseUrl + "tournaments/" + tournament.getTournamentId() + "/schedules.json")
                .setTag("test")
                .addHeaders("Authorization", authHeader)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Schedule", response.toString());

                        // Parses each day's date string in yyyy-MM-dd form. SimpleDateFormat uses
                        // the device's default time zone, so each parsed date is local midnight.
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            JSONArray jDays = response.getJSONArray("data");
                            // The answer replaces what the lists held, e.g. from before the view was
                            // rebuilt.
                            sections.clear();
                            dates.clear();
                            ScheduleFragment.this.events.clear();
                            // Each element of data is one day with a date string and an events
                            // array, and the days keep the response's order.
                            for ( int i = 0; i < jDays.length(); ++i ) {
                                JSONObject jDay = jDays.getJSONObject(i);

                                Date date = fmt.parse(jDay.getString("date"));
                                JSONArray jEvents = jDay.getJSONArray("events");
                                // This local events shadows the field, which is why the field is
                                // reached through ScheduleFragment.this below.
                                List<Event> events = Event.createEvents(jEvents);

                                HashMap sDay = new HashMap();
                                sDay.put("date", date);
                                // The count lets setupRecyclerView work out header positions
                                // without reading the nested list again.
                                sDay.put("count", events.size());
                                sDay.put("events", events);

                                sections.add(sDay);
                                dates.add(date);
                                ScheduleFragment.this.events.addAll(events);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }

                        // Runs whether or not parsing succeeded, and rebuilds the adapters from
                        // whatever the lists hold.
                        setupRecyclerView();
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    @Override
                    public void onError(ANError error) {
                        // On failure the lists keep their earlier content and the list on screen
                        // is left unchanged.
                        showErrorDialog(error);
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }


    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The inner adapter gets the flat event list; the sectioned adapter wraps it and inserts
        // header rows between the events.
        ScheduleRecyclerViewAdapter mAdapter = new ScheduleRecyclerViewAdapter(getActivity(), this.events);
        List<SimpleSectionedRecyclerViewAdapter.Section> sections =
                new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();

        // Header text spells out the weekday, the month name, the day and the year.
        SimpleDateFormat fmt = new SimpleDateFormat("EEEE MMMM d, yyyy");
        // Each date header sits at the index of the first event of that day
        int offset = 0;
        for (HashMap s : this.sections) {
            Date date = (Date)s.get("date");
            // Unboxes the Integer stored under count, so a map without it would throw
            // NullPointerException.
            int count = (int)s.get("count");

            // For example, day counts 3, 0 and 2 give headers at 0, 3 and 3, leaving offset at 5.
            // A day with no events still gets a header, at the same offset as the next day's.
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(offset, fmt.format(date)));
            offset += count;
        }

        //Add your adapter to the sectionAdapter
        SimpleSectionedRecyclerViewAdapter.Section[] dummy =
                new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
        SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new
                SimpleSectionedRecyclerViewAdapter(getActivity(), R.layout.section,R.id.section_text, mAdapter);
        // toArray fills the pre-sized array in list order, so the headers keep their rising
        // offsets.
        mSectionedAdapter.setSections(sections.toArray(dummy));

        // A new adapter pair is set on every load, so a refresh replaces the whole list rather
        // than updating rows.
        mRecyclerView.setAdapter(mSectionedAdapter);
    }
}
