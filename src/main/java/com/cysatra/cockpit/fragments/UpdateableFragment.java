package com.cysatra.cockpit.fragments;

/**
 * Pages of a pager that the host updates without knowing their class.
 */
public interface UpdateableFragment {
    /**
     * Each implementation decides what message and type mean.
     */
    void update(String message);

    void updateLeaderboard(String type);
}
