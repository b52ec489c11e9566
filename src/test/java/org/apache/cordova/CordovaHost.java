package org.apache.cordova;

/** Test access to the web view that a CordovaActivity holds. */
public final class CordovaHost {
    private CordovaHost() {
    }

    public static CordovaWebView webView(CordovaActivity activity) {
        return activity.appView;
    }
}
