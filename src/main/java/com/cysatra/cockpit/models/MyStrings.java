/*
 * Holds fixed English titles for list, submission and management screens as compile-time constants
 * rather than Android string resources, so they are not localized.
 */
package com.cysatra.cockpit.models;

/**
 * Because each field is a compile-time constant, javac inlines its value into the classes that use
 * it, so changing one means recompiling those classes.
 */
public class MyStrings {
    public static final String BOATS_TITLE = "Boats";
    public static final String ANGLERS_TITLE = "Anglers";
    public static final String TEAMS_TITLE = "Teams";
    public static final String SUBMIT_SCORE_TITLE = "Submit A Score";
    public static final String SUBMIT_LAYDAY_TITLE = "Submit a Layday";
    public static final String SUBMIT_PHOTO_TITLE = "Submit A Tournament Photo";
    public static final String TRIPS_TITLE = "Trips";
    public static final String MANAGE_SCORES_TITLE = "Manage Scores";
    public static final String VIEW_PAYOUTS_TITLE = "Calcutta's & Prizes";
    public static final String MANAGE_ANGLERS_TITLE = "Manage Anglers";
    public static final String MANAGE_BOAT_TITLE = "Manage Boat";
    public static final String MANAGE_PRODUCTS_TITLE = "Manage Products";
    public static final String CREW_TITLE = "Crew";
    public static final String MANAGE_TRIPS_TITLE = "Manage Trips";
    public static final String DIVISIONS_TITLE = "Divisions";
}
