/*
 * Collects one tournament score for an angler and sends it to the tournament API, either as a new
 * entry or as an existing score passed in the launching intent. onCreate reads the intent and
 * builds the views, then starts asynchronous fetches for score types and, when needed, for
 * anglers. The score-type response decides which measurement and attachment rows appear. The
 * chosen angler, score type, date, time, measurements and attached files are kept in fields, and
 * parameters() and the request methods read them when the action button is pressed. A new score
 * goes out as one multipart POST; an existing one goes out as a PUT or as an upload to the
 * record's file endpoint, and the menu lets the user delete it.
 */
package com.cysatra.cockpit.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.fragments.DatePickerFragment;
import com.cysatra.cockpit.fragments.TimePickerFragment;
import com.cysatra.cockpit.helpers.FileHelpers;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.ScoreType;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;
import com.cysatra.cockpit.models.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for both picker fragments and for the single-choice lists in
 * the score-type and angler dialogs; onClick(DialogInterface, int) tells those two lists apart
 * through currentChooser.
 */
public class ScoreFormActivity extends BaseActivity implements DatePickerFragment.OnDateSelectedListener, TimePickerFragment.OnTimeSelectedListener, DialogInterface.OnClickListener {
    /**
     * Request code for the photo chooser started by pickPhotoFromStorage.
     */
    private static final int PHOTO_CHOOSER = 1112;
    private static final int VIDEO_CHOOSER = 1111;
    /**
     * Starts empty. setupAnglers replaces it with the trip's or the boat's list, or loadAnglers
     * replaces it when its response arrives. The angler dialog indexes into it by position.
     */
    List<Angler> mAnglers = new ArrayList<>();
    User mUser;
    Trip mTrip;
    Team team;
    Boat boat;
    /**
     * Never null after onCreate. A null record_id marks a score not yet saved; that sends the
     * action button to saveScore and makes scoresPath pick the collection URL.
     */
    Score mScore;
    TextView anglerLabel;
    TextView uploadLabel;
    ProgressBar mProgressBar;
    NestedScrollView mScrollView;
    EditText weightField;
    EditText ouncesField;
    EditText lengthField;
    EditText poundsField;
    TextView scoreTypeLabel;
    TextView photoAttachmentLabel;
    TextView videoAttachmentLabel;
    LinearLayout photoAttachmentContainer;
    LinearLayout videoAttachmentContainer;
    LinearLayout anglerContainer;
    LinearLayout scoreTypeContainer;
    LinearLayout weightContainer;
    LinearLayout poundsContainer;
    LinearLayout lengthContainer;
    /**
     * Photos in the order they were added, and that order sets their asset indices in the upload.
     * resetForm replaces this list instead of clearing it.
     */
    ArrayList<File> attachmentImages;
    File attachmentVideo;
    Button mDateButton;
    Button mTimeButton;
    Button actionButton;
    /**
     * Only the calendar day of mSelectedDate and the clock time of mSelectedTime are sent, because
     * parameters() formats them separately.
     */
    Date mSelectedDate;
    Date mSelectedTime;
    Tournament mTournament;
    ScoreType mSelectedScoreType;
    Angler mSelectedAngler;
    /**
     * Sent as score[status]. It is 7 for a new score and the stored status when editing;
     * setupScoreTypes changes it to 3 or 9 for admins.
     */
    int selectedStatus;
    ArrayList<ScoreType> scoreTypes = new ArrayList<>();
    /**
     * Copied from the tournament in onCreate. When true, the form hides anglers, score types,
     * weight and length, ignores picker and dialog taps, and requires at least one attachment.
     */
    boolean allowUploadsOnly;

    boolean isAdmin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Add Score");
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(MyConstants.primaryColor);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // processIntent must run first because every later step reads mTournament, and mScore
        // decides between the add and manage titles.
        processIntent(getIntent());

        attachmentImages = new ArrayList<>();

        // mTournament is dereferenced here, so the launching intent must carry a "tournament"
        // extra.
        allowUploadsOnly = mTournament.allowsUserScoreUploadsOnly;

        // A missing "score" extra means a new entry. A fresh Score has no record_id, so the action
        // button will save rather than update.
        if (mScore == null) {
            mScore = new Score();
            selectedStatus = 7;
        } else {
        	selectedStatus = mScore.status;
        	toolbar.setTitle("Manage Score");
        }

        // Views must be bound before the angler, score-type and date steps, because those write
        // into labels and buttons.
        setupViews();

        setupAnglers();

        // Only starts the request. The score type, and with it the visible rows, is chosen later
        // in setupScoreTypes when the response arrives.
        loadScoreTypes();

        setupDateAndTime();

        // All measurement and attachment rows start hidden, and only setupSelectedScoreType shows
        // them once a score type is known. A failed score-type request therefore leaves them
        // hidden.
        hideWeight();
        hidePounds();
        hideLength();
        hidePhotoAttachment();
        hideVideoAttachment();

        // Only length is pre-filled from an existing score here. Pounds and ounces are pre-filled
        // in setupViews, and the decimal weight field is never pre-filled.
        if (mScore.inches != null) {
			lengthField.setText(mScore.inches);
		}

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks change nothing, not even the labels.
        if(resultCode == Activity.RESULT_OK)
        {
            if(requestCode == MyConstants.TAKE_A_PICTURE_CODE) {
                try {
                    // A camera photo is read from mCurrentPhotoPath, recorded before the capture.
                    // Any exception while building the File is printed and the photo is dropped.
                    File photoShot = new File(mCurrentPhotoPath);
                    // add new image as an attachment
                    attachmentImages.add(photoShot);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if(requestCode == MyConstants.CAMERA_ROLL_CODE) {
                // Gallery picks arrive as a content URI, which FileHelpers.createFile turns into a
                // File for the multipart upload.
                finishActivity(MyConstants.CAMERA_ROLL_CODE);
                attachmentImages.add(FileHelpers.createFile(data.getData(), this));

            } else if(requestCode == MyConstants.TAKE_A_VIDEO_CODE) {
                // check if it's a standard camera app video or a gallery pick
                boolean isCamera = data == null || data.getData() == null;

                if(isCamera) {
                    attachmentVideo = new File(mCurrentVideoPath);

                } else {
                    // Only the top-level MIME type is checked. "video/mp4" splits to "video" and
                    // is accepted, while "image/jpeg" gives "image" and shows the alert without
                    // attaching anything. In both accepted cases the file is taken from
                    // mCurrentVideoPath.
                    String mime = getContentResolver().getType(data.getData());
                    String type = mime.split("/")[0];
                    if (type.equals("video")) {
                        attachmentVideo = new File(mCurrentVideoPath);

                    } else {
                        showAlertDialog("You must upload a video not a photo.");
                    }
                }

            } else if (requestCode == MyConstants.VIDEO_CAMERA_ROLL_CODE) {
                // Only one video is kept, so a new pick replaces any earlier one.
                finishActivity(MyConstants.VIDEO_CAMERA_ROLL_CODE);
                attachmentVideo = FileHelpers.createFile(data.getData(), this);
            }

            // Runs after every successful result, so the labels count all attachments so far. For
            // example, 1 photo gives "1 Photo Attached" and 3 give "3 Photos Attached".
            int attachedImages = attachmentImages.size();
            if (attachedImages > 0) {
                photoAttachmentLabel.setText(String.format("%s Photo%s Attached", attachedImages, attachedImages > 1 ? "s" : ""));
            }

            if (attachmentVideo != null) {
                videoAttachmentLabel.setText("Video Attached");
            }
        }
    }

    /**
     * Binds every view, applies the tournament colours and wires the click handlers. It must run
     * after processIntent because it reads mTournament, mScore and allowUploadsOnly.
     */
    private void setupViews() {
        mDateButton = findViewById(R.id.select_date_button);
        mTimeButton = findViewById(R.id.select_time_button);
        videoAttachmentLabel = findViewById(R.id.video_attachment_label);
        photoAttachmentLabel = findViewById(R.id.photo_attachment_label);
        uploadLabel = findViewById(R.id.upload_label);
        weightField = findViewById(R.id.weight_field);
        lengthField = findViewById(R.id.length_field);
        poundsField = findViewById(R.id.pounds_field);
        ouncesField = findViewById(R.id.ounces_field);
        scoreTypeLabel = findViewById(R.id.score_types_label);
        anglerLabel = findViewById(R.id.anglers_label);

        mDateButton.setTextColor(MyConstants.primaryColor);
        mTimeButton.setTextColor(MyConstants.primaryColor);
        photoAttachmentLabel.setTextColor(MyConstants.primaryColor);
        videoAttachmentLabel.setTextColor(MyConstants.primaryColor);
        uploadLabel.setTextColor(MyConstants.primaryColor);
        lengthField.setTextColor(MyConstants.primaryColor);
        weightField.setTextColor(MyConstants.primaryColor);
        poundsField.setTextColor(MyConstants.primaryColor);
        ouncesField.setTextColor(MyConstants.primaryColor);
        scoreTypeLabel.setTextColor(MyConstants.primaryColor);
        anglerLabel.setTextColor(MyConstants.primaryColor);

        mScrollView = findViewById(R.id.scroll_view);
        mProgressBar = findViewById(R.id.progressBar);
        anglerContainer = findViewById(R.id.angler_container);
        scoreTypeContainer = findViewById(R.id.score_type_container);
        weightContainer = findViewById(R.id.weight_container);
        lengthContainer = findViewById(R.id.length_container);
        poundsContainer = findViewById(R.id.pounds_container);
        photoAttachmentContainer = findViewById(R.id.photo_attachment_container);
        videoAttachmentContainer = findViewById(R.id.video_attachment_container);
        actionButton = findViewById(R.id.action_button);

        actionButton.setBackgroundColor(MyConstants.accentColor);

        // The form starts visible, with the progress bar and upload label hidden; showProgress and
        // hideProgress swap these three views.
        hideProgress();

        setupPhotosBottomSheet();

        // The upload listeners set the bar as a percentage, so its range is 0 to 100.
        mProgressBar.setMax(100);

        // For whole-unit weights, pounds and ounces are pre-filled as truncated ints, so a stored
        // 4.9 pounds shows as "4".
        if (!mTournament.decimalWeight) {
            poundsField.setText(String.valueOf((int)mScore.pounds));
            ouncesField.setText(String.valueOf((int)mScore.ounces));
        }

        if(allowUploadsOnly) {
            setupUploadOnlyMode();
        }

        // The photo and video rows share one bottom sheet. Each tap rebinds the sheet's
        // camera-roll and camera buttons, so the sheet acts for whichever row opened it last.
        photoAttachmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView cameraRoll = findViewById(R.id.camera_roll);
                cameraRoll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chooseFromCameraRoll();
                    }
                });

                TextView openCamera = findViewById(R.id.open_camera);
                openCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takeAPicture();
                    }
                });

                showPhotosBottomSheet();
            }
        });

        videoAttachmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView cameraRoll = findViewById(R.id.camera_roll);
                cameraRoll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chooseVideoFromCameraRoll();
                    }
                });

                TextView openCamera = findViewById(R.id.open_camera);
                openCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takeAVideo();
                    }
                });

                showPhotosBottomSheet();
            }
        });
        
        // The choice is made on each tap, so after resetForm replaces mScore the button saves a
        // new score again.
        actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mScore.record_id == null) {
					saveScore();
				} else {
					updateScore();
				}
			}
		});
    }

    /**
     * Reads the objects passed by the caller. Any extra that is absent stays null, except that
     * "tournament" is required by onCreate; is_admin defaults to false.
     */
    private void processIntent(Intent intent) {
        this.boat = intent.getParcelableExtra("boat");
        this.team = intent.getParcelableExtra("team");
        this.mTrip = intent.getParcelableExtra("trip");
        this.mUser = intent.getParcelableExtra("user");
        this.mScore = intent.getParcelableExtra("score");
        this.mTournament = intent.getParcelableExtra("tournament");
        this.isAdmin = intent.getBooleanExtra("is_admin", false);
    }

    /**
     * Fills the date and time, in order of precedence, from the existing score's stored values,
     * from the trip's end, or from the tournament start.
     */
    private void setupDateAndTime() {
    	if (mScore.official_date != null) {
    		// The stored time uses the same 12-hour pattern as updateTimeButton, such as "02:30
    		// PM". A parse failure is only printed.
    		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    		try {
				// Time is parsed before date. If only the date fails, mSelectedTime is set but
				// neither button is updated.
				mSelectedTime = timeFormat.parse(mScore.official_time);
				mSelectedDate = dateFormat.parse(mScore.official_date);
                onDateSet(mSelectedDate);
                updateTimeButton(mSelectedTime);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}

    	} else if (mTrip != null) {

    		try {
				// The trip end is ISO-8601 with milliseconds and a zone offset. The moment one day
				// later is used for both date and time. A parse failure is silently ignored and
				// leaves both null, so saveScore then reports that a date is required.
				SimpleDateFormat standardFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
				Date tripEnd = standardFormat.parse(mTrip.endDate);
				Calendar cal = Calendar.getInstance();
				cal.setTime(tripEnd);
				cal.add(Calendar.DATE, 1);
                onDateSet(cal.getTime());
                onTimeSet(cal.getTime());
			} catch (java.text.ParseException e) {
			}
		} else {
			// With no stored date and no trip, the day after the tournament start is proposed,
			// with the current clock time.
			Calendar cal = Calendar.getInstance();
			cal.setTime(mTournament.getStartDate());
			cal.add(Calendar.DATE, 1);
			onDateSet(cal.getTime());
            onTimeSet(new Date());
		}
	}

    /**
     * Decides whether the angler row applies and where the list comes from. It then preselects the
     * existing score's angler when the list is already available.
     */
    private void setupAnglers() {
    	if (!mTournament.hasAnglerParticipants()) {
    	    hideAnglers();
            return;
        }

        // Anglers come from the trip, then the boat, and are otherwise fetched, so mAnglers stays
        // empty until that fetch returns.
        if (mTrip != null) {
			mAnglers = mTrip.anglers;
		} else if (boat != null) {
			mAnglers = this.boat.anglers;
		} else {
			loadAnglers();
		}

		// if the user clicked on an angler's existing score then set his name up
		if (mScore.angler != null && mAnglers != null) {
			// Only the label and the dialog index are set here. mSelectedAngler stays null until
			// the angler dialog's Save, so saveScore still asks for a choice. When loadAnglers
			// supplies the list, this same match runs in its response instead, because mAnglers is
			// still empty at this point.
			for (int i = 0; i < mAnglers.size(); i++) {
				Angler angler = mAnglers.get(i);
				if (angler.anglerID.equals(mScore.angler.anglerID)) {
                    anglerLabel.setText(angler.getName());
                    selectedAnglerIndex = i;
					break;
				}
			}
		}
    }

    /**
     * Runs once score types arrive. It picks the selected type and its dialog index, then applies
     * the type to the rows.
     */
    private void setupScoreTypes() {
        // if the current score contains a score type then set that as default selected score type
        if (mScore.scoreType != null) {
            mSelectedScoreType = mScore.scoreType;
            // Matches by typeId without stopping, so if ids repeat, the last match sets the index.
            for (int i = 0; i < scoreTypes.size(); i++) {
                if (scoreTypes.get(i).typeId.equals(mScore.scoreType.typeId)) {
                    selectedScoreTypeIndex = i;
                }
            }
        } else {
            // with a single score type (or uploads only) select the first one by default
            if (scoreTypes.size() == 1 || (allowUploadsOnly && scoreTypes.size() > 0)) {
                // For example, in a tournament with a single type that requires weight, an admin's
                // new score gets status 3 while a non-admin keeps 7.
                mSelectedScoreType = scoreTypes.get(0);
                if (isAdmin) {
                    if (mSelectedScoreType.weightRequired) {
                        // status for a weight score type
                        selectedStatus = 3;
                    } else if (mSelectedScoreType.lengthRequired) {
                        // status for a length score type
                        selectedStatus = 9;
                    }
                }
            }
        }

        setupSelectedScoreType();
    }

	/**
	 * A score type must be chosen only when some type is required. Returns true in uploads-only
	 * mode or when the list is empty, and false as soon as any type has isRequired set.
	 */
	private boolean isScoreTypeOptional() {
        boolean isOptional = true;

	    if (allowUploadsOnly) {
	        return true;
        }

        for (int i = 0; i < scoreTypes.size(); i++) {
	        ScoreType scoreType = scoreTypes.get(i);
	        isOptional = !scoreType.isRequired;

            if (!isOptional) {
                break;
            }
        }

        return isOptional;
    }

    /**
     * Shows exactly the rows the selected type asks for; nothing changes while no type is
     * selected.
     */
    private void setupSelectedScoreType() {
        if (mSelectedScoreType == null) {
            return;
        }

        scoreTypeLabel.setText(mSelectedScoreType.title);
        // Weight has two forms: a decimal field when the tournament uses decimalWeight, otherwise
        // pounds and ounces, so at most one of the two rows is visible. Uploads-only mode keeps
        // weight and length hidden but still follows the photo and video flags.
        weightContainer.setVisibility((mSelectedScoreType.showWeight && mTournament.decimalWeight && !allowUploadsOnly) ? View.VISIBLE : View.GONE);
        poundsContainer.setVisibility((mSelectedScoreType.showWeight && !mTournament.decimalWeight && !allowUploadsOnly) ? View.VISIBLE : View.GONE);
        lengthContainer.setVisibility((mSelectedScoreType.showLength && !allowUploadsOnly) ? View.VISIBLE : View.GONE);
        photoAttachmentContainer.setVisibility(mSelectedScoreType.uploadPhoto ? View.VISIBLE : View.GONE);
        videoAttachmentContainer.setVisibility(mSelectedScoreType.uploadVideo ? View.VISIBLE : View.GONE);

        // Row colours depend on which rows are visible, so they are recomputed after every
        // visibility change.
        setupRowColors();

    }

    /**
     * Gives the visible rows alternating white and light backgrounds. If the angler row is
     * visible, the score-type row is gray and the next row white; otherwise the score-type row is
     * white and the next gray. Each visible row below takes the current shade and flips it. For
     * example, with anglers hidden and only length and photo shown, score type is white, length
     * gray and photo white.
     */
    private void setupRowColors() {
        int white = getResources().getColor(R.color.white);
        int gray = getResources().getColor(R.color.colorPrimaryExtraLight);
        int currentColor = white;
        if (anglerContainer.getVisibility() == View.VISIBLE) {
            scoreTypeContainer.setBackgroundColor(gray);
            currentColor = white;
        } else {
            scoreTypeContainer.setBackgroundColor(white);
            currentColor = gray;
        }

        // Weight and pounds share one colour slot because only one of them can be visible.
        if (weightContainer.getVisibility() == View.VISIBLE || poundsContainer.getVisibility() == View.VISIBLE) {
            weightContainer.setBackgroundColor(currentColor);
            weightField.setBackgroundColor(currentColor);
            poundsContainer.setBackgroundColor(currentColor);

            if (currentColor == gray) {
                currentColor = white;
            } else {
                currentColor = gray;
            }

        }

        if (lengthContainer.getVisibility() == View.VISIBLE) {
            lengthContainer.setBackgroundColor(currentColor);
            lengthField.setBackgroundColor(currentColor);

            if (currentColor == gray) {
                currentColor = white;
            } else {
                currentColor = gray;
            }

        }

        if (photoAttachmentContainer.getVisibility() == View.VISIBLE) {
            photoAttachmentContainer.setBackgroundColor(currentColor);
            if (currentColor == gray) {
                currentColor = white;
            } else {
                currentColor = gray;
            }
        }

        if (videoAttachmentContainer.getVisibility() == View.VISIBLE) {
            videoAttachmentContainer.setBackgroundColor(currentColor);

        }
    }

    /**
     * Called from setupViews before score types load. setupSelectedScoreType later keeps weight
     * and length hidden through its own uploads-only check.
     */
    private void setupUploadOnlyMode() {
        hideAnglers();
        hideScoreTypes();
        hideWeight();
        hideLength();
    }

    private void hideAnglers() {
        anglerContainer.setVisibility(View.GONE);
    }

    private void hideScoreTypes() {
        scoreTypeContainer.setVisibility(View.GONE);
    }

    private void hideWeight() {
        weightContainer.setVisibility(View.GONE);
    }

    private void hidePounds() {
        poundsContainer.setVisibility(View.GONE);
    }

    private void hideLength() {
        lengthContainer.setVisibility(View.GONE);
    }

    private void hidePhotoAttachment() {
        photoAttachmentContainer.setVisibility(View.GONE);
    }

    private void showPhotoAttachment() {
        photoAttachmentContainer.setVisibility(View.VISIBLE);
    }

    private void hideVideoAttachment() {
        videoAttachmentContainer.setVisibility(View.GONE);
    }

    private void showVideoAttachment() {
        videoAttachmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Tags the open dialog so the shared onClick knows which index to update.
     */
    int SCORE_TYPE_CHOOSER = 102;
    int ANGLER_CHOOSER = 202;
    int currentChooser;
    /**
     * Indices into scoreTypes and mAnglers that preselect a dialog row. They change on every tap,
     * even if the dialog is then dismissed without Save.
     */
    int selectedScoreTypeIndex = 0;
    int selectedAnglerIndex = 0;

    /**
     * Opens a single-choice list of score-type titles, preselected at selectedScoreTypeIndex. Taps
     * go to onClick, and Save applies the tapped type.
     */
    public void showScoreTypes(View v) {
	    if (allowUploadsOnly) {
	        return;
        }
        currentChooser = SCORE_TYPE_CHOOSER;
        List<String> scoreTypesList = scoreTypeslist();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] scoreTypesArray = scoreTypesList.toArray(new CharSequence[scoreTypesList.size()]);
        builder.setSingleChoiceItems(scoreTypesArray, selectedScoreTypeIndex, this);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Save reads the index tracked by onClick, so it commits whichever row was tapped
				// last.
				mSelectedScoreType = scoreTypes.get(selectedScoreTypeIndex);
				setupSelectedScoreType();
			}
		});
		builder.show();
	}

	public List<String> scoreTypeslist() {
		List<String> scoreTypeList = new ArrayList<>();
		for (ScoreType scoreType: scoreTypes) {
			scoreTypeList.add(scoreType.title);
		}

		return scoreTypeList;
	}

	/**
	 * Same pattern for anglers. They are listed by reversed name in mAnglers order, so dialog
	 * positions match list indices.
	 */
	public void showAnglers(View v) {
        if (allowUploadsOnly) {
            return;
        }
		currentChooser = ANGLER_CHOOSER;

		List<String> anglers = anglersNameList();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence[] anglersArray = anglers.toArray(new CharSequence[anglers.size()]);
		builder.setSingleChoiceItems(anglersArray, selectedAnglerIndex, this);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				// Guards an empty list, such as when loadAnglers has not returned.
				if (mAnglers.size() > 0) {
					mSelectedAngler = mAnglers.get(selectedAnglerIndex);
					anglerLabel.setText(mSelectedAngler.getName());
				}

			}
		});
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Taps from either list dialog arrive here. Any chooser other than score types is treated
		// as the angler list.
		if (currentChooser == SCORE_TYPE_CHOOSER) {
			selectedScoreTypeIndex = which;
		} else {
			selectedAnglerIndex = which;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The delete menu appears only for a score that already has a record_id, and not in
		// uploads-only mode.
		if (mScore.record_id != null && !allowUploadsOnly) {
			inflater.inflate(R.menu.menu_score_form, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_delete) {
			// Asks for confirmation before deleteScore. Every item, including delete, is still
			// passed on to the superclass.
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to delete this score?");
			builder.setPositiveButton("Delete Score", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					deleteScore();
				}
			});
			builder.setNegativeButton("Dismiss", null);
			androidx.appcompat.app.AlertDialog dialog = builder.create();
			dialog.show();
		}
		return super.onOptionsItemSelected(item);
	}

    public void showDatePickerDialog(View v) {
        if (allowUploadsOnly) {
            return;
        }
        // The date picker receives the tournament and calls back onDateSet.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(mTournament, this);
        newFragment.show(getFragmentManager(), "datePicker");
    }

	public void showTimePickerDialog(View v) {
        if (allowUploadsOnly) {
            return;
        }
        TimePickerFragment newFragment = new TimePickerFragment();
		// The time picker reports through its public mListener field, which is set before the
		// picker is shown.
		newFragment.mListener = this;
		newFragment.show(getFragmentManager(), "timePicker");
	}

	public void attachmentClicked(View v) {
		// Always opens the video gallery chooser through pickVideoFromStorage.
		pickVideoFromStorage();
	}

	private void pickVideoFromStorage() {
         chooseVideoFromCameraRoll();
	}

	private void pickPhotoFromStorage() {

            // Returns without doing anything if checkStoragePermission fails. Otherwise it lets
            // the user pick any image through a system chooser tagged PHOTO_CHOOSER.
            if (!checkStoragePermission()) {
                return;
            }
            Intent gallery = new Intent();
            gallery.setType("image/*");
            gallery.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(Intent.createChooser(gallery, "Select Photo"), PHOTO_CHOOSER);

	}

	/**
	 * Fetches the angler list when neither trip nor boat supplied one. With a team or boat, it
	 * queries the v1 tournament anglers endpoint filtered by team_id or boat_id, using authHeader.
	 * Otherwise it asks the v2 endpoint for the user's own anglers with a bearer token.
	 * per_page=10000 asks for the whole list in one page.
	 */
	private void loadAnglers() {
		showProgress();
		String path = v1BaseUrl + "tournaments/" + mTournament.getTournamentId() + "/anglers.json?per_page=10000";
		String queryParam = "";
		String id = "";
		if (team != null) {
			queryParam = "team_id";
			id = team.teamID;
		} else if (boat != null) {
			queryParam = "boat_id";
			id = boat.boatID;
		} else {
			path = v2BaseUrl + "tournaments/" + mTournament.getTournamentId() + "/users/" + mUser.userId + "/anglers.json?per_page=10000";
		}

		ANRequest.GetRequestBuilder requestBuilder = new ANRequest.GetRequestBuilder(path);
		requestBuilder.setPriority(Priority.HIGH);

		if (team != null || boat != null) {
			requestBuilder.addHeaders("Authorization", authHeader);
			requestBuilder.addQueryParameter(queryParam, id);
		} else {
			requestBuilder.addHeaders("Authorization", bearerHeader());
		}

		ANRequest request = requestBuilder.build();
		request.getAsJSONObject(new JSONObjectRequestListener() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("Anglers", response.toString());
				hideProgress();
				try {
					// Replaces the list, then repeats setupAnglers' preselection, which could not
					// run before the data arrived. On a JSON error or a failed request, mAnglers
					// stays the empty initial list.
					mAnglers = Angler.createAnglers(response.getJSONArray("data"));

					if (mScore.angler != null) {
						for (int i = 0; i < mAnglers.size(); i++) {
							Angler angler = mAnglers.get(i);
							if (angler.anglerID.equals(mScore.angler.anglerID)) {
                                anglerLabel.setText(angler.getName());
                                selectedAnglerIndex = i;
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ANError anError) {
				hideProgress();
			}
		});
	}

	/**
	 * Fetches the tournament's score types with a bearer token. Only a successful parse reaches
	 * setupScoreTypes, so after any failure no type is selected and the measurement and attachment
	 * rows stay hidden.
	 */
	private void loadScoreTypes() {
		showProgress();

		String path = v2BaseUrl + "tournaments/" + mTournament.getTournamentId() + "/score_types.json";

		ANRequest.GetRequestBuilder requestBuilder = new ANRequest.GetRequestBuilder(path);
		requestBuilder.setPriority(Priority.HIGH);
		requestBuilder.addHeaders("Authorization", bearerHeader());

		ANRequest request = requestBuilder.build();
		request.getAsJSONObject(new JSONObjectRequestListener() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("Score Types", response.toString());
				hideProgress();
				try {
					scoreTypes = ScoreType.createScoreTypes(response.getJSONArray("data"));
					setupScoreTypes();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ANError anError) {
				hideProgress();
			}
		});
	}

	/**
	 * The dialog lists anglers with getReversedName, while the angler label shows getName.
	 */
	List<String> anglersNameList() {
		List<String> anglerNames = new ArrayList<>();
		for (Angler angler : mAnglers) {
			anglerNames.add(angler.getReversedName());
		}

		return anglerNames;
	}

	/**
	 * Validates the form and posts a new score as one multipart request carrying its fields and
	 * attachments.
	 */
	void saveScore() {
        String weight = weightField.getText().toString();
        // Empty text or a lone "." counts as 0, and "3.25" gives 3.25. Any other text that is not
        // a float literal makes parseFloat throw a NumberFormatException, which is not caught
        // here.
        double weightNumber = (weight.length() > 0 && !weight.equals(".")) ? Float.parseFloat(weight) : 0;

        String pounds = poundsField.getText().toString();
        double poundsNumber = (pounds.length() > 0 && !pounds.equals(".")) ? Float.parseFloat(pounds) : 0;

        String length = lengthField.getText().toString();
        double lengthNumber = (length.length() > 0 && !length.equals(".")) ? Float.parseFloat(length) : 0;

        // The checks run in order and stop at the first failure, so the user sees one message at a
        // time.
        if (mSelectedDate == null) {
            showAlertDialog("Date is required");
            return;
        } else if (mSelectedTime == null) {
            showAlertDialog("Time is required");
            return;
        }

        if (allowUploadsOnly) {
            if (attachmentVideo == null && attachmentImages.size() == 0) {
                showAlertDialog("You must attach an upload first.");
                return;
            }
        }

        // Measurement and attachment rules apply only when some type is required. Pounds alone
        // decide a whole-unit weight, so 0 pounds with 8 ounces counts as no weight. A photo or
        // video is demanded only when the type both requires and allows it.
        if (!isScoreTypeOptional()) {
            if (mSelectedScoreType == null) {
                showAlertDialog("Score Type is required");
                return;
            } else if (mSelectedScoreType.weightRequired && mTournament.decimalWeight && weightNumber == 0) {
                showAlertDialog("A valid weight is required");
                return;
            } else if (mSelectedScoreType.weightRequired && !mTournament.decimalWeight && poundsNumber == 0) {
                showAlertDialog("A valid weight is required");
                return;
            } else if (mSelectedScoreType.lengthRequired && lengthNumber == 0) {
                showAlertDialog("A valid length is required");
                return;
            } else if (mSelectedScoreType.photoRequired && mSelectedScoreType.uploadPhoto && attachmentImages.size() == 0) {
                showAlertDialog("A photo is required");
                return;
            } else if (mSelectedScoreType.videoRequired && mSelectedScoreType.uploadVideo && attachmentVideo == null) {
                showAlertDialog("A video is required");
                return;
            }
        }

        // An angler is needed only when the tournament has angler participants and the full form
        // is shown.
        if (mSelectedAngler == null && mTournament.hasAnglerParticipants() && !allowUploadsOnly) {
			showAlertDialog("Angler is required");
			return;
		}

        if (allowUploadsOnly) {
            if (attachmentVideo == null && attachmentImages.size() == 0) {
                showAlertDialog("An attachment is required");
                return;
            }
        }

		Map<String, File> fileMap = new HashMap<>();

        // Photos take asset indices 0 to n-1 and the video takes n. For example, two photos and a
        // video are sent as [0], [1] and [2].
        for (int i = 0; i < attachmentImages.size(); i++) {
            File photo = attachmentImages.get(i);
            fileMap.put(String.format("score[score_assets_attributes][%s][file]", i), photo);
        }

        if (attachmentVideo != null ) {
            fileMap.put(String.format("score[score_assets_attributes][%s][file]", attachmentImages.size()), attachmentVideo);
        }

        showProgress();

		ANRequest.MultiPartBuilder request = AndroidNetworking.upload(scoresPath())
				.setPriority(Priority.HIGH)
				.addHeaders("Authorization", this.bearerHeader())
                .addMultipartParameter(parameters())
                .addMultipartFile(fileMap);

		request.build().setUploadProgressListener(new UploadProgressListener() {
			@Override
			public void onProgress(long bytesUploaded, long totalBytes) {
				// Progress is bytes sent over total bytes, truncated to a whole percent: 512 of
				// 2048 bytes shows 25. The label says Uploading when files are attached and
				// Submitting otherwise.
				mProgressBar.setProgress((int) ((((float) bytesUploaded / (float) totalBytes) * 100)));
                if (fileMap.size() > 0) {
                    uploadLabel.setText(String.format("Uploading %s%%", ((int) ((((float) bytesUploaded / (float) totalBytes) * 100)))));
                } else {
                    uploadLabel.setText(String.format("Submitting %s%%", ((int) ((((float) bytesUploaded / (float) totalBytes) * 100)))));
                }

			}
		}).getAsJSONObject(new JSONObjectRequestListener() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("save score", response.toString());
				hideProgress();
				showAlertDialog("Your score was successfully submitted", "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        // Non-admins leave the form; admins stay on a cleared form to enter
                        // another score.
                        if (!isAdmin) {
                            finish();
                        } else {
                            resetForm();
                        }
					}
				});
			}

			@Override
			public void onError(ANError anError) {
				hideProgress();
				showErrorDialog(anError);
			}
		});
	}

	/**
	 * Prepares the form for another new score. It clears the inputs, attachments and selected
	 * angler, and replaces mScore so the next tap saves again. Date and time reset to the day
	 * after the tournament start and the current time. The selected score type and selectedStatus
	 * are kept.
	 */
	void resetForm() {
	    mSelectedAngler = null;
	    selectedAnglerIndex = 0;
        weightField.setText("");
        poundsField.setText("");
        ouncesField.setText("");
        lengthField.setText("");
        anglerLabel.setText("");
        photoAttachmentLabel.setText("");
        videoAttachmentLabel.setText("");
        attachmentVideo = null;
        attachmentImages = new ArrayList<>();

        mScore = new Score();
        Calendar cal = Calendar.getInstance();
        cal.setTime(mTournament.getStartDate());
        cal.add(Calendar.DATE, 1);
        onDateSet(cal.getTime());
        onTimeSet(new Date());

    }

	/**
	 * Edits an existing score. With no new attachments, it sends the fields as a PUT to the
	 * record's URL; otherwise uploadFile sends fields and files together. A successful response
	 * closes the activity.
	 */
	void updateScore() {
        showProgress();

		if (attachmentVideo == null && attachmentImages.size() == 0) {

            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.put(scoresPath())
                    .setPriority(Priority.HIGH)
                    .addHeaders("Authorization", bearerHeader())
                    .addBodyParameter(parameters());

            requestBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("Update Score", response.toString());
                    finish();
                    hideProgress();
                }

                @Override
                public void onError(ANError anError) {
                    showErrorDialog(anError);
                    hideProgress();
                }
            });

        } else {
		    uploadFile();
        }
	}

	/**
	 * Deletes the record at scoresPath(), which includes record_id because the delete menu exists
	 * only for saved scores. The form parameters travel in the body, so date and time must be set.
	 * On success the activity closes.
	 */
	void deleteScore() {
		showProgress();

		ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.delete(scoresPath())
				.setPriority(Priority.HIGH)
				.addHeaders("Authorization", bearerHeader())
				.addBodyParameter(parameters());

		requestBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				finish();
			}

			@Override
			public void onError(ANError anError) {
				hideProgress();
				showErrorDialog(anError);
			}
		});
	}

	/**
	 * Sends new attachments for an existing score together with its fields, using the same asset
	 * indexing as saveScore.
	 */
	void uploadFile() {
        showProgress();

        Map<String, File> fileMap = new HashMap<>();

        for (int i = 0; i < attachmentImages.size(); i++) {
            File photo = attachmentImages.get(i);
            fileMap.put(String.format("score[score_assets_attributes][%s][file]", i), photo);
        }

        if (attachmentVideo != null ) {
            fileMap.put(String.format("score[score_assets_attributes][%s][file]", attachmentImages.size()), attachmentVideo);
        }


        // The score id is inserted into the path.
        ANRequest.MultiPartBuilder requestBuilder = AndroidNetworking.upload(String.format(v2BaseUrl + "tournaments/" + mTournament.getTournamentId() + "/scores/%s/upload_file.json", mScore.record_id))
                .addMultipartFile(fileMap)
                .addMultipartParameter(parameters())
                .setPriority(Priority.HIGH)
				.addHeaders("Authorization", this.bearerHeader());
        if (mTrip != null) {
            requestBuilder.addMultipartParameter("score[trip_id]", mTrip.tripId);
        }

        // Progress is shown as in saveScore, but always labelled Uploading because this path
        // always carries files.
        requestBuilder.build().setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                mProgressBar.setProgress((int) ((((float) bytesUploaded / (float) totalBytes) * 100)));
                uploadLabel.setText(String.format("Uploading %s%%", ((int) ((((float) bytesUploaded / (float) totalBytes) * 100)))));

            }
        }).getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                finish();
                hideProgress();
            }

            @Override
            public void onError(ANError anError) {
                showErrorDialog(anError);
                hideProgress();
            }
        });

    }

	/**
	 * Swaps the form for the progress bar and label while a request runs; hideProgress swaps them
	 * back.
	 */
	void showProgress() {
		mScrollView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		uploadLabel.setVisibility(View.VISIBLE);
	}

	void hideProgress() {
		mProgressBar.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
		uploadLabel.setVisibility(View.GONE);
	}

	/**
	 * Builds the score fields shared by save, update, delete and upload. Date and time are
	 * formatted separately, so 2:05 PM becomes "14:05:00". Both mSelectedDate and mSelectedTime
	 * must be non-null, or format throws.
	 */
	Map<String, String> parameters() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("score[official_date]", dateFormat.format(mSelectedDate));
		parameters.put("score[official_time]", timeFormat.format(mSelectedTime));
		parameters.put("score[tournament_id]", mTournament.getTournamentId());
		parameters.put("score[status]", String.valueOf(selectedStatus));

		if (mSelectedAngler != null) {
			// The angler's team is written first. If a team was passed in the intent, its id then
			// overwrites it, because HashMap.put replaces the value.
			parameters.put("score[angler_id]", mSelectedAngler.anglerID);
			if (mSelectedAngler.team != null) {
				parameters.put("score[team_id]", mSelectedAngler.team.teamID);
			}
		}

		if (boat != null) {
			parameters.put("score[boat_id]", boat.boatID);
		}

		if (team != null) {
			parameters.put("score[team_id]", team.teamID);
		}

		if (mTrip != null) {
			parameters.put("score[trip_id]", mTrip.tripId);
		}

		if (mSelectedScoreType != null) {
            parameters.put("score[score_type_id]", mSelectedScoreType.typeId);

			if (mSelectedScoreType.showLength) {
                parameters.put("score[inches]", lengthField.getText().toString());
            }

			// Any case without a decimal weight field sends the raw pounds and ounces text, even
			// when the type hides weight. Empty fields are sent as empty strings.
			if (mSelectedScoreType.showWeight && mTournament.decimalWeight) {
                parameters.put("score[weight]", weightField.getText().toString());
            } else {
                parameters.put("score[pounds]", poundsField.getText().toString());
                parameters.put("score[ounces]", ouncesField.getText().toString());
            }

		}

		return parameters;
	}

	String scoresPath() {
        // A saved score uses its record URL under the tournament,
        // tournaments/{tournament}/scores/{record}.json; a new score posts to the top-level
        // scores.json.
        if (mScore.record_id != null) {
            return String.format(v2BaseUrl + "tournaments/" + mTournament.getTournamentId() + "/scores/%s.json", mScore.record_id);
        }

		return v2BaseUrl + "scores.json";
	}

	void updateDateButton(Date date) {
		// Shows the full month name, a two-digit day and the four-digit year.
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
		mDateButton.setText(formatter.format(date));
	}

	void updateTimeButton(Date date) {
		// Uses the same 12-hour pattern that setupDateAndTime parses, so a stored time shows
		// unchanged on the button.
		SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a");
		mTimeButton.setText(fmt.format(date));

	}

    /**
     * Called by the date picker and internally, so the field and the button text stay in step.
     */
    @Override
    public void onDateSet(Date date) {
        mSelectedDate = date;
        updateDateButton(date);
    }

    /**
     * Same for time. When sending, only the clock part of this Date is used.
     */
    @Override
    public void onTimeSet(Date date) {
        mSelectedTime = date;
        updateTimeButton(date);
    }
}
