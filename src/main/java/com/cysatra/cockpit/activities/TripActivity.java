/*
 * Runs one tournament trip on screen through starting, ending and completing it. onCreate reads
 * the trip, tournament, boat and anglers from the launching intent, and a null trip means one has
 * yet to be created. The action button leads through handleActionClick to getCurrentLocation; once
 * a last-known location arrives, the flow either records a video and resumes in onActivityResult,
 * or goes straight to createTrip or endTrip, which post multipart requests with the location and
 * an optional video. Each server answer replaces mTrip from its "data" object, and setupTrip
 * redraws the title, dates, button and pager for the new status, while updateTrip sends the
 * completed status and finishes the activity. The fields userLocation and videoFile, with the
 * inherited mCurrentVideoPath, carry state between these asynchronous steps and are cleared after
 * a successful start or end.
 */
package com.cysatra.cockpit.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.iceteck.silicompressorr.SiliCompressor;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.adapters.TripPagerAdapter;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;

import java.io.File;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TripActivity extends BaseActivity {
    Boat mBoat;
    Tournament mTournament;
    /**
     * Null until a trip exists; handleActionClick, onActivityResult, getCurrentLocation and
     * VideoCompressAsyncTask each test it to choose between creating a trip and ending one.
     */
    Trip mTrip;
    TripPagerAdapter mPagerAdapter;
    /**
     * Handed unchanged to every TripPagerAdapter built in setupTripPager.
     */
    ArrayList<Angler> mAnglers;
    ArrayList<Score> mScores;
    TextView mTripNumberView, mStartDateView, mEndDateView;
    ProgressBar mProgressBar;
    LinearLayout progressLayout;
    ActionBar actionBar;
    TextView uploadLabel;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    Button mActionButton;
    /**
     * Matched in onRequestPermissionsResult to tell a location answer from a storage answer.
     */
    private int LOCATION_REQUEST_CODE = 233;
    private int WRITE_STORAGE_REQUEST_CODE = 333;

    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Set by the success callback in getCurrentLocation and read by createTrip and endTrip for the
     * longitude and latitude parameters; cleared after a successful request so the next action
     * fetches a fresh fix.
     */
    Location userLocation;
    /**
     * Optional video attached to the start or end request, taken from the recording result or the
     * compressed output; while it is null no file part and no upload progress listener are added.
     */
    File videoFile;
    private static final int START_VIDEO_CHOOSER = 1111;
    private static final int END_VIDEO_CHOOSER = 2222;

    /**
     * A trip passed in the intent is drawn by setupTrip; with no trip the screen shows a start
     * prompt whose wording depends on whether evidence is required, or, for tournaments with trip
     * anglers, builds the pager around a null trip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            // actionBar is only assigned when a support action bar exists, yet onCreate and
            // setupTrip later call setTitle on it.
            actionBar = getSupportActionBar();
        }

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        mProgressBar = findViewById(R.id.progressBar);
        mTripNumberView = findViewById(R.id.trip_number);
        mStartDateView = findViewById(R.id.start_date);
        mEndDateView = findViewById(R.id.end_date);
        uploadLabel = findViewById(R.id.upload_label);
        progressLayout = findViewById(R.id.progress_container);
        // The upload listeners in createTrip and endTrip report whole percentages, so the bar runs
        // from 0 to 100.
        mProgressBar.setMax(100);

        Intent intent = getIntent();

        mTrip = intent.getParcelableExtra("trip");
        mTournament = intent.getParcelableExtra("tournament");
        mBoat = intent.getParcelableExtra("boat");
        mAnglers = intent.getParcelableArrayListExtra("anglers");

        mStartDateView.setTextColor(MyConstants.textColor);
        mEndDateView.setTextColor(MyConstants.textColor);
        mViewPager = findViewById(R.id.viewPager);
        mTabLayout = findViewById(R.id.tabs);
        mTabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        mActionButton = findViewById(R.id.action_button);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleActionClick();
            }
        });

        if (mTrip != null) {
            setupTrip();
        } else {
            actionBar.setTitle("Create a New Trip");

            int accentDarkColor = ContextCompat.getColor(this, R.color.colorAccentDark);

            if (!mTournament.hasTripAnglers()) {
                if (mTournament.requiresTripEvidence()) {
                    mStartDateView.setText("Trip not started yet, upload a start video now");
                    mActionButton.setText("Start Trip & Upload Video");
                } else {
                    mStartDateView.setText("Trip not started yet.");
                    mActionButton.setText("Start Trip");
                }

                // No trip exists yet for the pager to show, so the tabs are hidden until
                // setupTripPager runs.
                mTabLayout.setVisibility(View.GONE);
                mActionButton.setBackgroundColor(accentDarkColor);
            } else {
                setupTripPager();
            }
        }
        // Besides hiding the progress container, hideProgress shows the action button here,
        // because the trip is either null or read from the intent and not completed.
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a cancelled recording is ignored, leaving the trip unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        // TAKE_A_VIDEO_CODE is the recording result; fileUri and mCurrentVideoPath must have been
        // set by the code that launched the recorder.
        if (resultCode == RESULT_OK && requestCode == MyConstants.TAKE_A_VIDEO_CODE) {
            // The MIME type is split on "/" and its first part compared, so "video/mp4" gives
            // "video" and passes while "image/jpeg" gives "image" and is rejected with an alert.
            String mimeType = getContentResolver().getType(fileUri);

            String mediaType = mimeType.split("/")[0];
            if (!mediaType.equals("video")) {
                showAlertDialog("You must upload a video not a photo.");
                return;
            }

            // The recorded file then follows the same create-or-end choice as the no-evidence path
            // in getCurrentLocation.
            videoFile = new File(mCurrentVideoPath);

            if (mTrip == null) {
                createTrip();
            } else {
                endTrip();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling getCurrentLocation again re-checks the permission, which now passes, and
                // continues the flow the request interrupted.
                getCurrentLocation();
            } else {
                // On denial nothing proceeds; the dialog only offers to open the system location
                // settings.
                showConfirmDialog("Location services are turned off. You must turn them on to continue.", "Go to Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
            }
        } else if (requestCode == WRITE_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage access lets compressVideo write a smaller copy before upload; on denial
                // only a warning is shown and no request starts from this branch.
                compressVideo();
            } else {
                showAlertDialog("Uploads may take a long time since we cannot compress the video for you first.");
            }
        }

    }

    /**
     * When the permission is missing, checkLocationPermission asks for it and returns false, so
     * the flow pauses until onRequestPermissionsResult calls back in. The last known location may
     * be null, which ends in an alert instead of a request.
     */
    private void getCurrentLocation() {
        if (checkLocationPermission()) {
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        userLocation = location;

                        // When evidence is required the trip request is deferred: takeAVideo is
                        // called when hasTripVideoEvidence holds, and creation or ending waits for
                        // onActivityResult.
                        if (mTournament.requiresTripEvidence()) {
                            if (mTournament.hasTripVideoEvidence()) {
                                takeAVideo();
                            }
                        } else {
                            // Without evidence the request goes out at once, ending an existing
                            // trip or creating a new one.
                            if (mTrip != null) {
                                endTrip();
                            } else {
                                createTrip();
                            }
                        }
                    } else {
                        showAlertDialog("Unable to get your location. Please try again, or another device.");
                    }
                }
            });
        }
    }

    /**
     * Returns true only when fine location is already granted; otherwise it starts the system
     * request and returns false, with the answer arriving in onRequestPermissionsResult under
     * LOCATION_REQUEST_CODE.
     */
    private boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * Same pattern for storage; a grant arriving under WRITE_STORAGE_REQUEST_CODE leads to
     * compressVideo.
     */
    private boolean checkWriteStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_STORAGE_REQUEST_CODE);
            return false;
        }

        return true;
    }

    void compressVideo() {
        // With getPackageName as the middle segment the folder becomes "<external
        // storage>/<package name>/media/videos".
        String folder_main = "/" + getPackageName() + "/media/videos";

        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder_main);
        showProgress();

        // mkdirs returns false when the folder already exists, so isDirectory lets an existing
        // folder pass too.
        if (folder.mkdirs() || folder.isDirectory()) {

            // The task compresses mCurrentVideoPath into the folder and, in onPostExecute,
            // continues with createTrip or endTrip.
            VideoCompressAsyncTask task = new VideoCompressAsyncTask(this);
            task.execute(mCurrentVideoPath, folder.getPath());
        }
    }

    /**
     * An active trip is ended after a confirmation, and both confirmations lead to
     * getCurrentLocation, which decides between recording a video and calling endTrip; an ended
     * trip goes to completeTrip, and trips in other statuses are left alone here.
     */
    void handleActionClick() {
        // trip exist > End trip, or Complete trip being used
        if (mTrip != null) {
            if (mTrip.isActive()) {
                if (mTournament.requiresTripEvidence()) {
                    showConfirmDialog("Uploading an end video will automatically stop your trip.", "End Trip", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getCurrentLocation();
                        }
                    });
                } else {
                    //call API to mark the trip as ended.
                    showConfirmDialog("Are you sure you want to end your trip?.", "End Trip", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getCurrentLocation();
                        }
                    });
                }
            } else if (mTrip.isEnded()) {
                completeTrip();
            }

        } else { // Trip does not exist, so we need to create it
            // With no trip, a confirmed start also runs through getCurrentLocation, which ends in
            // createTrip directly or after a recording.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to start your trip?");
            builder.setPositiveButton("Start Trip", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getCurrentLocation();
                }
            });
            builder.setNegativeButton("Dismiss", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    void setupTripPager() {
        // A new adapter is built on each call with the current mTrip, so fragments see the latest
        // trip after status changes.
        mPagerAdapter = new TripPagerAdapter(getSupportFragmentManager(), mTrip, mTournament, mAnglers);

        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Tabs stay hidden when the adapter produces no pages.
        mTabLayout.setVisibility((mTabLayout.getTabCount() == 0) ? View.GONE : View.VISIBLE);
        setupViewPager(mViewPager, mTabLayout);
    }

    /**
     * Precondition: userLocation is set, since its coordinates are read without a check. For
     * tournament 12 and boat 7 the URL becomes v2BaseUrl + "tournaments/12/boats/7/trips.json";
     * the tournament id is concatenated and the boat id goes through the %s.
     */
    void createTrip() {
        showProgress();

        String format = v2BaseUrl + "tournaments/" + mTournament.getTournamentId() + "/boats/%s/trips.json";
        String url = String.format(format, mBoat.boatID);
        ANRequest.MultiPartBuilder builder = new ANRequest.MultiPartBuilder<>(url);
        builder.setPriority(Priority.HIGH);
        builder.addHeaders("Authorization", bearerHeader());
        builder.addMultipartParameter("trip[status", "active");
        // The start time is the device's current time in the pattern that setupTrip later parses.
        builder.addMultipartParameter("trip[start_date", railsFormattedDateTime());
        builder.addMultipartParameter("trip[start_longitude", String.valueOf(userLocation.getLongitude()));
        builder.addMultipartParameter("trip[start_latitude", String.valueOf(userLocation.getLatitude()));

        if (videoFile != null) {
            builder.addMultipartFile("trip[start_video]", videoFile);
        }
        ANRequest request = builder.build();

        // Progress is only tracked when a video part is attached.
        if (videoFile != null) {
            request.setUploadProgressListener(new UploadProgressListener() {
                @Override
                public void onProgress(long bytesUploaded, long totalBytes) {
                    // Both counts are cast to float to avoid integer division; 512 of 2048 bytes
                    // gives 0.25 × 100 = 25 and the label "Uploading 25%".
                    mProgressBar.setProgress((int) (((float) bytesUploaded / (float) totalBytes) * 100));
                    uploadLabel.setText(String.format("Uploading %s%%", (int) (((float) bytesUploaded / (float) totalBytes) * 100)));
                }
            });
        }


        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Get tournament", response.toString());

                hideProgress();
                try {
                    // Success replaces mTrip from "data" and clears the path, location and file so
                    // the later end action starts fresh; a response without "data" throws, and its
                    // "error" string is shown instead.
                    mTrip = Trip.createTrip(response.getJSONObject("data"));
                    mCurrentVideoPath = null;
                    userLocation = null;
                    videoFile = null;
                    setupTrip();
                } catch (JSONException e) {
                    try {
                        showAlertDialog(response.getString("error"));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError error) {
                hideProgress();
                showAlertDialog("There was an issue starting your trip");
            }
        });
    }

    /**
     * Mirrors createTrip with end fields; for tournament 12 and trip 45 it posts to
     * "tournaments/12/trips/45/upload_end_video.json", with or without a video part.
     */
    void endTrip() {
        showProgress();

        String format = v2BaseUrl + "tournaments/" + mTournament.getTournamentId() + "/trips/%s/upload_end_video.json";
        String url = String.format(format, mTrip.tripId);
        ANRequest.MultiPartBuilder builder = new ANRequest.MultiPartBuilder<>(url);
        builder.setPriority(Priority.HIGH);
        builder.addHeaders("Authorization", bearerHeader());
        builder.addMultipartParameter("trip[status", "ended");
        builder.addMultipartParameter("trip[end_date", railsFormattedDateTime());
        builder.addMultipartParameter("trip[end_longitude", String.valueOf(userLocation.getLongitude()));
        builder.addMultipartParameter("trip[end_latitude", String.valueOf(userLocation.getLatitude()));

        if (videoFile != null) {
            builder.addMultipartFile("trip[end_video]", videoFile);
        }
        ANRequest request = builder.build();

        if (videoFile != null) {
            request.setUploadProgressListener(new UploadProgressListener() {
                @Override
                public void onProgress(long bytesUploaded, long totalBytes) {
                    mProgressBar.setProgress((int) (((float) bytesUploaded / (float) totalBytes) * 100));
                    uploadLabel.setText(String.format("Uploading %s%%", (int) (((float) bytesUploaded / (float) totalBytes) * 100)));
                }
            });
        }

        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Get tournament", response.toString());

                try {
                    mTrip = Trip.createTrip(response.getJSONObject("data"));

                    // An existing pager gets the new trip and, if built, the anglers fragment is
                    // refreshed; otherwise the pager is created now.
                    if (mPagerAdapter != null) {
                        mPagerAdapter.mTrip = mTrip;
                        if (mPagerAdapter.anglersFragment != null) {
                            mPagerAdapter.anglersFragment.updateTrip(mTrip);
                        }
                    } else {
                        setupTripPager();
                    }

                    mCurrentVideoPath = null;
                    userLocation = null;
                    videoFile = null;

                    // Without user scores an ended trip goes straight on to completion, and the
                    // return skips the hideProgress below so progress stays visible until
                    // updateTrip's response.
                    if (mTournament.allowsUserScores) {
                        setupTrip();
                    } else {
                        completeTrip();
                        return;
                    }
                } catch (JSONException e) {
                    try {
                        showAlertDialog(response.getString("error"));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }
                // Unlike createTrip, progress is hidden after setupTrip has run; completeTrip's
                // request hides its own progress when it answers.
                hideProgress();
            }

            @Override
            public void onError(ANError error) {
                hideProgress();
                showAlertDialog("There was an issue ending your trip");
            }
        });
    }

    /**
     * Both branches send {"status":"completed"} through updateTrip; tournaments with user scores
     * first ask for confirmation, since completion closes score entry. The JSONException from put
     * is ignored.
     */
    void completeTrip() {
        if (!mTournament.allowsUserScores) {
            JSONObject scoreJSON = new JSONObject();
            try {
                scoreJSON.put("status", "completed");
                updateTrip(scoreJSON);
            } catch (JSONException e) {
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("By completing the trip you will no longer be able to add scores to your trip. Please double check you have submitted all your catches.");
            builder.setPositiveButton("Complete Trip", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JSONObject scoreJSON = new JSONObject();
                    try {
                        scoreJSON.put("status", "completed");
                        updateTrip(scoreJSON);
                    } catch (JSONException e) {

                    }
                }
            });
            builder.setNegativeButton("Dismiss", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Sends the given body as a PUT to "tournaments/<id>/trips/<tripId>.json".
     */
    void updateTrip(JSONObject jsonObject) {
        showProgress();
        String format = v2BaseUrl + "tournaments/" + mTournament.getTournamentId() + "/trips/%s.json";
        String url = String.format(format, mTrip.tripId);

        AndroidNetworking.put(url)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .addJSONObjectBody(jsonObject)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Get tournament", response.toString());

                        try {
                            mTrip = Trip.createTrip(response.getJSONObject("data"));
                            // A completed trip ends the activity with RESULT_FIRST_USER, letting
                            // the caller tell completion apart; any other status is redrawn.
                            if (mTrip.isCompleted()) {
                                setResult(RESULT_FIRST_USER);
                                finish();
                            } else {
                                setupTrip();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after a parse failure too, so the progress never stays stuck on a
                        // malformed response.
                        hideProgress();
                    }

                    @Override
                    public void onError(ANError anError) {
                        hideProgress();
                        showAlertDialog("There was an issue completing your trip");
                    }
                });
    }

    /**
     * Precondition: mTrip is set with a status and start date. The screen is redrawn from the
     * trip's status each time it changes.
     */
    void setupTrip() {
        actionBar.setTitle("Manage Trip");

        int accentDarkColor = ContextCompat.getColor(this, R.color.colorAccentDark);
        int redColor = ContextCompat.getColor(this, R.color.red);

        mTripNumberView.setText(String.format("%s -  %s", mTrip.status.toUpperCase(), mTrip.getTripNumber()));

        // The input pattern matches railsFormattedDateTime, so dates written by this activity
        // parse back; the output looks like "Mar 05, … @ 02:30 PM" style text.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        SimpleDateFormat outputFormatter = new SimpleDateFormat("MMM dd, yyyy @ hh:mm a");
        try {
            Date date = formatter.parse(mTrip.startDate);
            mStartDateView.setText(String.format("Start Time: %s", outputFormatter.format(date)));

            if (mTrip.endDate != null) {
                Date endDate = formatter.parse(mTrip.endDate);
                // If either date fails to parse, the exception is swallowed and the date views
                // keep their earlier text.
                mEndDateView.setText(String.format("End Time: %s", outputFormatter.format(endDate)));
            }

        } catch (ParseException e) {

        }

        //Update UI
        Boolean requiresEvidence = mTournament.requiresTripEvidence();
        // An existing adapter receives the new trip before the status branches below, some of
        // which rebuild it.
        if (mPagerAdapter != null) {
            mPagerAdapter.mTrip = mTrip;
            mPagerAdapter.notifyDataSetChanged();
        }

        // The button colour and text follow the status; ended and completed trips rebuild the
        // pager, and with trip anglers page 1 is selected.
        if (mTrip.isStarted()) {
            mActionButton.setBackgroundColor(accentDarkColor);

            if (requiresEvidence) {
                mActionButton.setText("Upload Start Video");
            }
        } else if (mTrip.isActive()) {
            mActionButton.setBackgroundColor(redColor);
            mTripNumberView.setTextColor(MyConstants.primaryColor);
            if (requiresEvidence) {
                mActionButton.setText("End Trip & Upload End Video");
            } else {
                mActionButton.setText("End Trip");
            }

        } else if (mTrip.isEnded()) {
            setupTripPager();

            mActionButton.setBackgroundColor(redColor);
            mTripNumberView.setTextColor(redColor);
            mActionButton.setText("Complete Trip");

            if (mTournament.hasTripAnglers()) {
                mViewPager.setCurrentItem(1);
            }

        } else if (mTrip.isCompleted()) {
            setupTripPager();
            // A completed trip hides the action button, and hideProgress keeps it hidden for that
            // status.
            mActionButton.setVisibility(View.GONE);
            mTripNumberView.setTextColor(MyConstants.primaryColor);
            if (mTournament.hasTripAnglers()) {
                mViewPager.setCurrentItem(1);
            }
            // mPagerAdapter is non-null here because setupTripPager assigned it above.
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The action button is hidden for the whole request, so a second tap cannot start another
     * request.
     */
    void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        mActionButton.setVisibility(View.GONE);
    }

    /**
     * The button returns unless the trip is completed, the one status with no further action.
     */
    void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        if (mTrip == null) {
            mActionButton.setVisibility(View.VISIBLE);
        } else if (!mTrip.isCompleted()) {
            mActionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the current time in the device's default zone, with milliseconds and a zone offset,
     * for the start_date and end_date parameters.
     */
    String railsFormattedDateTime() {
        Date date = new Date();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        return formatter.format(date);
    }

    /**
     * Inner class, so onPostExecute reads mTrip and writes videoFile on the activity. The first
     * parameter is the source video path and the second the destination folder.
     */
    class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

        Context mContext;

        public VideoCompressAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... paths) {
            String filePath = null;
            try {

                // Returns the path of the compressed copy; a URISyntaxException leaves filePath
                // null, and that value is passed to onPostExecute.
                filePath = SiliCompressor.with(mContext).compressVideo(paths[0], paths[1]);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return filePath;

        }


        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            // The compressed copy becomes the upload file, then the same create-or-end choice as
            // in onActivityResult follows.
            videoFile = new File(compressedFilePath);

            if (mTrip == null) {
                createTrip();
            } else {
                endTrip();
            }
        }
    }
}
