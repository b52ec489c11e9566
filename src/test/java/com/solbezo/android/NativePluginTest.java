/*
 * Calls CustomNativeAccess plugin actions on a freshly launched MainActivity and checks the answer
 * the plugin sends back, plus side effects such as dialogs, started intents, audio focus,
 * data-layer items and Google Fit history. Results captures every PluginResult sent to a callback,
 * and await turns the nth one into "OK ..." or "ERROR ..." text, polling the main looper until it
 * arrives. exec calls an action on the test thread and execOnBridge on a separate thread; both
 * drain the main looper afterwards. exec and idle are also used by MainActivityTest.
 */
package com.solbezo.android;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample.MyService;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaHost;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativePluginTest {
    /**
     * A timer preset in the JSON form the app stores and sends: 8 rounds of 20 s work and 10 s
     * rest.
     */
    static final String PRESET = "{\"name\":\"Tabata\",\"type\":\"timer\",\"work\":20,\"rest\":10,\"rounds\":8,"
            + "\"activityType\":\"HIIT\",\"intensity\":\"high\",\"includeRest\":0}";
    /**
     * Personal details for the calorie and Google Fit tests; weight is in kg and height in cm, as
     * getBMR's 1780 and the Fit read-back of 1.8 m show.
     */
    static final String MAN = "{\"weight\":80,\"height\":180,\"age\":30,\"gender\":\"male\"}";
    private MainActivity activity;

    /**
     * A callback that keeps results instead of passing them to JavaScript; the list is
     * copy-on-write because results can be sent from other threads while the test thread reads it.
     */
    static final class Results extends CallbackContext {
        final List<PluginResult> all = new CopyOnWriteArrayList<>();

        Results(MainActivity activity) {
            super("cb", CordovaHost.webView(activity));
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            all.add(result);
        }

        /**
         * Waits up to 5 s for at least n results, then formats the nth (1-based): "OK " or "ERROR
         * " by status, then the string message for string results or getMessage() otherwise.
         * Example: echo with "hello" sends an OK string result, so await(1) is "OK hello".
         */
        String await(int n) throws InterruptedException {
            Host.waitFor(() -> all.size() >= n);
            PluginResult r = all.get(n - 1);
            // Status is compared by ordinal because PluginResult reports it as an int.
            return (r.getStatus() == PluginResult.Status.OK.ordinal() ? "OK " : "ERROR ")
                    + (r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage());
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless execute returns true, that is, the plugin claims the action; results may still
     * come later, which await handles.
     */
    static Results exec(MainActivity activity, String action, String args) throws Exception {
        Results results = new Results(activity);
        CordovaPlugin plugin = (CordovaPlugin) CordovaHost.webView(activity).getPluginManager().getPlugin("CustomNativeAccess");
        assertTrue(plugin.execute(action, new JSONArray(args), results));
        idle();
        return results;
    }

    private Results exec(String action, String args) throws Exception {
        return exec(activity, action, args);
    }

    /** Calls the action from another thread, as Cordova's bridge does. */
    private Results execOnBridge(String action, String args) throws Exception {
        Results results = new Results(activity);
        CordovaPlugin plugin = CordovaHost.webView(activity).getPluginManager().getPlugin("CustomNativeAccess");
        // The checked JSONException cannot escape the lambda, so it is wrapped in an unchecked
        // error.
        Thread bridge = new Thread(() -> {
            try {
                plugin.execute(action, new JSONArray(args), results);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        bridge.start();
        // join() returns once execute() does; work the action posted to the main looper, such as
        // showing a dialog, only runs in the idle() that follows.
        bridge.join();
        idle();
        return results;
    }

    /**
     * commit() is synchronous, so the plugin sees the value on its next call.
     */
    private void pref(String key, String value) {
        activity.getSharedPreferences("solbezo", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Presses a button on the latest dialog and returns that dialog so the caller can still
     * inspect its views after it closes.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Before
    public void launch() {
        // Turns Fit off before the activity is built so each test begins from the same Fit state.
        Fitness.ConfigApi.disableFit(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Echo sends the message back; an empty message is an error. */
    @Test
    public void echo() throws Exception {
        assertEquals("OK hello", exec("echo", "[\"hello\"]").await(1));
        assertEquals("ERROR Expected one non-empty string argument.", exec("echo", "[\"\"]").await(1));
    }

    /** SetMenuView sets MainActivity.mode; an empty message is an error and keeps it. */
    @Test
    public void setMenuView() throws Exception {
        try {
            // The string argument "3" ends up as the int 3 in the static mode field.
            assertEquals("OK 3", exec("setMenuView", "[\"3\"]").await(1));
            assertEquals(3, MainActivity.mode);
            assertEquals("ERROR Expected one non-empty string argument in function call.", exec("setMenuView", "[\"\"]").await(1));
            assertEquals(3, MainActivity.mode);
        } finally {
            // mode is static and outlives the test, so it is reset to 1 whatever happens.
            MainActivity.mode = 1;
        }
    }

    /** The status answers: test build, licence check called, not licensed, canvas disabled. */
    @Test
    public void statuses() throws Exception {
        assertEquals("OK 0", exec("getAsyncCalledStatus", "[\"\"]").await(1));
        assertEquals("OK 0", exec("getAppNotLicensed", "[\"\"]").await(1));
        activity.checkLicense();
        assertEquals("OK 1", exec("getCheckLicenseCalledStatus", "[\"\"]").await(1));
        assertEquals("OK true", exec("isCanvasDisabled", "[]").await(1));
        // The canvas answer depends on the build hardware: with "hammerhead" it becomes false.
        ShadowBuild.setHardware("hammerhead");
        assertEquals("OK false", exec("isCanvasDisabled", "[]").await(1));
    }

    /** GetAudioFocus answers 1 when granted, an error when refused; releaseAudioFocus abandons it. */
    @Test
    public void audioFocus() throws Exception {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Releasing before any request sends no result and must not fail.
        assertTrue(exec("releaseAudioFocus", "[]").all.isEmpty());
        assertEquals("OK 1", exec("getAudioFocus", "[]").await(1));
        // The listener passed with the granted request is captured to check that release abandons
        // that same one.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(am).getLastAudioFocusRequest().listener;
        assertTrue(exec("releaseAudioFocus", "[]").all.isEmpty());
        assertSame(listener, shadowOf(am).getLastAbandonedAudioFocusListener());
        // The next request is refused, and the action reports it as an error instead of 1.
        shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertEquals("ERROR AUDIOFOCUS_REQUEST_FAILED", exec("getAudioFocus", "[]").await(1));
    }

    /** RegisterBR reports volume changes and MyService starting and ending, until unregisterBR. */
    @Test
    public void registerBR() throws Exception {
        Results br = exec("registerBR", "[]");
        assertEquals("OK msg_success", br.await(1));
        // A volume-changed broadcast reaches the registered receiver, which sends a second result
        // on the same callback.
        activity.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertEquals("OK msg_volume_changed", br.await(2));
        // Each listed setting is stored before MyService starts, so the service run below finds a
        // value for it.
        for (String key : Arrays.asList("startDelay", "soundStatus", "vibrateStatus", "nextRoundAlert", "beep321Status",
                "halfwayTimerAlert", "noOfWorkOutsDone")) {
            pref(key, "0");
        }
        for (String key : Arrays.asList("autoCount", "descCount", "preCount", "enableAF", "enableAndroidWear", "vibrateAndroidWear")) {
            pref(key, "false");
        }
        Intent start = new Intent("com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample.MyService")
                .setPackage("com.solbezo.android").putExtra("msg_start_preset", "msg_start_preset").putExtra("workout_details", PRESET);
        // The same intent ListenerServiceFromWear sends for msg_start_preset; starting the service
        // with it produces the third result.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, start).create().startCommand(0, 1);
        try {
            assertEquals("OK msg_service_started", br.await(3));
            // A service_ended message from the watch makes the service stop itself and produces
            // the fourth result.
            service.get().onMessageReceived(new MessageEvent() {
                public String getPath() {
                    return "service_ended";
                }

                public byte[] getData() {
                    return null;
                }

                public String getSourceNodeId() {
                    return "watch";
                }
            });
            assertEquals("OK msg_service_ended", br.await(4));
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } finally {
            // The service is unregistered from the MessageApi and destroyed even when an assertion
            // fails, so it does not keep receiving messages in later tests.
            Wearable.MessageApi.removeListener(null, service.get());
            service.destroy();
        }
        // Every result kept the callback open, which is what let one registerBR call receive four
        // answers.
        for (PluginResult r : br.all) {
            assertTrue(r.getKeepCallback());
        }
        assertEquals("OK OK", exec("unregisterBR", "[]").await(1));
        // After unregisterBR a volume change must add nothing, leaving the count at 4.
        activity.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        assertEquals(4, br.all.size());
    }

    /** The save, confirm and activity dialogs, called from the bridge thread, answer with what the user picks; cancel sends nothing. */
    @Test
    public void dialogs() throws Exception {
        // Arguments are hint, initial text, positive label and negative label; the dialog is
        // showing by the time execOnBridge returns.
        Results save = execOnBridge("showSavePresetDialog", "[\"Preset name\",\"\",\"Save\",\"Cancel\"]");
        EditText input = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.input);
        assertEquals("Preset name", input.getHint().toString());
        input.setText("Legs");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OK Legs", save.await(1));
        Results kept = execOnBridge("showSavePresetDialog", "[\"Preset name\",\"Core\",\"Save\",\"Cancel\"]");
        // Cancel closes the dialog with the initial text "Core" still in the field and sends no
        // result, which is checked further down.
        assertEquals("Core", click(DialogInterface.BUTTON_NEGATIVE).<EditText>findViewById(R.id.input).getText().toString());
        Results no = execOnBridge("showConfirmDialog", "[\"Delete\",\"Delete it?\",\"Yes\",\"No\"]");
        click(DialogInterface.BUTTON_NEGATIVE);
        Results yes = execOnBridge("showConfirmDialog", "[\"Delete\",\"Delete it?\",\"Yes\",\"No\"]");
        click(DialogInterface.BUTTON_POSITIVE);
        // Only Yes answers, with 1; No sends nothing.
        assertEquals("OK 1", yes.await(1));
        assertTrue(kept.all.isEmpty() && no.all.isEmpty());

        String all = "[{\"id\":\"running\",\"name\":\"Running\"},{\"id\":\"biking.road\",\"name\":\"Road biking\"},"
                + "{\"id\":\"rowing\",\"name\":\"Rowing\"}]";
        // The second argument lists the selected ids in brackets and the third is the full list,
        // so running and rowing start checked. Clicking biking.road checks it and clicking running
        // unchecks it, so OK returns [biking.road, rowing] in list order.
        Results preferred = execOnBridge("showPreferredActivityList", "[\"Activities\",\"[running, rowing]\"," + all + ",\"OK\",\"Cancel\"]");
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(list.isItemChecked(0) && !list.isItemChecked(1) && list.isItemChecked(2));
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OK [biking.road, rowing]", preferred.await(1));
        // With nothing selected, OK answers [other] rather than an empty list.
        Results none = execOnBridge("showPreferredActivityList", "[\"Activities\",\"[]\"," + all + ",\"OK\",\"Cancel\"]");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OK [other]", none.await(1));

        // This dialog lists only the activities named in the second argument, in the order of the
        // full list: Running then Rowing, though the argument gives rowing first. Picking an item
        // answers at once with its id, without a button press.
        Results current = execOnBridge("showSetCurrentActivityTypeDialog", "[\"Now\",\"[rowing, running]\"," + all + "]");
        list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Running", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Rowing", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("OK rowing", current.await(1));
    }

    /** Active calories and BMR (Mifflin-St Jeor) for a man and a woman. */
    @Test
    public void calories() throws Exception {
        // The expected BMR values match 10 × kg + 6.25 × cm − 5 × age, plus 5 for the man (800 +
        // 1125 − 150 + 5 = 1780) and minus 161 for the woman (600 + 1031.25 − 200 − 161 = 1270.25,
        // shown as 1270).
        String woman = "{\"weight\":60,\"height\":165,\"age\":40,\"gender\":\"female\"}";
        String hiit = "{\"type\":\"timer\",\"work\":45,\"rest\":15,\"rounds\":8,\"activityType\":\"HIIT\",\"intensity\":\"high\"}";
        String yoga = "{\"type\":\"counter\",\"counts\":10,\"interval\":6,\"rest\":30,\"rounds\":6,\"activityType\":\"Yoga\",\"intensity\":\"low\"}";
        assertEquals("OK 1780", exec("getBMR", "[" + MAN + "]").await(1));
        assertEquals("OK 1270", exec("getBMR", "[" + woman + "]").await(1));
        assertEquals("OK 80", exec("getEstimatedCalories", "[" + MAN + "," + hiit + "]").await(1));
        assertEquals("OK 21", exec("getEstimatedCalories", "[" + woman + "," + yoga + "]").await(1));
    }

    /** Google Fit through MainActivity: personal details, workouts, delete, disable and status. */
    @Test
    public void googleFit() throws Exception {
        // Before connecting, the status check and the write answer with errors.
        assertEquals("ERROR mGoogleFitApiClient is null!", exec("getGoogleFitClientStatus", "[]").await(1));
        assertEquals("ERROR writePersonalDetailsToGoogleFit failure: Google Fit not connected!",
                exec("writePersonalDetailsToGoogleFit", "[" + MAN + "]").await(1));
        exec("connectToFitnessClient", "[]").await(1);
        assertEquals("OK insertPersonalDetailsDataTask complete!", exec("writePersonalDetailsToGoogleFit", "[" + MAN + "]").await(1));
        // A second connect reads the details back; height returns in metres (180 cm as 1.8) and
        // the result keeps the callback open.
        Results read = exec("connectToFitnessClient", "[]");
        JSONObject details = new JSONObject(read.await(1).substring(3));
        assertEquals(80, details.getDouble("weight"), 1e-4);
        assertEquals(1.8, details.getDouble("height"), 1e-4);
        assertTrue(read.all.get(0).getKeepCallback());
        assertEquals("OK mGoogleFitApiClient connected!", exec("getGoogleFitClientStatus", "[]").await(1));

        // Two workouts an hour ago, 200 s apart so they cannot overlap; each spans 110 s, which is
        // 3 rounds of 30 s work with a 10 s rest between rounds.
        long a = System.currentTimeMillis() - 3_600_000L;
        long b = a + 200_000L;
        String workout = "[{\"name\":\"Tabata\",\"type\":\"timer\",\"work\":30,\"rest\":10,\"rounds\":3,"
                + "\"activityType\":\"HIIT\",\"startTime\":%d,\"endTime\":%d}]";
        // gFit_includeRest decides the segment layout: true stores one 0–110000 ms HIIT segment,
        // while false stores only the work periods 0–30000, 40000–70000 and 80000–110000, leaving
        // out each 10 s rest.
        pref("gFit_includeRest", "true");
        assertEquals("OK insertFitnessDataTask complete!", exec("insertFitnessActivityData", String.format(workout, a, a + 110_000)).await(1));
        pref("gFit_includeRest", "false");
        assertEquals("OK insertFitnessDataTask complete!", exec("insertFitnessActivityData", String.format(workout, b, b + 110_000)).await(1));
        assertEquals(Arrays.asList("0-110000 HIIT"), segments(a, a + 110_000, a));
        assertEquals(Arrays.asList("0-30000 HIIT", "40000-70000 HIIT", "80000-110000 HIIT"), segments(b, b + 110_000, b));

        assertEquals("OK Successfully deleted all Ap Activity Data", exec("deleteAppFitnessActivityData", "[]").await(1));
        // After the delete, no segment remains anywhere in the span of both workouts.
        assertTrue(segments(a, b + 110_000, a).isEmpty());
        assertEquals("OK Google Fit disabled", exec("disableGoogleFit", "[]").await(1));
    }

    /**
     * Reads activity segments in [from, to] straight from Fit history and renders each as
     * "start-end activity", with times relative to base, for example "0-30000 HIIT"; only the
     * first data set of the response is read.
     */
    private static List<String> segments(long from, long to, long base) {
        DataReadRequest request = new DataReadRequest.Builder().read(DataType.TYPE_ACTIVITY_SEGMENT)
                .setTimeRange(from, to, MILLISECONDS).build();
        List<String> out = new ArrayList<>();
        for (DataPoint p : Fitness.HistoryApi.readData(null, request).await().getDataSets().get(0).getDataPoints()) {
            out.add((p.getStartTime(MILLISECONDS) - base) + "-" + (p.getEndTime(MILLISECONDS) - base) + " "
                    + p.getValue(Field.FIELD_ACTIVITY).asActivity());
        }
        return out;
    }

    /** UpdateNativeDB puts the saved presets on the data layer at /presets_details. */
    @Test
    public void updateNativeDB() throws Exception {
        // Two presets, a timer and a counter, so both order and count on the data layer can be
        // checked.
        pref("presets", "[" + PRESET + ",{\"name\":\"Counter\",\"type\":\"counter\",\"counts\":10,\"interval\":3}]");
        List<ArrayList<String>> sent = new ArrayList<>();
        // Adds each presetDetailsList sent under /presets_details as one entry, so sent.size()
        // counts data items and each inner list counts presets.
        DataApi.DataListener listener = events -> {
            for (DataEvent e : events) {
                if ("/presets_details".equals(e.getDataItem().getUri().getPath())) {
                    sent.add(DataMapItem.fromDataItem(e.getDataItem()).getDataMap().getStringArrayList("presetDetailsList"));
                }
            }
        };
        GoogleApiClient client = new GoogleApiClient.Builder(activity).addApi(Wearable.API).build();
        client.connect();
        Wearable.DataApi.addListener(client, listener);
        try {
            assertEquals("OK updateNativeDB success", exec("updateNativeDB", "[]").await(1));
            idle();
        } finally {
            Wearable.DataApi.removeListener(client, listener);
        }
        // One data item holding both presets, in the order they were saved.
        assertEquals(1, sent.size());
        assertEquals("Tabata", new JSONObject(sent.get(0).get(0)).getString("name"));
        assertEquals("Counter", new JSONObject(sent.get(0).get(1)).getString("name"));
        assertEquals(2, sent.get(0).size());
    }

    /** Bug report, feedback, app invite, TTS settings and orientation start what they should. */
    @Test
    public void startsIntents() throws Exception {
        pref("enableGA", "true");
        assertEquals("OK Send Bug Report Success", exec("sendBugReport", "[]").await(1));
        // The bug report is also written to System Information.txt in the app's files dir; it must
        // include the enableGA setting stored above, and the email body must equal the file.
        String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(), "System Information.txt").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("\nenableGA = true\n"));
        // Bug report and feedback both use request code 1003, the code MainActivityTest treats as
        // a bug report result.
        Intent email = chooser(1003);
        assertEquals(saved, email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Bug: Solbezo Timer (Android) 7.1.0", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("OK Send Feedback Success", exec("sendFeedback", "[]").await(1));
        assertEquals("Feedback: Solbezo Timer (Android) 7.1.0", chooser(1003).getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals("OK App Invite Intent Success", exec("sendAppInvite", "[]").await(1));
        IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, invite.requestCode);
        assertEquals("Invite friends", invite.intent.getStringExtra(AppInviteInvitation.EXTRA_TITLE));
        // openTTS sends no result and only opens the TTS settings screen.
        assertTrue(exec("openTTS", "[\"\"]").all.isEmpty());
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // true allows rotation (unspecified orientation) and sends no result; false locks portrait
        // again.
        assertTrue(exec("enableOrientationChange", "[true]").all.isEmpty());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        exec("enableOrientationChange", "[false]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /**
     * Takes the next activity started for result, checks its request code and that it is a chooser
     * wrapping an ACTION_SEND intent, and returns that inner intent.
     */
    private Intent chooser(int requestCode) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent email = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        return email;
    }

    /** RestoreProVersion and callNativeFunction are accepted and send nothing. */
    @Test
    public void doNothingActions() throws Exception {
        assertTrue(exec("restoreProVersion", "[]").all.isEmpty());
        assertTrue(exec("callNativeFunction", "[\"x\"]").all.isEmpty());
    }
}
