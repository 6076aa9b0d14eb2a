/*
 * Shows the signed-in user's account dashboard for one tournament and routes to that user's score,
 * angler, trip, boat, payout, layday and photo screens. On view creation, and on recreation,
 * loadDashboard fetches the tournament dashboard and fills the boat, team, anglers, trips and the
 * admin and participant flags. It then always hands off to loadMe, which fetches the profile,
 * copies the admin flag onto it and builds the action list through setupUser. The list therefore
 * needs both requests to finish first. Photo submission runs from submitPhoto through the system
 * chooser, onActivityResult's copy into the cache directory and uploadFile.
 */
package com.cysatra.cockpit.fragments.account;

import static android.app.Activity.RESULT_FIRST_USER;
import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.drawee.view.DraweeView;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.activities.LaydayFormActivity;
import com.cysatra.cockpit.activities.ScoreFormActivity;
import com.cysatra.cockpit.activities.UserFormActivity;
import com.cysatra.cockpit.adapters.UserDashboardAdapter;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.fragments.payouts.PayoutsFragment;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;
import com.cysatra.cockpit.models.User;
import com.cysatra.cockpit.views.AvatarCircleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment {

    /**
     * Request code for the image chooser, matched in onActivityResult to tell a picked photo apart
     * from other results.
     */
    private static final int PHOTO_CHOOSER = 1112;
    /**
     * Replaced by each successful loadMe, and passed as an extra to the score, layday and user
     * forms and to the scores screen.
     */
    User mUser;
    /**
     * Set only when the dashboard has a non-null tournament_boat and never cleared, so a later
     * load without a boat keeps the earlier one. It gates the layday and boat list items.
     */
    Boat boat;
    Team team;
    ArrayList<Angler> anglers;
    ArrayList<Trip> trips;
    DraweeView mAvatarView;
    TextView mNameView;
    Button mEditButton;
    TextView tournamentNameView;

    /**
     * Comes from user.is_tournament_admin in the dashboard response and stays false when that key
     * is absent. loadMe copies it onto mUser.
     */
    Boolean isAdmin = false;
    /**
     * Read from the dashboard's is_participant key. It gates most non-admin list items.
     */
    Boolean isParticipant = false;

    /**
     * Sets fields directly rather than through arguments, so onSaveInstanceState has to save them
     * for recreation.
     */
    public static UserFragment newInstance(Tournament tournament, User user) {
        UserFragment fragment = new UserFragment();
        fragment.tournament = tournament;
        fragment.mUser = user;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the tournament and user come back from the saved bundle, and the dashboard
        // is reloaded because the other fields are not saved.
        if (savedInstanceState != null) {
            tournament = savedInstanceState.getParcelable("tournament");
            mUser = savedInstanceState.getParcelable("user");
            loadDashboard();
        }
        // Without this call, onCreateOptionsMenu is never called and the sign-out item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putParcelable("tournament", tournament);
        outState.putParcelable("user", mUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        tournamentNameView = view.findViewById(R.id.tournamentNameView);
        tournamentNameView.setTextColor(MyConstants.accentColor);
        progressBar = view.findViewById(R.id.progressBar);
        listView = view.findViewById(R.id.accountListView);
        mNameView = view.findViewById(R.id.nameView);
        mAvatarView = view.findViewById(R.id.avatar);
        mEditButton = view.findViewById(R.id.editButton);
        mEditButton.setBackgroundColor(MyConstants.accentColor);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUser();
            }
        });
        mNameView.setTextColor(MyConstants.primaryColor);
        // tournament must already be set here, either by newInstance or by the restore in
        // onCreate.
        tournamentNameView.setText(tournament.getName());
        AvatarCircleView avatarCircleView = view.findViewById(R.id.avatar_circle_view);
        avatarCircleView.setFillColor(MyConstants.primaryColor);

        // Shows the progress bar, which loadMe hides once the profile request ends in any way.
        loadDashboard();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_team_dashboard, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Only the sign-out item is handled here; every item, this one included, still goes on to
        // the superclass.
        if (id == R.id.action_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Are you sure you want to sign out of your account?");
            builder.setPositiveButton("Sign Out", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Signing out clears this tournament's passcode unlock, the participant flag
                    // and the access token. It then replaces this fragment with the login screen;
                    // replace rather than add means back does not return here.
                    preferencesManager.setHasUnlockedTournamentPasscode(tournament.getTournamentId(), false);
                    preferencesManager.setIsParticipant(false);
                    preferencesManager.setAccessToken(null);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Fragment fragment = LoginFragment.newInstance(tournament, null);
                    ft.replace(R.id.fragmentContent, fragment).commit();
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    actionBar.setTitle("Account Sign In");
                }
            });
            builder.setNegativeButton("Dismiss", null);
            AlertDialog alert = builder.create();
            alert.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is checked together with the chooser request code. RESULT_FIRST_USER is
        // handled without checking the request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_CHOOSER) {
                getActivity().finishActivity(PHOTO_CHOOSER);
                Uri returnUri = data.getData();
                // The provider's display name becomes the name of the cache file.
                String name = queryName(getActivity().getContentResolver(), returnUri);
                File cacheDir = getActivity().getCacheDir();
                // getName keeps only the last path segment, so a display name of "a/b/pic.jpg"
                // gives "pic.jpg".
                File tempFile = new File(cacheDir, new File(name).getName());
                try {
                    // The copy goes ahead only if the canonical file sits directly in the cache
                    // directory. Otherwise it returns with nothing written or uploaded.
                    if (!cacheDir.getCanonicalPath().equals(tempFile.getCanonicalFile().getParent())) {
                        return;
                    }
                    // Both streams are closed when the copy ends, also when it throws.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(returnUri);
                         FileOutputStream out = new FileOutputStream(tempFile)) {
                        Log.e("InputStream Size", "Size " + in);
                        // available() may report 0 for content streams, so keep a usable minimum size
                        byte[] buffer = new byte[Math.max(Math.min(in.available(), 1024 * 1024), 8192)];
                        int bytesRead;
                        // Only bytesRead bytes are written each pass, so a short final read adds
                        // no stale buffer bytes.
                        while ( (bytesRead = in.read(buffer)) != -1 ) {
                            out.write(buffer, 0, bytesRead);
                        }
                    }
                    Log.e("File Size", "Size " + tempFile.length());
                    // An empty copy is not uploaded.
                    if (tempFile.length() > 0) {
                        uploadFile(tempFile);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == RESULT_FIRST_USER) {
            // The user form reports a changed profile with this result code
            loadMe();
        }
    }

    /**
     * Queries the content provider with a null projection and reads the DISPLAY_NAME column from
     * the first row, closing the cursor before returning.
     */
    private String queryName(ContentResolver resolver, Uri uri) {
        Cursor returnCursor =
                resolver.query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = (returnCursor.getString(nameIndex));
        returnCursor.close();
        return name;
    }

    /**
     * Sends the file as a multipart POST to the tournament's photos endpoint in the
     * photo[attachment] field with the bearer header. The progress bar stays visible until one of
     * the two callbacks hides it.
     */
    void uploadFile(File file) {
        progressBar.setVisibility(View.VISIBLE);
        String url = String.format(v2BaseUrl + "tournaments/%s/photos.json", tournament.getTournamentId());
        AndroidNetworking.upload(url)
                .addMultipartFile("photo[attachment]",file)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        showAlertDialog("Photo successfully submitted.");
                    }
                    @Override
                    public void onError(ANError anError) {
                        showErrorDialog(anError);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * GETs the tournament dashboard, stores its sections in fields and then always calls loadMe.
     * It does so after success, a parse error and a network error alike, so the progress bar is
     * cleared and the list is built in every case.
     */
    void loadDashboard() {
        showProgress();
        String url = String.format(v2BaseUrl + "tournaments/%s/dashboard.json", tournament.getTournamentId());
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get Me", response.toString());
                        try {
                            JSONObject dataObject = response.getJSONObject("data");

                            // Each section overwrites its field only when its key is present and
                            // non-null; otherwise the value from an earlier load stays.
                            if (dataObject.has("tournament_boat") && !dataObject.isNull("tournament_boat")) {
                                boat = Boat.createBoat(dataObject.getJSONObject("tournament_boat"));
                            }
                            if (dataObject.has("tournament_team") && !dataObject.isNull("tournament_team")) {
                                team = Team.createTeam(dataObject.getJSONObject("tournament_team"));
                            }

                            if (dataObject.has("anglers") && !dataObject.isNull("anglers")) {
                                anglers = Angler.createAnglers(dataObject.getJSONArray("anglers"));
                                // Every angler is given the current boat, which may be one kept
                                // from an earlier load.
                                if (boat != null) {
                                    for (Angler angler : anglers) {
                                        angler.boat = boat;
                                    }
                                }
                            }
                            if (dataObject.has("trips") && !dataObject.isNull("trips")) {
                                trips = Trip.createTrips(dataObject.getJSONArray("trips"));
                            }
                            if (dataObject.has("user") && !dataObject.isNull("user")) {
                                JSONObject userObject = dataObject.getJSONObject("user");
                                if (userObject.has("is_tournament_admin")) {
                                    isAdmin = userObject.getBoolean("is_tournament_admin");
                                }
                            }
                            // getBoolean throws when is_participant is missing. The catch below
                            // then leaves isParticipant unchanged and skips the preference update.
                            isParticipant = dataObject.getBoolean("is_participant");
                            // The preferences are only ever set to true here. Clearing them
                            // happens on sign-out.
                            if (isParticipant || isAdmin) {
                                preferencesManager.setIsParticipant(true);
                                preferencesManager.setHasUnlockedTournamentPasscode(tournament.getTournamentId(), true);
                            }
                            loadMe();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadMe();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        showErrorDialog(anError);
                        loadMe();
                    }
                });
    }

    /**
     * GETs the profile with the bearer header. On success it rebuilds mUser and refreshes the
     * header and list; on failure it shows the error and only hides the progress bar.
     */
    void loadMe() {
        AndroidNetworking.get(v2BaseUrl + "me.json")
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get Me", response.toString());
                        try {
                            // The progress bar is hidden before parsing, so a malformed response
                            // still clears it.
                            hideProgress();
                            JSONObject dataObject = response.getJSONObject("data");
                            mUser = User.createUser(dataObject);
                            // The profile is parsed on its own, so the admin flag from the
                            // dashboard is copied on. UserScoresFragment reads mUser.isAdmin to
                            // choose which scores to load.
                            mUser.isAdmin = isAdmin;
                            setupUser();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        showErrorDialog(anError);
                        hideProgress();
                    }
                });
    }

    void setupUser() {
        mNameView.setText(mUser.fullName());
        // The avatar is set only when the profile has one, so an earlier image stays otherwise.
        if (mUser.avatar != null) {

            Uri uri = Uri.parse(mUser.avatar);
            mAvatarView.setImageURI(uri);
        }
        setupListView();
    }

    /**
     * Admins get exactly two fixed items whatever the tournament's userActions say. Other users
     * get one item per matching action: photo submission needs no participation, and the layday
     * and boat items also need a boat.
     */
    private void setupListView() {
        ArrayList<String> titles = new ArrayList<>();
        if (isAdmin) {
            titles.add("Manage Scores");
            titles.add("Submit A Score");
        } else {
            for (String userAction : tournament.userActions) {
                if (userAction.equals("submit-photos")) {
                    titles.add("Submit A Tournament Photo");
                } else if (userAction.equals("manage-anglers") && isParticipant) {
                    titles.add("Manage Anglers");
                } else if (userAction.equals("manage-scores") && isParticipant) {
                    titles.add("Manage Scores");
                } else if (userAction.equals("submit-scores") && isParticipant) {
                    titles.add("Submit A Score");
                } else if (userAction.equals("submit-laydays") && boat != null && isParticipant) {
                    titles.add("Submit a Layday");
                } else if (userAction.equals("manage-boat") && boat != null && isParticipant) {
                    titles.add("Manage Boat");
                } else if (userAction.equals("view-payouts") && isParticipant) {
                    titles.add("Calcutta's & Prizes");
                } else if (userAction.equals("manage-trips") && isParticipant) {
                    titles.add("Manage Trips");
                }

            }
        }

        // Sorting alphabetically drops the order of userActions; for example "Manage Scores"
        // always comes before "Submit A Score". A repeated action gives a repeated row.
        Collections.sort(titles);
        final ArrayList<String> finalTitles = titles;
        UserDashboardAdapter adapter = new UserDashboardAdapter(getActivity(), finalTitles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are dispatched on the title text, so these strings must match the ones
                // added above, ignoring case.
                String title = finalTitles.get(position);
                if (title.equalsIgnoreCase("Manage Anglers")) {
                    showAnglers();
                } else if (title.equalsIgnoreCase("Manage Scores")) {
                    showScores();
                } else if (title.equalsIgnoreCase("Submit A Tournament Photo")) {
                    submitPhoto();
                } else if (title.equalsIgnoreCase("Submit A Score")) {
                    addScore();
                } else if (title.equalsIgnoreCase("Manage Trips")) {
                    showTrips();
                } else if (title.equalsIgnoreCase("Manage Products")) {
                    showManageProducts();
                } else if (title.equalsIgnoreCase("Manage Boat")) {
                    showBoat();
                } else if (title.equalsIgnoreCase("Calcutta's & Prizes")) {
                    viewPayouts();
                } else if (title.equalsIgnoreCase("Submit a Layday")) {
                    submitLayday();
                }
            }
        });
    }

    /**
     * Hides this fragment and adds the child on top under a named back-stack entry. Back pops the
     * child and shows this fragment again without rebuilding its view.
     */
    void showAnglers() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(this);
        Fragment fragment = ManageAnglersFragment.newInstance(tournament, mUser);
        ft.add(R.id.fragmentContent, fragment).addToBackStack("manageAnglers").commit();
    }

    void showScores() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(this);
        Fragment fragment = UserScoresFragment.newInstance(tournament, mUser, boat, team);
        ft.add(R.id.fragmentContent, fragment).addToBackStack("manageScores").commit();
    }

    /**
     * Trips and boat both open TeamFragment with the same boat and differ only in their back-stack
     * name.
     */
    void showTrips() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(this);
        Fragment fragment = TeamFragment.newInstance(tournament, boat);
        ft.add(R.id.fragmentContent, fragment).addToBackStack("manageTrips").commit();
    }

    /**
     * Opens the boat's products page in an external viewer through ACTION_VIEW, built from the
     * tournament and boat ids.
     */
    void showManageProducts() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = "https://www.tourneyhub.example/admin/tournaments/" + tournament.getTournamentId() +
                "/boats/" + boat.boatID + "/app_products?token=gc";
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    void showBoat() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(this);
        Fragment fragment = TeamFragment.newInstance(tournament, boat);
        ft.add(R.id.fragmentContent, fragment).addToBackStack("manageBoat").commit();
    }

    void viewPayouts() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(this);
        // Passes null as the second argument and the current title as the third.
        Fragment fragment = PayoutsFragment.newInstance(tournament, null, currentTitle());
        ft.add(R.id.fragmentContent, fragment).addToBackStack("payouts").commit();
    }

    /**
     * Opened with startActivity, so no result comes back to this fragment. The admin flag goes
     * along as is_admin.
     */
    void addScore() {
        Intent intent = new Intent(getActivity(), ScoreFormActivity.class);
        intent.putExtra("user", mUser);
        intent.putExtra("boat", boat);
        intent.putExtra("team", team);
        intent.putExtra("tournament", tournament);
        intent.putExtra("is_admin", isAdmin);
        startActivity(intent);
    }

    void submitLayday() {
        Intent intent = new Intent(getActivity(), LaydayFormActivity.class);
        intent.putExtra("user", mUser);
        intent.putExtra("boat", boat);
        intent.putExtra("tournament", tournament);
        startActivity(intent);

    }

    /**
     * On API 23 and later, a missing storage read permission is only requested and no chooser
     * opens on this call. Otherwise, and on older versions, the image chooser starts with
     * PHOTO_CHOOSER.
     */
    void submitPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MyConstants.READ_EXTERNAL_STORAGE_REQUEST_CODE);
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Photo"), PHOTO_CHOOSER);
            }
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Photo"), PHOTO_CHOOSER);
        }
    }

    /**
     * Opens the profile form only when a user is loaded, with request code 1. onActivityResult
     * reloads the profile when the form returns RESULT_FIRST_USER.
     */
    void showUser() {
        Intent intent = new Intent(getActivity(), UserFormActivity.class);
        if (mUser != null) {
            intent.putExtra("user", mUser);
            startActivityForResult(intent, 1);
        }
    }

}
