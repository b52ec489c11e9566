/*
 * Stand-in for Google Analytics' GoogleAnalytics: makes trackers and holds the app opt-out.
 */
package com.google.android.gms.analytics;

public class GoogleAnalytics {
    private volatile boolean appOptOut;

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    boolean getAppOptOut() {
        return appOptOut;
    }
}
