/*
 * Supplies what the app's screens share. onCreate loads the two API base URLs, a Token header from
 * a string resource and the PreferencesManager, so subclasses must call super.onCreate before they
 * use v2BaseUrl or bearerHeader. Form screens gather their fields and pass a prebuilt POST or PUT
 * to submitForm, whose error path feeds showErrorDialog. The capture methods create a file in the
 * app's external files directory, remember its path and start the camera. When the camera
 * permission is missing, onRequestPermissionsResult reruns the same capture method once it is
 * granted.
 */
package com.cysatra.cockpit.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.fragments.BaseFragment;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.PreferencesManager;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared base for the app's activities: the API settings, dialogs, the photo/video bottom sheet,
 * camera and picker intents, and the form submission of the account forms.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * FileProvider.getUriForFile needs a provider registered under exactly this authority; without
     * one it throws IllegalArgumentException.
     */
    static final String FILE_PROVIDER_AUTHORITY = "com.cysatra.cockpit.fileprovider";

    public String v1BaseUrl;
    public String v2BaseUrl;
    public String authHeader;
    public PreferencesManager preferencesManager;

    // Where the camera writes the photo or video it takes; read back in onActivityResult.
    public String mCurrentPhotoPath;
    public String mCurrentVideoPath;
    // Content uri of the video file at mCurrentVideoPath, handed to the camera as EXTRA_OUTPUT.
    public Uri fileUri;

    /**
     * Null until setupPhotosBottomSheet runs, which is why hidePhotosBottomSheet checks it.
     */
    BottomSheetBehavior<View> photosBottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v1BaseUrl = getResources().getString(R.string.api_base_url);
        v2BaseUrl = getResources().getString(R.string.v2_base_url);
        // The app-wide key header; the signed-in user's access token goes in bearerHeader instead.
        authHeader = "Token " + getResources().getString(R.string.api_key);
        preferencesManager = new PreferencesManager(getApplication());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public String bearerHeader() {
        // The token is fetched from preferencesManager on each call rather than cached in a field.
        return "Bearer " + preferencesManager.getAccessToken();
    }

    public void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // The listener does nothing; the dialog closes by itself when a button is pressed.
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    public void showAlertDialog(String message, String buttonTitle, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // The caller's listener runs on the only button, and the dialog closes after it either
        // way.
        builder.setPositiveButton(buttonTitle, listener);
        builder.create().show();
    }

    public void showConfirmDialog(String message, String confirmTitle, DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(confirmTitle, onConfirm);
        // A null listener makes Dismiss just close the dialog, so onConfirm runs only on the
        // confirm button.
        builder.setNegativeButton("Dismiss", null);
        builder.create().show();
    }

    /**
     * Same as BaseFragment.showErrorDialog: a body like {"errors": {"email": ["is taken"]}} shows
     * "\nEmail is taken", one line per field with its first message.
     */
    public void showErrorDialog(ANError error) {
        try {
            // If the body is not JSON, has no "errors" key, or a field's value is not a non-empty
            // array, the JSONException is logged and no dialog appears. An "errors" value that is
            // not an object, such as a plain string, also shows nothing.
            JSONObject errorBodyJSON = new JSONObject(error.getErrorBody());
            Object errorsObj = errorBodyJSON.get("errors");
            if (errorsObj instanceof JSONObject) {
                JSONObject errors = (JSONObject) errorsObj;
                String errorsString = "";
                Iterator<String> errIt = errors.keys();
                while (errIt.hasNext()) {
                    String key = errIt.next();
                    String firstError = errors.getJSONArray(key).getString(0);
                    // Each pass adds "\n" before the new line, so the message starts with a line
                    // break. The fields come in the order the keys() iterator gives.
                    errorsString = String.format("%s\n%s %s", errorsString, Character.toUpperCase(key.charAt(0)) + key.substring(1), firstError);
                }
                showAlertDialog(errorsString);
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }
    }

    /**
     * Sends an account form (POST to create, PUT to edit) with the Bearer header. On success the
     * caller gets RESULT_FIRST_USER, which makes it reload, and the form closes.
     */
    void submitForm(ANRequest.PostRequestBuilder requestBuilder, Map<String, String> fields) {
        // The fields go as form-encoded body parameters. On error the form stays open behind the
        // dialog, so the user can correct it and press save again.
        requestBuilder.setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .addBodyParameter(fields)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // setResult has to come before finish for the result to reach the caller.
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }

                    @Override
                    public void onError(ANError anError) {
                        showErrorDialog(anError);
                    }
                });
    }

    // Photos bottom sheet ----------------------------

    /**
     * The sheet (R.id.bottom_sheet) starts hidden. The screen binds its camera_roll and
     * open_camera rows before each showPhotosBottomSheet.
     */
    public void setupPhotosBottomSheet() {
        // BottomSheetBehavior.from throws IllegalArgumentException when the view's
        // CoordinatorLayout params carry no BottomSheetBehavior.
        photosBottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        photosBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void showPhotosBottomSheet() {
        // Needs setupPhotosBottomSheet to have run first; photosBottomSheet is null before that.
        photosBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void hidePhotosBottomSheet() {
        // Screens without the sheet (TripActivity) also record videos.
        if (photosBottomSheet != null) {
            photosBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    // Camera and pickers ----------------------------

    public void takeAPicture() {
        // The sheet is hidden first, even when the permission check below stops the capture.
        hidePhotosBottomSheet();
        // Without the permission it returns here. The permission result re-enters takeAPicture
        // through onRequestPermissionsResult.
        if (!checkCameraPermission(MyConstants.CAMERA_PERMISSION_REQUEST)) {
            return;
        }
        try {
            // createTempFile puts a random part between prefix and suffix, so each capture gets a
            // new file in app-specific storage.
            File photoFile = File.createTempFile("photo_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            // Stored before the camera starts, because the file it writes to is only known here.
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app gets a content uri from the FileProvider, plus the read and write
            // grant flags, so it can write into this app's own directory.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photoFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, MyConstants.TAKE_A_PICTURE_CODE);
        } catch (IOException e) {
            showAlertDialog("Unable to create a file for the photo.");
        }
    }

    public void chooseFromCameraRoll() {
        hidePhotosBottomSheet();
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, and the
        // type limits it to images. The chosen uri comes back in the result data.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, MyConstants.CAMERA_ROLL_CODE);
    }

    public void takeAVideo() {
        hidePhotosBottomSheet();
        if (!checkCameraPermission(MyConstants.VIDEO_CAMERA_PERMISSION_REQUEST)) {
            return;
        }
        try {
            File videoFile = File.createTempFile("video_", ".mp4", getExternalFilesDir(Environment.DIRECTORY_MOVIES));
            mCurrentVideoPath = videoFile.getAbsolutePath();
            // Unlike the photo uri, the video uri is also kept in a field.
            fileUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, videoFile);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, MyConstants.TAKE_A_VIDEO_CODE);
        } catch (IOException e) {
            showAlertDialog("Unable to create a file for the video.");
        }
    }

    public void chooseVideoFromCameraRoll() {
        hidePhotosBottomSheet();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, MyConstants.VIDEO_CAMERA_ROLL_CODE);
    }

    /**
     * Returns true if READ_EXTERNAL_STORAGE is granted; otherwise asks for it and returns false.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so false tells the caller to stop now; the answer
            // arrives later in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MyConstants.READ_EXTERNAL_STORAGE_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * The manifest declares CAMERA, so the camera intents need it granted. When it is missing it
     * is asked for, and onRequestPermissionsResult retries the photo or video.
     */
    private boolean checkCameraPermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The request code records which capture, photo or video, to retry once the user
            // answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code is left to super and the subclass.
        if (requestCode == MyConstants.CAMERA_PERMISSION_REQUEST || requestCode == MyConstants.VIDEO_CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == MyConstants.CAMERA_PERMISSION_REQUEST) {
                    takeAPicture();
                } else {
                    takeAVideo();
                }
            } else {
                showAlertDialog("Camera access is required to continue.");
            }
        }
    }

    // Tabs ----------------------------

    public void setupViewPager(ViewPager viewPager, TabLayout tabLayout) {
        // Delegates to BaseFragment so activities and fragments share one tab setup.
        BaseFragment.setupViewPager(viewPager, tabLayout);
    }
}
