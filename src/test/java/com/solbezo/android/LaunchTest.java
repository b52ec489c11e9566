/*
 * Launches MainActivity through Robolectric's full setup and checks what it leaves behind: the
 * Cordova web view on the bundled index page, with the activity exposed to script as
 * "MainActivity", portrait orientation, the CustomNativeAccess plugin, a connected app-invite
 * client and the foreground flag. Pausing afterwards must clear that flag, and a local receiver
 * records the resume and pause broadcasts so their order can be checked.
 */
package com.solbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.renvovia.plugins.nativeFunctionCall.CustomNativeAccess;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.AppState;

/** MainActivity comes up as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void mainActivityComesUp() {
        // Filled by the receiver below; the order of its entries is what the final assertion
        // compares.
        final List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.solbezo.android.onResume");
        filter.addAction("com.solbezo.android.onPause");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);

        int flags = RuntimeEnvironment.getApplication().getApplicationInfo().flags;
        // setup() runs create, start, postCreate, resume and visible, so the activity is already
        // resumed by the next line.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(flags, activity.getApplicationInfo().flags);
        // Flushes work the activity posted to the main looper during startup before the web view
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) CordovaHost.webView(activity).getEngine().getView();
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        assertSame(activity, shadowOf(webView).getJavascriptInterface("MainActivity"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(CordovaHost.webView(activity).getPluginManager().getPlugin("CustomNativeAccess") instanceof CustomNativeAccess);
        assertTrue(activity.getAppInviteClient().isConnected());
        assertTrue(AppState.isApplicationInForeground());

        // Only pause is run, not stop or destroy, so the list should end with exactly one onResume
        // followed by one onPause.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.isApplicationInForeground());
        assertEquals("[com.solbezo.android.onResume, com.solbezo.android.onPause]", heard.toString());
        System.out.println("MainActivity is up: " + shadowOf(webView).getLastLoadedUrl());
    }
}
