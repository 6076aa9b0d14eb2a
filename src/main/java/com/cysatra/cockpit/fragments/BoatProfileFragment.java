/*
 * Shows one boat's profile with a header for the name, subtitle, avatar and follow button, and a
 * tabbed pager whose tabs depend on tournament settings. newInstance sets the tournament, boat and
 * previous title, and onCreate restores them after recreation and titles the bar "Boat Profile".
 * Following adds or removes a push subscription tag made from the boat's channel name through
 * ReelPushyService, and the starting state is read back from the service. While resumed, the
 * drawer toggle is hidden; on detach, the previous title returns and the toggle reappears once the
 * back stack is empty.
 */
package com.cysatra.cockpit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.fragments.account.AnglersFragment;
import com.cysatra.cockpit.fragments.account.CrewFragment;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.services.ReelPushyService;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.List;

public class BoatProfileFragment extends BaseFragment {
    private Boat boat;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Mirrors whether the push service holds the boat's tag; read in onCreateView and flipped by
     * each follow click.
     */
    private Boolean isFollowing = false;

    /**
     * Tab labels in display order; the adapter also uses each label as the key that picks the page
     * fragment.
     */
    private ArrayList<String> titles;


    private Button followButton;

    private SimpleDraweeView avatar;
    private TextView nameView;
    private TextView subtitleView;


    /**
     * The values are set straight on the fields, and onCreateView reads them; onSaveInstanceState
     * keeps them for a system-created instance.
     */
    public static BoatProfileFragment newInstance(Tournament tournament, Boat boat, String prevTitle) {
        BoatProfileFragment fragment = new BoatProfileFragment();
        fragment.tournament = tournament;
        fragment.boat = boat;
        fragment.prevTitle = prevTitle;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            boat = savedInstanceState.getParcelable("boat");
            // The tournament is already restored by the base onCreate; the boat and title are kept
            // by this class's onSaveInstanceState.
            prevTitle = savedInstanceState.getString("prevTitle");
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Boat Profile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("boat", boat);
        outState.putString("prevTitle", prevTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_team_profile, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // No swipe layout is set up on this screen, so this only hides the progress bar.
        hideProgress();

        avatar = (SimpleDraweeView) v.findViewById(R.id.avatar);
        nameView = (TextView) v.findViewById(R.id.nameView);
        subtitleView = (TextView) v.findViewById(R.id.subtitleView);
        followButton = (Button) v.findViewById(R.id.followButton);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        tabLayout = (TabLayout)v.findViewById(R.id.tabs);



        nameView.setTextColor(MyConstants.accentColor);
        subtitleView.setTextColor(MyConstants.primaryColor);
        followButton.setBackgroundColor(followColor());

        // Invisible rather than gone keeps its layout space until setupBoat shows it.
        followButton.setVisibility(View.INVISIBLE);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click subscribes or unsubscribes first, then updates the label, color and
                // flag to match.
                if (!isFollowing) {
                    ReelPushyService.getInstance().addTag(boat.channelName());
                    followButton.setText(R.string.following);
                    followButton.setBackgroundColor(followingColor());
                    isFollowing = true;
                }
                else {
                    ReelPushyService.getInstance().removeTag(boat.channelName());
                    followButton.setBackgroundColor(followColor());
                    followButton.setText(R.string.follow);
                    isFollowing = false;
                }
            }
        });


        // The viewer is wired only when the boat has an avatar URL, and it opens that single image
        // full screen.
        if (boat.avatar != null) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> urls = new ArrayList<>();
                    urls.add(boat.avatar);
                    new ImageViewer.Builder<>(getActivity(), urls)
                            .setStartPosition(v.getVerticalScrollbarPosition())
                            .show();
                }
            });
        }


        setupBoat();
        setupViewPager();

        // Read after the views are set up, so the button shows "following" when the boat was
        // tagged earlier; otherwise it keeps the layout's label and follow color.
        isFollowing = ReelPushyService.getInstance().alreadyTagged(boat.channelName());
        if (isFollowing) {
            followButton.setText(R.string.following);
            followButton.setBackgroundColor(followingColor());
        }

        // Setting the banner view here lets the base onResume start the sponsor rotation.
        setupSponsorBanner(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(prevTitle);
        }

        // An empty back stack means no pushed screen remains, so the drawer toggle is shown again.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mFragmentListener.showDrawerToggle(true);
        }
        // Cleared so the detached fragment keeps no reference to the activity.
        mFragmentListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the drawer toggle while the profile is shown; the base onResume has already
        // started the sponsor rotation.
        mFragmentListener.showDrawerToggle(false);
    }

    // Private functions
    private void setupViewPager() {
        // With angler participants and public payouts the tabs are Feed, Anglers, Crew, Divisions,
        // Stats; with neither only Feed and Stats remain.
        titles = new ArrayList<String>();
        titles.add("Feed");
        if (tournament.hasAnglerParticipants()) {
            titles.add("Anglers");
            titles.add("Crew");
        }
        if (tournament.publicPayouts) {
            titles.add("Divisions");
        }
        titles.add("Stats");
        // Pages use the child fragment manager because they live inside this fragment, which is
        // the fragment the base show methods hide when a page opens another profile.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Calls the static base helper that colors the tabs.
        setupViewPager(viewPager, tabLayout);
    }

    private void setupBoat() {
        nameView.setText(boat.getName());
        subtitleView.setText(boat.subtitle);
        followButton.setVisibility(View.VISIBLE);
        avatar.setImageURI(boat.getAvatarUri());
    }


    /**
     * Creates each page on demand from its label in titles, and the page count always equals the
     * label count.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int pos) {
            // "Divisions" has no case and falls through to the return after the switch.
            switch (titles.get(pos)) {
                case "Feed":
                    return ActivityFeedFragment.newInstance(tournament, boat);
                case "Anglers":
                    return AnglersFragment.newInstance(tournament, boat, false);
                case "Stats":
                    return StatFragment.newInstance(tournament, boat);
                case "Crew":
                    return CrewFragment.newInstance(tournament, null, boat, false);
            }
            return DivisionsFragment.newInstance(tournament, null, boat, false);
        }

        @Override
        public int getItemPosition(final Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


}
