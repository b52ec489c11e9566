/*
 * These tests launch LoadPresetActivity with a preset JSON string in the "presetDetails" extra and
 * check the rendered fields, the calorie estimate, the icons, and what Start does. Whether
 * calories and icons appear depends on the "solbezo" shared preferences, which savePrefs writes.
 * Whether the phone counts as connected is tracked in WearAppState's peer flag, which the activity
 * updates itself, so the tests wait on that flag after pairing or when no node is paired. reset
 * runs before and after each test to close activities and clear the static listener, nodes and
 * peer flag.
 */
package com.solbezo.android.loadpreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solbezo.android.Host;
import com.solbezo.android.R;
import com.solbezo.android.WearAppState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadPresetActivityTest {
    /**
     * Whole events are kept so that both the path and the payload bytes can be checked.
     */
    private final List<MessageEvent> sent = new ArrayList<>();
    private final MessageApi.MessageListener listener = sent::add;
    private final List<ActivityController<LoadPresetActivity>> launched = new ArrayList<>();

    @Before
    @After
    public void reset() {
        launched.forEach(ActivityController::close);
        launched.clear();
        Wearable.MessageApi.removeListener(null, listener);
        Wearable.CONNECTED_NODES.clear();
        WearAppState.getInstance().setPeerConnected(false);
    }

    /**
     * The stored weight of 80 is the figure the calorie assertions multiply by.
     */
    private static void savePrefs(boolean calories) {
        RuntimeEnvironment.getApplication().getSharedPreferences("solbezo", Context.MODE_PRIVATE).edit()
                .putString("enableActiveCalories", String.valueOf(calories))
                .putString("personalDetailsLocal", "{\"weight\":80,\"height\":180,\"age\":30,\"gender\":\"male\"}")
                .commit();
    }

    private LoadPresetActivity launch(String preset) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadPresetActivity.class)
                .putExtra("presetDetails", preset);
        ActivityController<LoadPresetActivity> controller = Robolectric.buildActivity(LoadPresetActivity.class, intent).setup();
        launched.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String text(LoadPresetActivity a, int id) {
        TextView view = a.findViewById(id);
        // A hidden view gives null, so assertNull means hidden, while a visible empty view gives
        // "".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static boolean shown(LoadPresetActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A timer preset shows its texts, calories and icons; Start sends it to the connected phone. */
    @Test
    public void timerPresetShowsAndStartsOnPhone() throws Exception {
        savePrefs(true);
        Host.pairNode("phone");
        String preset = "{\"name\":\"Legs\",\"type\":\"timer\",\"work\":60,\"rest\":30,\"rounds\":5,"
                + "\"activityType\":\"Cycling\",\"intensity\":\"high\",\"includeRest\":1,\"enableLastRest\":true}";
        LoadPresetActivity activity = launch(preset);

        assertEquals("Legs", text(activity, R.id.nameTextView));
        // Work 60 s, rest 30 s, 5 rounds with enableLastRest: 5 × 60 + 5 × 30 = 450 s, shown as
        // 00:07:30.
        assertEquals("00:01:00", text(activity, R.id.workTextView));
        assertEquals("00:00:30", text(activity, R.id.restTextView));
        assertEquals("5", text(activity, R.id.roundsTextView));
        assertEquals("00:07:30", text(activity, R.id.totalTimeTextView));
        // Calories count only work time: 10.0 × 80 kg × 5 × 60 s / 3600 = 66.67, which rounds to
        // 67 Cal for high-intensity Cycling.
        assertEquals(Math.round(10.0 * 80 * 5 * 60 / 3600) + " Cal", text(activity, R.id.calTextView));
        ImageView intensity = activity.findViewById(R.id.intensityImageView);
        assertTrue(shown(activity, R.id.intensityImageView));
        assertEquals(R.drawable.high, shadowOf(intensity.getDrawable()).getCreatedFromResId());
        assertTrue(shown(activity, R.id.includeRestImageView));

        // The activity notices the paired phone by itself; the client is built afterwards, only so
        // the test can receive the Start message.
        Host.waitFor(() -> WearAppState.getInstance().isPeerConnected());
        GoogleApiClient client = new GoogleApiClient.Builder(activity).addApi(Wearable.API).build();
        client.connect();
        Wearable.MessageApi.addListener(client, listener);
        activity.findViewById(R.id.startButton).performClick();
        Host.waitFor(() -> !sent.isEmpty());
        assertEquals("msg_start_preset", sent.get(0).getPath());
        // The payload is the preset as re-serialised by JSONObject, in UTF-8, so it is compared
        // against JSONObject's form, not the raw string.
        assertEquals(new JSONObject(preset).toString(), new String(sent.get(0).getData(), "UTF-8"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A counter preset with no name, no phone connected and calories off until the prefs change. */
    @Test
    public void counterPresetWithoutPhoneRerendersOnPrefsUpdate() throws Exception {
        // The peer flag is forced true, but no node is paired, so the activity clears it; the wait
        // ensures Start sees the phone as disconnected.
        WearAppState.getInstance().setPeerConnected(true);
        LoadPresetActivity activity = launch("{\"name\":\"\",\"type\":\"counter\",\"counts\":10,\"interval\":3,"
                + "\"rest\":20,\"rounds\":3,\"activityType\":\"Zumba\",\"intensity\":\"low\",\"includeRest\":1}");

        assertEquals("...", text(activity, R.id.nameTextView));
        // Counter work is counts × interval = 10 × 3 s = 30 s per round. Without enableLastRest
        // only 2 rests are counted: 3 × 30 + 2 × 20 = 130 s, or 00:02:10.
        assertEquals("10 x 3s", text(activity, R.id.workTextView));
        assertEquals("00:02:10", text(activity, R.id.totalTimeTextView));
        // Calories and icons stay hidden here because no calorie preference has been saved yet.
        assertNull(text(activity, R.id.calTextView));
        assertTrue(!shown(activity, R.id.intensityImageView) && !shown(activity, R.id.includeRestImageView));

        Host.waitFor(() -> !WearAppState.getInstance().isPeerConnected());
        activity.findViewById(R.id.startButton).performClick();
        assertEquals("Phone not connected", ShadowToast.getTextOfLatestToast());

        savePrefs(true);
        // The prefs-updated broadcast makes the open activity re-render with the newly saved
        // preferences.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("event_shared_prefs_updated"));
        shadowOf(Looper.getMainLooper()).idle();
        // 4.5 × 80 × 3 rounds × 30 s / 3600 = 9 Cal for low-intensity Zumba.
        assertEquals(Math.round(4.5 * 80 * 3 * 30 / 3600.0) + " Cal", text(activity, R.id.calTextView));
        ImageView intensity = activity.findViewById(R.id.intensityImageView);
        assertTrue(shown(activity, R.id.intensityImageView));
        assertEquals(R.drawable.low, shadowOf(intensity.getDrawable()).getCreatedFromResId());
    }

    /** No calories for the listed activity types, nor without saved personal details. */
    @Test
    public void caloriesHiddenWhenTheyCannotApply() {
        savePrefs(true);
        // Even with calories enabled, each of these activity types hides the calorie text and both
        // icons.
        for (String type : new String[] {"other", "unknown", "HIIT", "Interval_Training"}) {
            LoadPresetActivity activity = launch("{\"name\":\"A\",\"type\":\"timer\",\"work\":40,\"rest\":20,"
                    + "\"rounds\":8,\"activityType\":\"" + type + "\",\"intensity\":\"medium\",\"includeRest\":0}");
            assertNull(type, text(activity, R.id.calTextView));
            assertTrue(type, !shown(activity, R.id.intensityImageView) && !shown(activity, R.id.includeRestImageView));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("solbezo", Context.MODE_PRIVATE).edit()
                .remove("personalDetailsLocal").commit();
        // With no personal details the calories stay hidden; a preset with no type or rest still
        // totals 40 s × 2 = 00:01:20.
        LoadPresetActivity activity = launch("{\"name\":\"B\",\"work\":40,\"rounds\":2,\"activityType\":\"Barre\"}");
        assertEquals("00:01:20", text(activity, R.id.totalTimeTextView));
        assertNull(text(activity, R.id.calTextView));
        assertTrue(!shown(activity, R.id.intensityImageView));
    }

    /** A preset that is not JSON leaves the screen empty and Start inert. */
    @Test
    public void unreadablePresetIsIgnored() {
        LoadPresetActivity activity = launch("not a preset");
        // The name view is visible but empty, and Start shows no toast even though no phone is
        // connected.
        assertEquals("", text(activity, R.id.nameTextView));
        activity.findViewById(R.id.startButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
