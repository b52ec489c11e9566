/*
 * Stand-in for Google Analytics' Tracker. Plain: hits go nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void enableExceptionReporting(boolean enable) {
    }

    public void setAppName(String appName) {
    }

    public void setAppVersion(String appVersion) {
    }

    public void setAppId(String appId) {
    }

    public void setScreenName(String screenName) {
    }

    /**
     * Drops the hit; the real Tracker dispatches it.
     */
    public void send(Map<String, String> params) {
    }
}
