/*
 * Stand-in for Google Analytics' Tracker. Sent hits, with the tracker's fields added, are kept in
 * memory; nothing is kept while the app is opted out.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private boolean exceptionReporting;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("trackingId", trackingId);
    }

    public synchronized void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public synchronized void setAppName(String appName) {
        fields.put("appName", appName);
    }

    public synchronized void setAppVersion(String appVersion) {
        fields.put("appVersion", appVersion);
    }

    public synchronized void setAppId(String appId) {
        fields.put("appId", appId);
    }

    /** Applies to this hit and the later ones. */
    public synchronized void setScreenName(String screenName) {
        fields.put("screenName", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        if (analytics.getAppOptOut()) {
            return;
        }
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        sentHits.add(hit);
    }
}
