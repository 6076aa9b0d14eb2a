package com.cysatra.cockpit.services;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the push channels (tags) this device follows: the tournament code, and "angler_{id}",
 * "boat_{id}" and "team_{id}" from the profile Follow buttons. The push SDK, a server that sends
 * notifications to the devices subscribed to a tag, is not part of this app and is not rebuilt
 * here, so the set only lives in memory for as long as the process runs.
 */
public class ReelPushyService {
    private static ReelPushyService instance;

    private final Set<String> tags = new HashSet<>();

    /**
     * Built on the first call; every later call returns that same instance, so tags added anywhere
     * are seen everywhere in the process.
     */
    public static ReelPushyService getInstance() {
        if (instance == null) {
            instance = new ReelPushyService();
        }
        return instance;
    }

    /**
     * A set: adding a tag twice keeps one copy, and removing an absent tag does nothing.
     */
    public void addTag(String tag) {
        tags.add(tag);
    }

    public void removeTag(String tag) {
        tags.remove(tag);
    }

    public boolean alreadyTagged(String tag) {
        return tags.contains(tag);
    }
}
