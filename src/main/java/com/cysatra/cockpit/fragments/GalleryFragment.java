/*
 * Shows a tournament's photos in a grid and opens a single photo on tap. onCreateView requests the
 * list only while photos is null. loadPhotos parses the response into photos and calls
 * setupGridView, which attaches the adapter and shows either the grid or the empty message.
 * showPhoto places a PhotoFragment over this one on the back stack.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.adapters.PhotoAdapter;
import com.cysatra.cockpit.models.Photo;
import com.cysatra.cockpit.models.Tournament;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends BaseFragment {
    private OnFragmentInteractionListener mListener;
    private GridView gridView;
    /**
     * Null until the first successful response. Once set, it stops onCreateView from requesting
     * again.
     */
    private List<Photo> photos;

    public GalleryFragment() {

    }

    public static GalleryFragment newInstance(Tournament tournament) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.tournament = tournament;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        gridView = (GridView) rootView.findViewById(R.id.gridview);

        emptyTextView = (TextView) rootView.findViewById(R.id.empty_message);
        emptyTextView.setText(getResources().getString(R.string.empty_photos));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The grid and the empty message start hidden, so neither shows before the response
        // decides which one fits.
        if (photos == null) {
            gridView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.INVISIBLE);
            loadPhotos();
        }

        return rootView;
    }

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

        mFragmentListener.showDrawerToggle(true);
    }

    private void loadPhotos() {
        emptyTextView.setVisibility(View.INVISIBLE);
        // per_page=1000 asks for the photos in a single page of up to 1000; no further pages are
        // requested.
        AndroidNetworking.get(baseUrl + "tournaments/" + tournament.getTournamentId() + "/photos.json" + "?per_page=1000")
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get tournament", response.toString());
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            photos = Photo.createPhotos(jsonArray);
                            setupGridView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The spinner is hidden whether or not parsing succeeded. On a parse
                        // failure, photos stays null and the grid stays hidden.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network error only the spinner is hidden and no message appears.
                        // photos stays null, so a later onCreateView requests again.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The adapter and the click listener share the same photos list, so a tapped position maps to
     * the photo shown at that cell.
     */
    private void setupGridView() {
        PhotoAdapter photoAdapter = new PhotoAdapter(photos, getActivity());
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showPhoto(photos.get(position));
            }
        });

        // Only one of the two is made visible: the empty message for zero photos, otherwise the
        // grid.
        if (photos.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This fragment is hidden rather than replaced, so pressing back removes the photo and shows
     * the grid again with its state. The photo is handed over by setting the field directly, not
     * through arguments.
     */
    private void showPhoto(Photo photo) {
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.hide(this);
        PhotoFragment photoFragment = new PhotoFragment();
        photoFragment.photo = photo;
        trans.add(R.id.fragmentContent, photoFragment).addToBackStack("photo").commit();
    }
}
