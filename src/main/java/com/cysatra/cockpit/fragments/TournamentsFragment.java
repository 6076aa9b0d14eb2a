/*
 * Lists tournaments fetched from a GraphQL endpoint and passes the tapped one to a
 * TournamentsFragmentListener. onCreate builds an Apollo client whose OkHttp client adds an
 * api-key header to each request. onCreateView and every pull to refresh then run getTournaments,
 * which posts the answer to the UI thread and rebuilds the list adapter. When the tournament has a
 * series code, the search covers that series; otherwise it covers fish-on tournaments from today
 * onward.
 */
package com.cysatra.cockpit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloClient;
import com.apollographql.apollo.exception.ApolloException;
import com.dornetec.SearchTournamentsQuery;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.adapters.TournamentsRecyclerViewAdapter;
import com.cysatra.cockpit.models.Tournament;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TournamentsFragment extends BaseFragment implements TournamentsRecyclerViewAdapter.OnTournamentInteractionListener{

    /**
     * Built once per onCreate and reused by every getTournaments call.
     */
    private ApolloClient apolloClient;
    RecyclerView recyclerView;
    TournamentsFragmentListener mListener;
    /**
     * The last list received; it is kept when a later answer has errors or fails, so the screen
     * keeps showing it.
     */
    List<SearchTournamentsQuery.Tournament> tournaments;

    /**
     * The listener is held in a field; a fragment the system recreates takes its activity instead.
     */
    public static TournamentsFragment newInstance(Tournament tournament, TournamentsFragmentListener listener) {
        TournamentsFragment fragment = new TournamentsFragment();
        fragment.tournament = tournament;
        fragment.mListener = listener;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The cast fails unless the host activity implements TournamentsFragmentListener.
            mListener = (TournamentsFragmentListener) getActivity();
        }

        // Create an `OkHttpClient` for adding a custom header
        final String apiKey = getResources().getString(R.string.api_key);
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request original = chain.request();

                        // Customize the request
                        Request.Builder builder = original.newBuilder()
                                .method(original.method(), original.body());

                        // header() replaces any api-key value already on the request, so it is
                        // sent once. The method and body are carried over unchanged.
                        builder.header("api-key", apiKey);

                        Request request = builder.build();
                        return chain.proceed(request);
                    }
                }).build();

        // Create Apollo client
        apolloClient = ApolloClient.builder()
                .serverUrl(getResources().getString(R.string.graphql_url))
                .okHttpClient(okHttpClient)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = view.findViewById(R.id.progressBar);

        setupSwipeRefreshLayout(view);
        getTournaments();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onTournamentInteraction(SearchTournamentsQuery.Tournament tournament) {
        // Passes the tapped item on unchanged, to the listener from newInstance or to the host
        // activity after recreation.
        mListener.onTournamentSelection(tournament);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        getTournaments();
    }

    private void getTournaments(){

        // During a pull to refresh the swipe indicator already spins, so the progress bar is shown
        // only for other loads.
        if (!swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Uses the default locale and time zone, so the start date is the device's local day,
        // written as four-digit year, month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        SearchTournamentsQuery query = SearchTournamentsQuery
                .builder()
                .startDate(sdf.format(new Date()))
                .isFishOn(true)
                .page(1)
                .build();

        // A non-empty series code replaces the whole query, and the series query sets no start
        // date or fish-on filter. An empty code keeps the date search. Both ask only for page 1.
        if(tournament != null && tournament.getSeriesCode().length() > 0) {
            query = SearchTournamentsQuery
                    .builder()
                    .seriesCode(tournament.getSeriesCode())
                    .page(1)
                    .build();
        }

        apolloClient.query(query).enqueue(new ApolloCall.Callback<SearchTournamentsQuery.Data>() {
            @Override
            public void onResponse(com.apollographql.apollo.api.Response<SearchTournamentsQuery.Data> response) {
                // Apollo calls back off the main thread, so the view work is posted to the UI
                // thread; a fragment detached meanwhile has no activity and skips it. An answer
                // with errors has no data and leaves the list as it was.
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (response.data() != null) {
                    tournaments = response.data().tournaments();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (tournaments != null) {
                            // Each answer builds a fresh adapter over tournaments.
                            setupRecyclerView();
                        }
                    }
                });

            }

            @Override
            public void onFailure(ApolloException e) {
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure only stops the progress bar; the previous list stays.
                        hideProgress();
                    }
                });
            }
        });
    }

    private void setupRecyclerView() {
        TournamentsRecyclerViewAdapter adapter = new TournamentsRecyclerViewAdapter(tournaments, this, getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Implemented by whoever opens the list, to act on the chosen search result.
     */
    public interface TournamentsFragmentListener {
        void onTournamentSelection(SearchTournamentsQuery.Tournament item);
    }

}
