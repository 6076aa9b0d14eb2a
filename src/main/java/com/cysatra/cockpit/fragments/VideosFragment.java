/*
 * Shows a tournament's videos in a RecyclerView and plays one in MediaActivity when it is tapped.
 * onCreateView either fetches the list or, if it is already loaded, rebuilds the adapter on the
 * new view, and refreshData fetches again. loadVideos requests up to 1000 videos in a single page,
 * stores them in videos and calls setupRecyclerView, which shows either the list or an empty
 * message. The progress bar and pull-to-refresh spinner are cleared after every response or error.
 */
package com.cysatra.cockpit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.activities.MediaActivity;
import com.cysatra.cockpit.adapters.VideosRecyclerViewAdapter;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Video;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosFragment extends BaseFragment implements VideosRecyclerViewAdapter.OnVideoInteractionListener {

    private List<Video> videos;
    private RecyclerView recyclerView;

    public VideosFragment() {
    }

    /**
     * Only the tournament is set; videos stays null until loadVideos succeeds.
     */
    public static VideosFragment newInstance(Tournament tournament) {
        VideosFragment fragment = new VideosFragment();
        fragment.tournament = tournament;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyTextView = (TextView) view.findViewById(R.id.empty_message);
        // setupRecyclerView shows this message when the server returns no videos.
        emptyTextView.setText(getResources().getString(R.string.empty_videos));
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);


        setupSwipeRefreshLayout(view);
        setupSponsorBanner(view);
        // videos is null until the first load succeeds, so a recreated view whose videos are
        // already loaded skips the fetch and shows them on the new RecyclerView.
        if (videos == null) {
            // The list and the empty message both stay invisible while the first request runs, so
            // only the progress bar shows.
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.INVISIBLE);
            loadVideos();
        } else {
            setupRecyclerView();
            progressBar.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks the host, through mFragmentListener, to show the drawer toggle on each resume.
        mFragmentListener.showDrawerToggle(true);
    }


    @Override
    public void refreshData() {
        super.refreshData();
        loadVideos();
    }

    private void loadVideos() {
        // Hides the empty message during a reload; setupRecyclerView shows it again if the new
        // list is empty.
        emptyTextView.setVisibility(View.INVISIBLE);
        // per_page=1000 asks for up to 1000 videos in one response, and no further pages are
        // requested. This request uses baseUrl and authHeader, whereas TripScoresFragment uses
        // v2BaseUrl and a bearer header.
        AndroidNetworking.get(baseUrl + "tournaments/" + tournament.getTournamentId() + "/videos.json?per_page=1000")
                .addHeaders("Authorization", authHeader)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get Videos", response.toString());
                        try {
                            JSONArray array = response.getJSONArray("data");
                            // On bad JSON, videos keeps its earlier value and the adapter is not
                            // rebuilt.
                            videos = Video.createVideos(array);
                            setupRecyclerView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ANError error) {
                        // On error, videos stays as it was. If it is still null, the next
                        // onCreateView tries the fetch again.
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Needs videos to be non-null, and sets a fresh adapter each time. Example: an empty first
     * result sets the adapter but makes only the empty message visible, so the RecyclerView stays
     * invisible as onCreateView left it.
     */
    private void setupRecyclerView() {
        VideosRecyclerViewAdapter videosRecyclerViewAdapter = new VideosRecyclerViewAdapter(videos, VideosFragment.this, getActivity());
        recyclerView.setAdapter(videosRecyclerViewAdapter);
        if (videos.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoInteraction(Video item) {
        // Plays the tapped video's videoURL, passed under the "url" extra.
        Intent i = new Intent(getActivity(), MediaActivity.class);
        i.putExtra("url", item.videoURL);
        startActivity(i);
    }
}
