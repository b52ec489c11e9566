/*
 * These tests drive WearTimerDisplayActivity under Robolectric and check what the watch shows for
 * each timer state and which message paths it sends to the paired node. The static WearAppState
 * singleton is seeded by running() before launch, and put() publishes /ongoingnotification data
 * items that the open activity then applies. Messages the activity sends land in the sent list
 * through the listener, which connectPhone registers on its client. reset runs before and after
 * every test, so static listeners, paired nodes, timer state and open activities never carry over
 * into the next test.
 */
package com.solbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample.MyService;
import com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample.MyServiceTest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WearTimerDisplayActivityTest {
    /**
     * Paths of the messages delivered to the listener, in arrival order; waitForSent checks this
     * list.
     */
    private final List<String> sent = new ArrayList<>();
    private final MessageApi.MessageListener listener = event -> sent.add(event.getPath());
    /**
     * Every controller opened by launch, so reset can close it; exitHintShowsAtMostFiveTimes
     * removes and closes its own as it goes.
     */
    private final List<ActivityController<WearTimerDisplayActivity>> launched = new ArrayList<>();
    /**
     * Set only by connectPhone, and put() sends through it, so a test must call connectPhone
     * before put().
     */
    private GoogleApiClient client;

    /**
     * Wearable and WearAppState keep static state in the shared JVM, so this clearing is needed on
     * both sides of each test.
     */
    @Before
    @After
    public void reset() {
        launched.forEach(ActivityController::close);
        launched.clear();
        Wearable.MessageApi.removeListener(null, listener);
        Wearable.CONNECTED_NODES.clear();
        // All nulls with paused false mean there is no running timer, so a launch after this alone
        // finishes at once.
        WearAppState.getInstance().setWearAppState(null, null, null, null, null, null, false);
    }

    private void connectPhone() {
        Host.pairNode("phone");
        client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        client.connect();
        Wearable.MessageApi.addListener(client, listener);
    }

    /**
     * Runs only what is already due on the main looper; the clock does not move, so work posted
     * with a delay, such as the 1 s hint toast, stays queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForSent(String path) throws InterruptedException {
        Host.waitFor(() -> sent.contains(path));
    }

    /**
     * setup() takes the activity through create, start and resume, and the idle that follows runs
     * the work it posted, so the first render can be asserted.
     */
    private WearTimerDisplayActivity launch() {
        ActivityController<WearTimerDisplayActivity> controller = Robolectric.buildActivity(WearTimerDisplayActivity.class).setup();
        launched.add(controller);
        idle();
        return controller.get();
    }

    private static void running(String state, boolean paused) {
        // Total 300 s with 75 s elapsed leaves 225 s, which the display shows as 00:03:45.
        WearAppState.getInstance().setWearAppState("2/5", "Work", "12:30", "300", "75", state, paused);
    }

    /**
     * The item always carries round name "Rest" and a total of 300 s, and the idle lets the
     * activity's data listener apply it before the caller asserts.
     */
    private void put(String roundNo, String mainDisplay, String elapsed, String state, boolean paused) {
        PutDataMapRequest request = PutDataMapRequest.create("/ongoingnotification");
        request.getDataMap().putString("roundName", "Rest");
        request.getDataMap().putString("roundNo", roundNo);
        request.getDataMap().putString("mainDisplay", mainDisplay);
        request.getDataMap().putString("totalTime", "300");
        request.getDataMap().putString("elapsedTime", elapsed);
        request.getDataMap().putString("displayState", state);
        request.getDataMap().putBoolean("pausedState", paused);
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest());
        idle();
    }

    private static String text(WearTimerDisplayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertMain(WearTimerDisplayActivity a, String text, float size, int color) {
        TextView main = a.findViewById(R.id.mainTextView);
        assertEquals(text, main.getText().toString());
        assertEquals(size, main.getTextSize(), 0.01);
        assertEquals(color, main.getCurrentTextColor());
    }

    /** The running timer shows and follows /ongoingnotification updates until "done". */
    @Test
    public void showsRunningTimerAndFollowsUpdates() {
        connectPhone();
        RuntimeEnvironment.getApplication().getSharedPreferences("solbezo", Context.MODE_PRIVATE).edit()
                .putString("androidWearKeepScreenON", "true").commit();
        running("play", false);
        WearTimerDisplayActivity activity = launch();
        assertFalse(activity.isFinishing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout).getVisibility());
        assertEquals("2/5", text(activity, R.id.roundTextView));
        assertMain(activity, "12:30", 74, Color.rgb(255, 118, 38));
        assertEquals("00:03:45", text(activity, R.id.timeLeftTextView));

        // A paused rest update: 300 - 100 = 200 s left gives 00:03:20, and the paused state turns
        // the box background dark red.
        put("3/5", "0:45", "100", "rest", true);
        assertEquals("3/5", text(activity, R.id.roundTextView));
        assertMain(activity, "0:45", 84, Color.rgb(47, 212, 124));
        assertEquals("00:03:20", text(activity, R.id.timeLeftTextView));
        assertEquals(Color.rgb(120, 0, 0), ((ColorDrawable) activity.findViewById(R.id.layout_box_inset).getBackground()).getColor());

        // A warmup update blanks the round and time-left fields with a single space and also
        // writes that space back into WearAppState.
        put("1/5", "10", "0", "warmup", false);
        assertEquals(" ", text(activity, R.id.roundTextView));
        assertEquals(" ", text(activity, R.id.timeLeftTextView));
        assertMain(activity, "10", 84, Color.rgb(220, 220, 220));
        assertEquals(" ", WearAppState.getInstance().getRoundNo());
        assertFalse(activity.isFinishing());

        // Only the "done" state finishes the activity; the play, rest and warmup states above kept
        // it open.
        put("5/5", "Done", "300", "done", false);
        assertTrue(activity.isFinishing());
    }

    /** No running timer finishes the display, and so does the phone's service_ended. */
    @Test
    public void finishesWithoutTimerOrOnServiceEnded() {
        // The reset state with no timer finishes the display, and so does a timer whose state is
        // "done".
        assertTrue(launch().isFinishing());
        running("done", false);
        assertTrue(launch().isFinishing());

        connectPhone();
        running("play", false);
        WearTimerDisplayActivity activity = launch();
        // A stop_timer message from the phone leaves the display open; only service_ended closes
        // it.
        Wearable.MessageApi.sendMessage(client, "phone", "stop_timer", null);
        idle();
        assertFalse(activity.isFinishing());
        Wearable.MessageApi.sendMessage(client, "phone", "service_ended", null);
        idle();
        assertTrue(activity.isFinishing());
    }

    /** A tap pauses and resumes the phone's timer through the data layer; a long press goes home. */
    @Test
    public void tapTogglesPhoneTimerAndLongPressGoesHome() throws Exception {
        connectPhone();
        MyServiceTest.settings("enableAndroidWear", "true");
        // The phone side is the real MyService, started through MyServiceTest with a 30 s work, 10
        // s rest, 2-round timer.
        ServiceController<MyService> phone = MyServiceTest.start("{\"type\":\"timer\",\"work\":30,\"rest\":10,\"rounds\":2}");
        try {
            running("play", false);
            WearTimerDisplayActivity activity = launch();
            MyServiceTest.tick(2);
            View box = activity.findViewById(R.id.layout_box_inset);
            // The first tap sends stop_timer. Once the phone's pause reaches WearAppState the box
            // turns dark red, and the second tap sends start_timer.
            box.performClick();
            waitForSent("stop_timer");
            Host.waitFor(() -> WearAppState.getInstance().isPaused());
            assertEquals(Color.rgb(120, 0, 0), ((ColorDrawable) box.getBackground()).getColor());
            box.performClick();
            waitForSent("start_timer");
            Host.waitFor(() -> !WearAppState.getInstance().isPaused());

            // The long press is consumed and starts the home screen, but the activity itself is
            // not finished.
            assertTrue(box.performLongClick());
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_MAIN, home.getAction());
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
            assertFalse(activity.isFinishing());
        } finally {
            // The service was registered as a message listener, so it is removed before being
            // destroyed; otherwise it would stay on the static Wearable listeners.
            Wearable.MessageApi.removeListener(null, phone.get());
            phone.destroy();
        }
    }

    /** Ambient mode stops the phone's updates after 1 s and shows the round name (no hint); leaving it resumes them. */
    @Test
    public void ambientModeStopsAndResumesUpdates() throws Exception {
        connectPhone();
        running("play", false);
        WearTimerDisplayActivity activity = launch();
        // After only idle(), with no clock time passed, dont_send_updates has not been sent yet;
        // it goes out once 1 s has passed.
        activity.onEnterAmbient(null);
        idle();
        assertFalse(sent.contains("dont_send_updates"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForSent("dont_send_updates");
        // In ambient mode the main text shows the round name at size 28 in gray, the 225 s left
        // show as "4 min", no hint toast appears, and a click is not handled.
        assertMain(activity, "Work", 28, Color.GRAY);
        assertEquals("4 min", text(activity, R.id.timeLeftTextView));
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.findViewById(R.id.layout_box_inset).performClick());

        // Leaving ambient mode sends send_me_updates, restores the play colour and makes clicks
        // handled again; the hint then toasts after 1 s.
        activity.onExitAmbient();
        waitForSent("send_me_updates");
        assertEquals(Color.rgb(255, 118, 38), ((TextView) activity.findViewById(R.id.mainTextView)).getCurrentTextColor());
        assertTrue(activity.findViewById(R.id.layout_box_inset).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Long press to exit", ShadowToast.getTextOfLatestToast());
    }

    /** The long-press hint toasts 1 s after launch, at most 5 times across launches. */
    @Test
    public void exitHintShowsAtMostFiveTimes() {
        running("play", false);
        // At launch i the count is still min(i, 5), since the toast only comes after 1 s. So runs
        // 0 to 4 each add one toast, and runs 5 and 6 add none.
        for (int i = 0; i < 7; i++) {
            launch();
            assertEquals(Math.min(i, 5), ShadowToast.shownToastCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each activity is closed before the next launch, so the count has to persist outside
            // the activity instance.
            launched.remove(0).close();
        }
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("Long press to exit", ShadowToast.getTextOfLatestToast());
    }
}
