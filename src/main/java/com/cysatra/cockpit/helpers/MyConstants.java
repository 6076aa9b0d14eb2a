/*
 * Holds integer request codes that tell apart camera, gallery, video, permission and update
 * results, plus three process-wide colors that are set at runtime from hex strings and read
 * directly through the public static fields.
 */
package com.cysatra.cockpit.helpers;

import android.graphics.Color;

public class MyConstants {

    //request codes
    public static final int TAKE_A_PICTURE_CODE = 1000;
    public static final int CAMERA_ROLL_CODE = 2000;
    public static final int TAKE_A_VIDEO_CODE = 1001;
    public static final int VIDEO_CAMERA_ROLL_CODE = 2001;
    public static final int CAMERA_PERMISSION_REQUEST = 9999;
    public static final int UPDATE_ANGLER_REQUEST_CODE = 9995;
    public static final int VIDEO_CAMERA_PERMISSION_REQUEST = 9998;
    public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 2322;

    /**
     * Each color stays 0, which is fully transparent, until its setter runs; Color.parseColor
     * throws IllegalArgumentException on an unrecognized string and then leaves the old value in
     * place.
     */
    public static int primaryColor;
    public static int accentColor;
    public static int textColor;

    public static void setPrimaryColor(String hex) {
        primaryColor = Color.parseColor(hex);
    }
    public static void setAccentColor(String hex) {
        accentColor = Color.parseColor(hex);
    }
    public static void setTextColor(String hex) {
        textColor = Color.parseColor(hex);
    }
}
