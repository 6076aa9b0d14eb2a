/*
 * Wraps the app's private "prefs" SharedPreferences file with string and boolean accessors for an
 * access token, a participant flag and per-tournament passcode-unlock flags, plus a full reset.
 */
package com.cysatra.cockpit.models;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferencesManager {

	private final SharedPreferences preferences;
	
	/**
	 * The "prefs" file is private to this app.
	 */
	public PreferencesManager(Application application) {
		preferences = application.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}
	
	public boolean hasKey(String key) {
		// An empty stored string counts as absent, the same as having no entry at all.
		return !TextUtils.isEmpty(getKey(key));
	}
	
	public void setKey(String key, String value) {
		// apply updates the in-memory map at once, so later reads see the value, and writes the
		// file to disk asynchronously.
		preferences.edit().putString(key, value).apply();
	}
	
	public String getKey(String key) {
		return preferences.getString(key, null);
	}
	
	public void setAccessToken(String token) {
		setKey("access_token_key", token);
	}
	
	public String getAccessToken() {
		return preferences.getString("access_token_key", null);
	}

    public boolean hasUnlockedTournamentPasscode(String tournamentId) {
        // For example, tournamentId "12" uses the key "has_unlocked_tournament_12". An ID that was
        // never stored reads as false.
        return preferences.getBoolean("has_unlocked_tournament_" + tournamentId, false);
    }

    public void setHasUnlockedTournamentPasscode(String tournamentId, boolean hasUnlocked) {
        setBoolean("has_unlocked_tournament_" + tournamentId, hasUnlocked);
    }

    public void setIsParticipant(boolean isParticipant) {
        setBoolean("is_participant", isParticipant);
    }

    public boolean isParticipant() {
        return preferences.getBoolean("is_participant", false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

	
	public void clear(){
		// Unlike the setters, clear uses commit, which blocks until the file is written. It
		// removes every key, the access token included.
		preferences.edit().clear().commit();
	}
}
