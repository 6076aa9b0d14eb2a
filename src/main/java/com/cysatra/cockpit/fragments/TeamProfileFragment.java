/*
 * Shows one team's profile. It has a header with avatar, name and subtitle, a button that follows
 * or unfollows the team through a push tag named by team.channelName(), and three tabbed pages:
 * Feed, Anglers and Stats. onCreateView starts loadTeam, whose response replaces team with the
 * server copy, fills the header, links each parsed angler to that team and only then attaches the
 * pager. While the profile is shown the action bar reads "Team Profile" and the drawer toggle is
 * hidden; onDetach puts back prevTitle and, at the bottom of the back stack, the toggle.
 */
package com.cysatra.cockpit.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.fragments.account.AnglersFragment;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.services.ReelPushyService;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamProfileFragment extends BaseFragment {

    private Team team;
    /**
     * The action bar title to restore when the profile is left; when null, the title is left
     * unchanged.
     */
    private String prevTitle;

    private ViewPager viewPager;
    private TeamPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ArrayList<Angler> anglers;

    private SimpleDraweeView avatar;
    private TextView nameView;
    private TextView subtitleView;
    private Button followButton;
    /**
     * Mirrors whether the team's channel is tagged in ReelPushyService; each click flips it
     * together with the button's text and colour.
     */
    private Boolean isFollowing = false;

    public static TeamProfileFragment newInstance(Tournament tournament, Team team, String prevTitle) {
        TeamProfileFragment fragment = new TeamProfileFragment();
        fragment.tournament = tournament;
        fragment.team = team;
        fragment.prevTitle = prevTitle;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            team = savedInstanceState.getParcelable("team");
            prevTitle = savedInstanceState.getString("prevTitle");
        }
        // The host must be an AppCompatActivity or the cast throws; without a support action bar
        // the title is not touched.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Team Profile");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("team", team);
        outState.putString("prevTitle", prevTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_profile, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        avatar = view.findViewById(R.id.avatar);
        nameView = view.findViewById(R.id.nameView);
        subtitleView = view.findViewById(R.id.subtitleView);
        followButton = view.findViewById(R.id.followButton);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabs);
        followButton.setBackgroundColor(followColor());
        // The button stays invisible until setupTeam runs after a successful load, so it cannot be
        // pressed before the team is shown.
        followButton.setVisibility(View.INVISIBLE);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isFollowing) {
                    // Following adds the channel tag and unfollowing removes it; the button and
                    // isFollowing change at once, with no reply awaited.
                    ReelPushyService.getInstance().addTag(team.channelName());
                    followButton.setText(R.string.following);
                    followButton.setBackgroundColor(followingColor());
                    isFollowing = true;
                }else{
                    ReelPushyService.getInstance().removeTag(team.channelName());
                    followButton.setBackgroundColor(followColor());
                    followButton.setText(R.string.follow);
                    isFollowing = false;
                }
            }
        });
        pagerAdapter = new TeamPagerAdapter(getChildFragmentManager());
        // The viewer is wired only if the team passed in already has an avatar. It reads team at
        // click time, so after a load it opens the loaded team's originalAvatar.
        if(team.hasAvatar()) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<String> images = new ArrayList<>();
                    images.add(team.originalAvatar);
                    new ImageViewer.Builder<>(getActivity(), images)
                            .setStartPosition(view.getVerticalScrollbarPosition())
                            .show();
                }
            });
        }
        // The request is asynchronous, so the following-state lines below run before its answer
        // arrives.
        loadTeam();

        // The starting state comes from the local tag, not the server; when not following, the
        // button keeps the followColor() set above.
        isFollowing = ReelPushyService.getInstance().alreadyTagged(team.channelName());

        if(isFollowing){
            followButton.setText(R.string.following);
            followButton.setBackgroundColor(followingColor());
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(prevTitle != null){
            actionBar.setTitle(prevTitle);
        }
        // With an empty back stack this profile was the bottom screen, so the drawer toggle is
        // shown again; otherwise it stays hidden.
        if(getFragmentManager().getBackStackEntryCount() == 0) {
            mFragmentListener.showDrawerToggle(true);
        }
        mFragmentListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden each time the profile comes back to the foreground, undone in onDetach.
        mFragmentListener.showDrawerToggle(false);
    }

    private void loadTeam(){

        showProgress();

        // Fetches the team from baseUrl with the Authorization header; the "data" object holds
        // both the team fields and an "anglers" array.
        AndroidNetworking.
                get(baseUrl + "tournaments/" + tournament.getTournamentId() + "/teams/" + team.getTeamID() + ".json")
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {

                        Log.d("Get Team", result.toString());
                        try {
                            JSONObject data = result.getJSONObject("data");
                            // team is replaced before setupTeam and setupViewPager, so both use
                            // the server copy. A JSONException partway, such as a missing
                            // "anglers" array, leaves the header filled but no pager. The progress
                            // bar is hidden in either case.
                            team = Team.createTeam(data);
                            setupTeam();
                            anglers = Angler.createAnglers(data.getJSONArray("anglers"));
                            for(Angler angler :anglers){
                                angler.setTeam(team);
                            }
                            setupViewPager();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hideProgress();

                    }

                    @Override
                    public void onError(ANError anError) {
                        // After an error the header and pager stay unfilled and the follow button
                        // stays invisible.
                        showErrorDialog(anError);
                        hideProgress();
                    }
                });
    }

    private void setupViewPager(){

        // getItem reads these fields when it builds pages, so they are set before setAdapter.
        pagerAdapter.team = team;
        pagerAdapter.anglers = anglers;
        pagerAdapter.tournament = tournament;
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager, tabLayout);
    }

    private void setupTeam(){
        nameView.setText(team.getName());
        subtitleView.setText(team.getSubtitle());
        followButton.setVisibility(View.VISIBLE);
        if(team.hasAvatar()){
            Uri uri = Uri.parse(team.getOriginalAvatar());
            avatar.setImageURI(uri);
        }
    }

    /**
     * Three fixed pages: position 0 is the team feed, 1 is the anglers list and any other position
     * is the team's stats. getPageTitle uses the same order.
     */
    class TeamPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<Angler> anglers;
        Team team;
        Tournament tournament;
        public TeamPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            if(position == 0){
                return ActivityFeedFragment.newInstance(tournament, team);
            }else if (position == 1){
                    return AnglersFragment.newInstance(tournament, team, false);
                }else{
                return StatFragment.newInstance(tournament, team);
            }

        }
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                case 0: return "Feed";
                case 1: return "Anglers";
                default: return "Stats";
            }
        }
    }
}
