/*
 * Drives MyService under Robolectric as a started service. Each test writes the "solbezo"
 * preferences, starts the service with a preset JSON, and then advances the main looper's clock
 * second by second. It checks the notification's titles, text and actions, the speech log,
 * vibration, played assets, audio focus and Wearable traffic. The static helpers settings, start
 * and tick are also used by the Fit tests.
 */
package com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.AppState;

import com.solbezo.android.Host;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    /**
     * Key-value pairs stored as strings, even for booleans and numbers. They switch off warmup,
     * sound, vibration, the watch and Fit, so each test enables only the cues it checks.
     */
    private static final String[] SETTINGS = {"startDelay", "0", "soundStatus", "0", "vibrateStatus", "0",
        "nextRoundAlert", "0", "beep321Status", "0", "autoCount", "false", "descCount", "false", "preCount", "false",
        "enableAF", "false", "halfwayTimerAlert", "0", "noOfWorkOutsDone", "0", "enableAndroidWear", "false",
        "vibrateAndroidWear", "false", "enableLastRest", "false", "startTimerBeepId", "0", "restTimerBeepId", "0",
        "a321TimerBeepId", "0", "halfwayTimerBeepId", "0", "startBeepId", "0", "restBeepId", "0", "a321BeepId", "0",
        "endBeepId", "0", "beepAppVolume", "8", "enableGoogleFit", "false"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final List<String> titles = new ArrayList<>();
    private ServiceController<MyService> controller;
    private MyService service;
    /**
     * Number of spoken phrases already reported, so that each run() call appends only new ones; it
     * carries over between calls in one test.
     */
    private int spokenSeen;

    /**
     * Writes every default first and then the changes, so a change overrides its default. Changes
     * must come in pairs, since an odd count reads past the array. A null value removes the key.
     * commit() writes synchronously, so the service sees the values when it is created.
     */
    public static void settings(String... changes) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("solbezo", 0).edit();
        for (int i = 0; i < SETTINGS.length; i += 2) editor.putString(SETTINGS[i], SETTINGS[i + 1]);
        for (int i = 0; i < changes.length; i += 2) editor.putString(changes[i], changes[i + 1]);
        editor.commit();
    }

    /**
     * Runs onCreate and then onStartCommand with flags 0 and start id 1. The caller owns the
     * returned controller and must destroy it.
     */
    public static ServiceController<MyService> start(String preset) {
        Intent intent = new Intent("com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample.MyService")
                .setPackage("com.solbezo.android")
                .putExtra("msg_start_preset", "msg_start_preset")
                .putExtra("workout_details", preset);
        return Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Moves the paused main looper's clock forward, running every delayed post due in that span,
     * such as each one-second timer tick.
     */
    public static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * With the app in the background the service keeps its notification posted, which most tests
     * read. Clearing connected nodes keeps a watch paired in one test out of the next.
     */
    @Before
    public void appInBackground() {
        AppState.setApplicationInForeground(false);
        Wearable.CONNECTED_NODES.clear();
    }

    /**
     * The service is removed as a message listener before it is destroyed, and onDestroy stops its
     * timer.
     */
    @After
    public void stop() {
        Wearable.CONNECTED_NODES.clear();
        if (service != null) {
            Wearable.MessageApi.removeListener(null, service);
            controller.destroy();
        }
    }

    private void begin(String preset) {
        controller = start(preset);
        service = controller.get();
    }

    private Notification shown() {
        return shadowOf(notifications).getNotification(1);
    }

    private String text() {
        return "" + shown().extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /**
     * Ticks one second at a time and joins each second's notification text with spaces. Phrases
     * spoken in that second follow in list form, so a tick that says Start reads "0:05[Start]". A
     * title is recorded only when it differs from the previous one.
     */
    private String run(int seconds) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < seconds; i++) {
            tick(1);
            String title = "" + shown().extras.getCharSequence(Notification.EXTRA_TITLE);
            if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title)) titles.add(title);
            List<String> spoken = shadowOf(service.getTextToSpeech()).getSpokenTextList();
            out.append(i == 0 ? "" : " ").append(text());
            if (spoken.size() > spokenSeen) out.append(spoken.subList(spokenSeen, spoken.size()));
            spokenSeen = spoken.size();
        }
        return out.toString();
    }

    /** A timer preset counts down the warmup, works and rests each round and stops itself when done. */
    @Test
    public void timerPresetRunsWarmupRoundsAndRests() {
        settings("startDelay", "10", "soundStatus", "1", "halfwayTimerAlert", "1");
        begin("{\"name\":\"T\",\"type\":\"timer\",\"work\":5,\"rest\":2,\"rounds\":3}");

        // Ten warmup seconds, then three 5-second rounds with 2-second rests between them and none
        // after the last: 10 + 5 + 2 + 5 + 2 + 5 = 29 ticks. Each phase shows its full value on
        // its first tick.
        assertEquals("0:10 0:09 0:08 0:07 0:06 0:05 0:04 0:03 0:02 0:01 0:05[Start] 0:04 0:03 0:02[Halfway] 0:01 "
                + "0:02[Rest] 0:01 0:05[Start] 0:04 0:03 0:02[Halfway] 0:01 0:02[Rest] 0:01 0:05[Start] 0:04 0:03 "
                + "0:02[Halfway] 0:01", run(29));
        assertEquals("0:01", shown().extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The last round's 0:01 does not end the workout; the next tick shows 0:00, and only then
        // does the service stop itself.
        assertEquals("0:00", run(1));
        assertEquals(Arrays.asList("Get Ready   ", "Round  1/3", "Rest  1/3", "Round  2/3", "Rest  2/3", "Round  3/3",
                "Done  3/3"), titles);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** With the last rest enabled the total time holds one more rest, and that rest counts down silently. */
    @Test
    public void lastRestIsPartOfTheWorkoutButSilent() {
        settings("soundStatus", "1", "beep321Status", "1", "enableLastRest", "true");
        begin("{\"type\":\"timer\",\"work\":2,\"rest\":3,\"rounds\":2,\"enableLastRest\":true}");

        // Two 2 s rounds plus two 3 s rests make 10 ticks, and the 11th shows 0:00. The final rest
        // announces Rest but skips the 2 and 1 that the first rest speaks.
        assertEquals("0:02[Start] 0:01 0:03[Rest] 0:02[2] 0:01[1] 0:02[Start] 0:01 0:03[Rest] 0:02 0:01 0:00", run(11));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The notification follows the app to the background; its Pause/Resume and End buttons work. */
    @Test
    public void notificationButtonsPauseResumeAndEnd() throws Exception {
        settings();
        begin("{\"type\":\"timer\",\"work\":30,\"rest\":10,\"rounds\":2}");
        // The first tick shows the full 0:30, so after two ticks the display reads 0:29.
        tick(2);
        Notification.Action[] buttons = shown().actions;
        assertEquals("End", buttons[0].title);
        assertEquals("Pause", buttons[1].title);

        buttons[1].actionIntent.send();
        assertEquals("0:29 0:29 0:29", run(3));
        assertEquals("Resume", shown().actions[1].title);
        shown().actions[1].actionIntent.send();
        assertEquals("0:28", run(1));

        // The foreground broadcast cancels the notification, but the timer keeps running: after
        // the background broadcast the text has reached 0:26, two ticks past 0:28.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.solbezo.android.onResume"));
        tick(1);
        assertNull(shown());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.solbezo.android.onPause"));
        tick(1);
        assertEquals("0:26", text());

        shown().actions[0].actionIntent.send();
        tick(1);
        assertNull(shown());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A counter counts up one step behind each interval, rests between rounds and shows the full count when done. */
    @Test
    public void counterCountsUpWithRests() {
        settings("soundStatus", "1", "nextRoundAlert", "1");
        begin("{\"type\":\"counter\",\"counts\":3,\"interval\":2,\"rest\":3,\"rounds\":2}");

        // Each round is 3 counts x 2 s = 6 ticks, and each count is shown for both seconds of its
        // interval. Then come 3 rest ticks, the second round, and a final tick showing the full
        // count: 6 + 3 + 6 + 1 = 16.
        assertEquals("0[Start 1] 0 1[1] 1 2[2] 2 0:03[Rest] 0:02 0:01 0[Start 2] 0 1[1] 1 2[2] 2 3", run(16));
        assertEquals(Arrays.asList("Round  1/2", "Rest  1/2", "Round  2/2", "Done  2/2"), titles);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** With preCount a down-counter shows each number as it is reached and goes straight on without a rest. */
    @Test
    public void counterWithPreCountCountsDown() {
        settings("soundStatus", "1", "nextRoundAlert", "1", "descCount", "true", "preCount", "true");
        begin("{\"type\":\"counter\",\"counts\":3,\"interval\":2,\"rest\":0,\"rounds\":2}");

        // Counting down from 3, each round is again 6 ticks. With rest 0 there is no rest phase or
        // title, so 6 + 6 + 1 = 13 ticks, and the finished display shows 1.
        assertEquals("3[Start 1] 3 2[2] 2 1[1] 1 3[Start 2] 3 2[2] 2 1[1] 1 1", run(13));
        assertEquals(Arrays.asList("Round  1/2", "Round  2/2", "Done  2/2"), titles);
    }

    /** Cues speak the phrases of strings_en.properties, beep ids play their asset, and a call silences it all. */
    @Test
    public void soundCuesAndVibrationStopDuringACall() throws Exception {
        settings("startDelay", "10", "soundStatus", "1", "nextRoundAlert", "1", "beep321Status", "1",
                "vibrateStatus", "1", "enableAF", "true", "startTimerBeepId", "1", "restTimerBeepId", "3");
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // Asset file descriptors become "asset at <start offset>" sources, so a played asset is
        // recognised by its offset, as the whistle is below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        long whistle = app.getAssets().openFd("www/sounds/start/whistle1x.ogg").getStartOffset();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        begin("{\"type\":\"timer\",\"work\":2,\"rest\":9,\"rounds\":2}");

        // Thirteen ticks cover the 10 s warmup, the 2 s first round and one rest second.
        run(13);
        assertTrue(played.contains(DataSource.toDataSource("asset at " + whistle)));
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        run(9);
        List<String> spoken = shadowOf(service.getTextToSpeech()).getSpokenTextList();
        // Phrases are picked from alternatives, so only membership is checked, and the phrase
        // itself serves as the failure message.
        assertTrue(spoken.get(0), Arrays.asList("Get ready, the workout starts soon", "Warm up, the first round is coming",
                "Loosen up and get ready").contains(spoken.get(0)));
        assertTrue(spoken.get(5), Arrays.asList("Round 2 coming up", "Get ready for round 2 now", "Round 2 is next",
                "Round 2 starts soon", "Prepare for round 2 in a moment", "Rounds left: 1 keep it up").contains(spoken.get(5)));
        assertEquals(Arrays.asList("3", "2", "1", "Go"), spoken.subList(1, 5));
        assertEquals(Arrays.asList("3", "2", "1", "Go"), spoken.subList(6, 10));
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(audio).getLastAudioFocusRequest().durationHint);

        // In a call the timer still finishes, but the spoken list stays at 10 phrases and the last
        // vibration length stays at 500 ms.
        audio.setMode(AudioManager.MODE_IN_CALL);
        assertEquals("0:01 0:00", run(2));
        assertEquals(10, shadowOf(service.getTextToSpeech()).getSpokenTextList().size());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    /** The watch pauses, resumes, mutes and ends the timer, and follows its state at /ongoingnotification. */
    @Test
    public void watchControlsTheTimer() throws Exception {
        Host.pairNode("watch");
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        List<String> messages = new ArrayList<>();
        MessageApi.MessageListener heard = event -> messages.add(event.getPath());
        List<DataMap> items = new ArrayList<>();
        DataApi.DataListener follow = events -> {
            for (DataEvent event : events) {
                if ("/ongoingnotification".equals(event.getDataItem().getUri().getPath())) {
                    items.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                }
            }
        };
        Wearable.MessageApi.addListener(client, heard);
        Wearable.DataApi.addListener(client, follow);
        try {
            settings("enableAndroidWear", "true", "vibrateAndroidWear", "true");
            begin("{\"type\":\"timer\",\"work\":30,\"rest\":10,\"rounds\":2}");
            tick(2);
            Host.waitFor(() -> messages.size() >= 2);
            assertEquals(Arrays.asList("service_started", "vibrate_on_work"), messages);
            // totalTime 70 is 2 rounds x 30 s plus a single 10 s rest, since no last rest is
            // enabled.
            DataMap last = items.get(items.size() - 1);
            assertEquals("0:29 Round 1/2 play 70", last.getString("mainDisplay") + " " + last.getString("roundName") + " "
                    + last.getString("roundNo") + " " + last.getString("displayState") + " " + last.getString("totalTime"));

            Wearable.MessageApi.sendMessage(client, "watch", "stop_timer", null);
            tick(3);
            assertTrue(items.get(items.size() - 1).getBoolean("pausedState"));
            assertEquals("0:29 0:29", run(2));
            Wearable.MessageApi.sendMessage(client, "watch", "start_timer", null);
            tick(1);
            assertEquals("0:28", items.get(items.size() - 1).getString("mainDisplay"));
            assertFalse(items.get(items.size() - 1).getBoolean("pausedState"));

            // While updates are off, nine ticks add only one item, whose elapsedTime is 11.
            // send_me_updates then sends the current state at once. idle() runs pending work
            // without moving the clock, so the display is 0:18, ten ticks after 0:28.
            Wearable.MessageApi.sendMessage(client, "watch", "dont_send_updates", null);
            tick(1);
            int count = items.size();
            tick(9);
            assertEquals(count + 1, items.size());
            assertEquals("11", items.get(count).getString("elapsedTime"));
            Wearable.MessageApi.sendMessage(client, "watch", "send_me_updates", null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("0:18", items.get(items.size() - 1).getString("mainDisplay"));

            Wearable.MessageApi.sendMessage(client, "watch", "service_ended", null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            Wearable.MessageApi.removeListener(client, heard);
            Wearable.DataApi.removeListener(client, follow);
        }
    }
}
