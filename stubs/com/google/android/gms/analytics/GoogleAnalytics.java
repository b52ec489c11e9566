/*
 * Stand-in for Google Analytics' GoogleAnalytics. Plain: the app never creates one.
 */
package com.google.android.gms.analytics;

public class GoogleAnalytics {

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void setAppOptOut(boolean optOut) {
    }
}
