/*
 * Shows one angler's profile: name, subtitle, avatar, a follow button, and a two-tab pager holding
 * that angler's feed and stats. Following means a push tag named by angler.channelName() is set in
 * ReelPushyService. The button adds or removes that tag, and isFollowing mirrors it, read from the
 * service whenever the view is created. The action bar title is set in onCreate and set back to
 * prevTitle in onDetach. The drawer toggle is hidden while the fragment is resumed and shown again
 * on detach when the back stack is empty.
 */
package com.cysatra.cockpit.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.services.ReelPushyService;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.List;

public class AnglerProfileFragment extends BaseFragment {

    private Angler angler;
    private SimpleDraweeView avatar;
    private TextView nameView;
    private TextView subtitleView;
    private Button followButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;


    /**
     * Tracks the button's state. The constructor's false is replaced in onCreateView by the
     * service's tag state.
     */
    private Boolean isFollowing;

    public AnglerProfileFragment(){
        isFollowing = false;
    }

    public static AnglerProfileFragment newInstance(Tournament tournament, Angler angler, String prevTitle){
        AnglerProfileFragment fragment = new AnglerProfileFragment();
        fragment.tournament = tournament;
        fragment.angler = angler;
        fragment.prevTitle = prevTitle;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be an AppCompatActivity, or this cast throws.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Angler Profile");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View fragmentView = inflater.inflate(R.layout.fragment_angler_profile, container, false);
        progressBar = (ProgressBar)fragmentView.findViewById(R.id.progressBar);
        // Nothing is fetched here, because every field shown comes from the Angler passed to
        // newInstance, so the progress bar is hidden at once.
        hideProgress();

        avatar = (SimpleDraweeView)fragmentView.findViewById(R.id.avatar);
        nameView = (TextView)fragmentView.findViewById(R.id.nameView);
        subtitleView = (TextView)fragmentView.findViewById(R.id.subtitleView);
        followButton = (Button)fragmentView.findViewById(R.id.followButton);
        viewPager = (ViewPager)fragmentView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout)fragmentView.findViewById(R.id.tabs);


        followButton.setBackgroundColor(followColor());
        // The button stays hidden until setupAngler has filled in the angler's details.
        followButton.setVisibility(View.INVISIBLE);


        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the tag, the button's look and the flag together, without waiting
                // for any reply from the service.
                if(!isFollowing){
                    ReelPushyService.getInstance().addTag(angler.channelName());
                    followButton.setText(R.string.following);
                    followButton.setBackgroundColor(followingColor());
                    isFollowing = true;
                }else{
                    ReelPushyService.getInstance().removeTag(angler.channelName());
                    followButton.setBackgroundColor(followColor());
                    followButton.setText(R.string.follow);
                    isFollowing = false;
                }

            }
        });

        setupSponsorBanner(fragmentView);

        // The full-size viewer is wired only when the angler has an avatar; otherwise tapping the
        // avatar does nothing.
        if(angler.hasAvatar()){
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    List<String> photoUrls = new ArrayList<>();
                    photoUrls.add(angler.originalAvatar);

                    new ImageViewer.Builder(getActivity(), photoUrls )
                            .setStartPosition(view.getVerticalScrollbarPosition())
                            .show();
                }
            });

        }
        nameView.setTextColor(MyConstants.accentColor);
        subtitleView.setTextColor(MyConstants.primaryColor);
        followButton.setBackgroundColor(followColor());

        setupAngler();

        setupViewPager();

        ReelPushyService pushyService = ReelPushyService.getInstance();

        // When the angler is not followed, the follow colour set above stays; only the following
        // state needs its text and colour changed here.
        isFollowing = pushyService.alreadyTagged(angler.channelName());
        if(isFollowing){
            followButton.setText(R.string.following);
            followButton.setBackgroundColor(followingColor());
        }

        return fragmentView;
    }


    @Override
    public void onDetach() {
        super.onDetach();

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(prevTitle);
        }

        // The drawer toggle comes back only when no profile or other entry remains on the back
        // stack. The listener is cleared after that.
        if(getFragmentManager().getBackStackEntryCount() == 0){
            mFragmentListener.showDrawerToggle(true);
        }
        mFragmentListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on mFragmentListener being set again before each resume, because onDetach clears
        // it.
        mFragmentListener.showDrawerToggle(false);
    }

    private void setupViewPager(){

        // The child fragment manager holds the two tab fragments, since they are nested inside
        // this fragment.
        AnglerPagerAdapter pagerAdapter = new AnglerPagerAdapter(getChildFragmentManager());
        // Both fields are set before setAdapter so that getItem already has them when the pager
        // asks for its first page.
        pagerAdapter.angler = angler;
        pagerAdapter.tournament = tournament;
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        setupViewPager(viewPager, tabLayout);

    }

    private void setupAngler(){
        nameView.setText(angler.getName());
        subtitleView.setText(angler.subtitle());

        followButton.setVisibility(View.VISIBLE);

        if(angler.hasAvatar()){
            Uri imageUri = Uri.parse(this.angler.originalAvatar);
            avatar.setImageURI(imageUri);
        }
    }


    /**
     * Position 0 is the angler-filtered ActivityFeedFragment, and every other position is
     * StatFragment. With getCount fixed at 2, that means exactly a feed tab and a stats tab.
     */
    class AnglerPagerAdapter extends FragmentStatePagerAdapter {

        Tournament tournament;
        Angler angler;

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        public AnglerPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            if(position == 0){
                return ActivityFeedFragment.newInstance(tournament, angler);
            }
            return StatFragment.newInstance(tournament, angler);
        }



        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow getItem's order; any other position gets an empty title.
            switch (position) {
                case 0:
                    return "Feed";
                case 1:
                    return "Stats";
            }
            return "";
        }
    }
}
