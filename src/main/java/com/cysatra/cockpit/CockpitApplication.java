package com.cysatra.cockpit;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Fresco must be initialized before any SimpleDraweeView is inflated.
 */
public class CockpitApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity inflates a layout.
        Fresco.initialize(this);
    }
}
