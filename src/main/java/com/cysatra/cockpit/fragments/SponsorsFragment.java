/*
 * Builds the list of sponsors for one tournament and opens a sponsor's web page when its row is
 * tapped. newInstance stores the tournament and the category. onCreateView then filters the
 * tournament's sponsors once into the sponsors list. SponsorsAdapter draws each row's image from
 * that same list, and the click listener reads from it too, so a row's position always names the
 * sponsor it shows. The progress bar is hidden and pull-to-refresh is turned off, because the data
 * arrives with the tournament and is not fetched here.
 */
package com.cysatra.cockpit.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Sponsor;
import com.cysatra.cockpit.models.Tournament;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tournament's sponsors, or only those of one category (e.g. "weigh station"). A tap
 * opens the sponsor's web page.
 */
public class SponsorsFragment extends BaseFragment {

    /**
     * Null means no filter; newInstance is the only place that sets it.
     */
    private String category;
    /**
     * Shared by the adapter and the item click listener, so that position in onItemClick indexes
     * the same sponsor the row displays.
     */
    private List<Sponsor> sponsors;

    public SponsorsFragment() {
    }

    /**
     * A null category lists every sponsor.
     */
    public static SponsorsFragment newInstance(Tournament tournament, String category) {
        SponsorsFragment fragment = new SponsorsFragment();
        fragment.tournament = tournament;
        fragment.category = category;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        setupProgressBar(view);
        progressBar.setVisibility(View.GONE);
        // The list comes with the tournament, so there is nothing to refresh.
        setupSwipeRefreshLayout(view);
        swipeRefreshLayout.setEnabled(false);

        sponsors = new ArrayList<>();
        // The list is rebuilt each time the view is created, so it always matches the tournament's
        // sponsors at that moment.
        for (Sponsor sponsor : tournament.getSponsors()) {
            // The match ignores case, so the category "Weigh Station" matches a sponsor whose
            // category is "weigh station". equalsIgnoreCase returns false for a null
            // sponsor.category, so a sponsor without a category appears only when no filter is
            // set.
            if (category == null || category.equalsIgnoreCase(sponsor.category)) {
                sponsors.add(sponsor);
            }
        }

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(new SponsorsAdapter(getActivity(), sponsors));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ACTION_VIEW with the parsed webURL lets the system choose an app to open the
                // page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsors.get(position).webURL));
                startActivity(browserIntent);
            }
        });

        emptyTextView = (TextView) view.findViewById(R.id.empty_message);
        emptyTextView.setText("No sponsors");
        // The empty message is only ever made visible here and is never hidden again; the list
        // does not change after this point.
        if (sponsors.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentListener.showDrawerToggle(true);
    }

    /**
     * Wraps the same sponsors list the fragment keeps, so getItem(position) and
     * sponsors.get(position) return the same object.
     */
    static class SponsorsAdapter extends ArrayAdapter<Sponsor> {

        SponsorsAdapter(Context context, List<Sponsor> sponsors) {
            super(context, R.layout.sponsor_layout, sponsors);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only a new one is inflated, so every step below must
            // reset whatever a row shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.sponsor_layout, parent, false);
            }
            SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.sponsor_image);
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            // Loads the sponsor's retinaURL into the row, which replaces the image left over from
            // a recycled row.
            imageView.setImageURI(Uri.parse(getItem(position).retinaURL));
            return convertView;
        }
    }
}
