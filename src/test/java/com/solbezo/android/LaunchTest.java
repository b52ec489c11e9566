package com.solbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.renvovia.plugins.nativeFunctionCall.CustomNativeAccess;

import org.apache.cordova.CordovaHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: MainActivity comes up as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void mainActivityComesUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) CordovaHost.webView(activity).getEngine().getView();
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        assertSame(activity, shadowOf(webView).getJavascriptInterface("MainActivity"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(CordovaHost.webView(activity).getPluginManager().getPlugin("CustomNativeAccess") instanceof CustomNativeAccess);
        System.out.println("MainActivity is up: " + shadowOf(webView).getLastLoadedUrl());
    }
}
