/*
 * Binds one trip to a feed row with the boat name, trip number, status and points, plus a
 * swipeable pager of the trip's media. setupTrip rebuilds the videos list from the trip: cover URL
 * strings for the start and end videos, then Score objects for scores with assets. The inner
 * PagerAdapter, the page listener, setupPage and the URL helpers all read that shared list by
 * index, together with the stored trip. Paging updates the count label and the subtitle under the
 * pager. Row taps reach the listener as trip interactions, and page taps reach it as URLs.
 */
package com.cysatra.cockpit.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.fragments.TripVideoFragment;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.Trip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TripActivityViewHolder extends BaseViewHolder {

    public final TextView titleView;
    public final TextView subtitleView;
    public final SimpleDraweeView avatarView;
    public final TextView countLabel;
    public final TextView viewpagerSubtitle;
    public final ViewPager viewPager;
    private FragmentManager fragmentManager;
    /**
     * Mixed list of String cover URLs and Score objects, indexed by pager page, in the order start
     * cover, end cover, then qualifying scores.
     */
    private ArrayList<Object> videos;
    private Trip trip;
    /**
     * Row background chosen in setupTrip and passed to each page fragment as the adapter creates
     * it.
     */
    private int backgroundColor;

    private PagerAdapter pagerAdapter;
    private int currentPosition;

    private OnTripActivitySelectedListener listener;

    public TripActivityViewHolder(View view, Context context, FragmentManager fragmentManager, OnTripActivitySelectedListener listener) {
        super(view, context);

        titleView = (TextView) view.findViewById(R.id.boatname);
        subtitleView = (TextView) view.findViewById(R.id.subtitle);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
        viewpagerSubtitle = (TextView) view.findViewById(R.id.viewpager_subtitle);
        countLabel = (TextView) view.findViewById(R.id.count_label);
        viewPager = (ViewPager) view.findViewById(R.id.trip_view_pager);

        this.fragmentManager = fragmentManager;
        this.listener = listener;

        titleView.setTextColor(MyConstants.primaryColor);
        subtitleView.setTextColor(MyConstants.textColor);
        viewpagerSubtitle.setTextColor(MyConstants.textColor);

    }

    public void setupTrip(Trip trip, int position) {

        this.trip = trip;

        titleView.setText(trip.boat.name);
        subtitleView.setText(String.format("Trip %s - %s\n%s points", trip.tripNumber, trip.status, trip.points));


        videos = new ArrayList<>();
        // A start or end video counts only when its string is longer than 25 characters; the list
        // then holds its cover URL rather than the video itself.
        if (trip.startVideo != null && trip.startVideo.length() > 25) {
            videos.add(trip.startVideoCoverUrl);
        }
        if (trip.endVideo != null && trip.endVideo.length() > 25) {
            videos.add(trip.endVideoCoverUrl);
        }

        // Scores with status 7 or with no assets are skipped, which keeps the assets.get(0) calls
        // in the URL helpers in range.
        for (Score score : trip.getScores()) {
            if (score.status != 7 && score.assets.size() > 0) {
                videos.add(score);
            }
        }

        // The pager takes the trip id as its view id, giving each row's pager its own container id
        // for the fragments the adapter adds. A tripId that is not a decimal integer throws
        // NumberFormatException here.
        viewPager.setId(Integer.parseInt(trip.tripId));
        pagerAdapter = new PagerAdapter(fragmentManager);

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change rewrites the count label and subtitle for the newly selected
                // index.
                setupPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTripInteraction(trip);
            }
        });


        backgroundColor = ContextCompat.getColor(context, R.color.colorPrimaryExtraLight);

        // Even positions are white and odd positions the extra-light primary color.
        if (position % 2 == 0)
            backgroundColor = Color.WHITE;

        mView.setBackgroundColor(backgroundColor);

        // only display if this trip has at least 1 video
        if (videos.size() > 0) {
            // Views are made visible before setupPage(0), which then hides the count label again
            // when there is only one item. For example, a trip with only a start video shows its
            // subtitle but no '1/1'.
            countLabel.setVisibility(View.VISIBLE);
            viewpagerSubtitle.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);

            setupPage(0);

        } else {
            countLabel.setVisibility(View.GONE);
            viewpagerSubtitle.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        }
    }

    private void setupPage(int position) {

        // With zero or one item the counter is hidden; this method never shows it, so its
        // visibility otherwise comes from setupTrip.
        if (videos.size() <= 1) {
            countLabel.setVisibility(View.GONE);
        }

        currentPosition = position;

        // Pages are numbered from 1 for display, so the second of three items reads 2/3.
        countLabel.setText(String.format("%s/%s", position + 1, videos.size()));

        String subtitle = "";

        Object videoItem = videos.get(position);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd @ hh:mm a");


        // A score page shows the score's message; the other pages show the trip's start or end
        // time reformatted, for example 'Started: ' followed by the MMM dd @ hh:mm a form.
        if (videoItem instanceof Score) {
            Score score = (Score) videoItem;
            subtitle = score.message;
        } else {
            // Non-score items are the start video, at 0 when setupTrip listed it, and the end
            // video. A date that fails to parse leaves the subtitle empty.
            if (position == 0 && trip.startVideo != null && trip.startVideo.length() > 25) {

                Date date = null;
                try {
                    date = df.parse(trip.startDate);
                    subtitle = String.format("Started: %s", displayFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {

                Date date = null;
                try {
                    date = df.parse(trip.endDate);
                    subtitle = String.format("Ended: %s", displayFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        viewpagerSubtitle.setText(subtitle);
    }


    /**
     * Scores yield their first asset's original URL; string items are already cover URLs and are
     * returned unchanged.
     */
    private String getUrlAtPosition(int position) {
        Object object = videos.get(position);
        String url = "";

        if (object instanceof Score) {
            url = ((Score) object).assets.get(0).originalUrl;
        } else {
            url = (String) object;
        }

        return url;
    }

    /**
     * The cover URL doubles as the thumbnail for start and end items, while scores use their first
     * asset's thumbnail.
     */
    private String getThumbUrlAtPosition(int position) {
        Object object = videos.get(position);
        String url = "";

        if (object instanceof Score) {
            url = ((Score) object).assets.get(0).videoThumbnail;
        } else {
            url = (String) object;
        }

        return url;
    }


    /**
     * One page per entry in videos, reading the outer list on each call, so it must be attached
     * only after setupTrip has filled that list.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The listener captures this page's position, so a tap reports the URL for the page
            // that built the fragment.
            TripVideoFragment.OnSelectionListener selectionListener = new TripVideoFragment.OnSelectionListener() {
                @Override
                public void onVideoUrlSelected(String url) {
                    // Start and end clicks open the trip's real video URL, not the cover in the
                    // list; the start is at 0 when listed, and the end is the other non-score item.
                    if (position == 0 && trip.startVideo != null && trip.startVideo.length() > 25) {
                        listener.onUrlInteraction(trip.startVideo);
                    } else if (!(videos.get(position) instanceof Score)) {
                        listener.onUrlInteraction(trip.endVideo);
                    } else {
                        listener.onUrlInteraction(getUrlAtPosition(position));
                    }
                }
            };

            return TripVideoFragment.newInstance(getThumbUrlAtPosition(position), backgroundColor, selectionListener);
        }
    }

    /**
     * Callbacks to the host: a row tap passes the whole trip, and a page tap passes the URL to
     * open.
     */
    public interface OnTripActivitySelectedListener {
        void onTripInteraction(Trip trip);

        void onUrlInteraction(String url);
    }
}
