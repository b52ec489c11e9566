/*
 * Drives MainActivity through its licence dialogs, its onActivityResult branches and invitation
 * deep links, using NativePluginTest's exec and idle helpers to call plugin actions and drain the
 * main looper. Each test starts with the AppInvite invitation sets cleared and the first of two
 * prepared controllers set up; the second is kept for a fresh activity. Outcomes are read from
 * dialogs, started intents, toasts and the BasicSessions log tag.
 */
package com.solbezo.android;

import static com.solbezo.android.NativePluginTest.exec;
import static com.solbezo.android.NativePluginTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Both controllers are built up front so close() can tear down each one; index 1 is the spare
     * activity.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @Before
    public void launch() {
        // These invitation sets are static, so they are cleared to keep one test's invitations out
        // of another.
        AppInvite.INSTALLED_INVITATION_IDS.clear();
        AppInvite.CONVERTED_INVITATION_IDS.clear();
        controllers.add(Robolectric.buildActivity(MainActivity.class));
        controllers.add(Robolectric.buildActivity(MainActivity.class));
        controller = controllers.get(0).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void close() {
        for (ActivityController<MainActivity> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Returns the dialog most recently shown and fails at once if it is no longer showing.
     */
    private static AlertDialog latestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Checks the button's label before clicking so the wrong button cannot be pressed silently,
     * then drains the looper so work posted by the click handler runs.
     */
    private static void click(AlertDialog dialog, int button, String text) {
        assertEquals(text, dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Matches whole messages only, not substrings.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("BasicSessions").stream().anyMatch(l -> l.msg.equals(message));
    }

    /** The licence check refuses; Buy opens the market and finishes, Retry checks again, Quit finishes. */
    @Test
    public void licenceCheck() throws Exception {
        activity.checkLicense();
        idle();
        AlertDialog notLicensed = latestDialog();
        // After the refusal the plugin reports the not-licensed flag as 1.
        assertEquals("OK 1", exec(activity, "getAppNotLicensed", "[\"\"]").await(1));
        assertEquals("Quit", notLicensed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(notLicensed, DialogInterface.BUTTON_POSITIVE, "Buy");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("http://market.android.com/details?id=com.solbezo.android", market.getDataString());
        assertTrue(activity.isFinishing());

        // The first activity is finishing, so the Retry and Quit paths run on the spare
        // controller's activity.
        MainActivity other = controllers.get(1).setup().get();
        other.checkLicense();
        idle();
        AlertDialog again = latestDialog();
        // The licence dialog is dismissed and dialog id 1 is requested by hand; its Retry button
        // must make the licence dialog show again and leave the activity running.
        again.dismiss();
        other.showDialog(1);
        idle();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE, "Retry");
        assertTrue(again.isShowing());
        assertFalse(other.isFinishing());
        click(again, DialogInterface.BUTTON_NEGATIVE, "Quit");
        assertTrue(other.isFinishing());
        // Quit finishes without starting any activity, unlike Buy.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /** Fit sign-in results reconnect or report the cancel; 1002, 1003 and 1001 results. */
    @Test
    public void activityResults() throws Exception {
        NativePluginTest.Results fit = exec(activity, "connectToFitnessClient", "[]");
        // The first connect result is awaited first, so results 2 and 3 belong to the two sign-in
        // outcomes below.
        fit.await(1);
        // The results arrive while the activity is stopped, as when another screen covered it.
        controller.pause().stop();
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(fit.await(2).startsWith("OK {"));
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("ERROR Google Fit Auth Cancelled by user!", fit.await(3));
        controller.start().resume();

        // Request 1002 with two invitation ids; the logged count follows the length of that array.
        shadowOf(activity).callOnActivityResult(1002, Activity.RESULT_OK,
                new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[] {"a", "b"}));
        assertTrue(logged("Sent 2 invitations"));
        shadowOf(activity).callOnActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertEquals("Sending the invitations failed.", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).callOnActivityResult(1003, Activity.RESULT_CANCELED, null);
        assertTrue(logged("Bug report sent, sending failed or it was canceled!"));
        assertFalse(activity.isFinishing());
        // Among these results, only a cancelled 1001 finishes the activity, after its toast.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals("Google Play Services must be installed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** An invitation deep link converts the invitation and marks the install when from the Play Store. */
    @Test
    public void deepLink() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        String action = activity.getString(R.string.action_deep_link);
        // Three broadcasts: one opened from the Play Store, one from a link, and one without an
        // invitation id, which must add nothing, not even null.
        broadcasts.sendBroadcast(new Intent(action).putExtra(AppInviteReferral.EXTRA_INVITATION_ID, "from-store")
                .putExtra(AppInviteReferral.EXTRA_OPENED_FROM_PLAY_STORE, true));
        broadcasts.sendBroadcast(new Intent(action).putExtra(AppInviteReferral.EXTRA_INVITATION_ID, "from-link"));
        broadcasts.sendBroadcast(new Intent(action));
        idle();
        assertTrue(AppInvite.CONVERTED_INVITATION_IDS.contains("from-store"));
        assertTrue(AppInvite.CONVERTED_INVITATION_IDS.contains("from-link"));
        assertTrue(AppInvite.INSTALLED_INVITATION_IDS.contains("from-store"));
        assertFalse(AppInvite.INSTALLED_INVITATION_IDS.contains("from-link"));
        assertFalse(AppInvite.CONVERTED_INVITATION_IDS.contains(null));
    }
}
