/*
 * Feeds ListenerServiceFromWear fake watch messages and checks the phone-side reaction to each
 * path: opening MainActivity, republishing the saved presets as a data item, and starting the
 * background service with a preset. Each message goes through receive(), which also drains the
 * main looper so effects posted there are visible to the next assertion.
 */
package com.solbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListenerServiceFromWearTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ListenerServiceFromWear listener = Robolectric.buildService(ListenerServiceFromWear.class).create().get();

    /**
     * Wraps path and data in a MessageEvent from node "watch"; null data stays null rather than
     * becoming an empty array, so messages with no payload are exercised.
     */
    private void receive(String path, String data) {
        listener.onMessageReceived(new MessageEvent() {
            public String getPath() { return path; }
            public byte[] getData() { return data == null ? null : data.getBytes(StandardCharsets.UTF_8); }
            public String getSourceNodeId() { return "watch"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Watch messages open the app, resend the saved presets and start a preset; non-JSON data starts nothing. */
    @Test
    public void watchMessagesOpenAppSendPresetsAndStartPreset() throws Exception {
        receive("msg_open_on_phone", null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());

        String preset = "{\"name\":\"Tabata\",\"type\":\"timer\",\"work\":20,\"rest\":10,\"rounds\":8}";
        // commit() writes synchronously, so the listener reads this preset list on the very next
        // message.
        app.getSharedPreferences("solbezo", 0).edit().putString("presets", "[" + preset + "]").commit();
        List<String> sent = new ArrayList<>();
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        // Collects the presetDetailsList strings from any data item published under
        // /presets_details; items on other paths are ignored.
        DataApi.DataListener watch = events -> {
            for (DataEvent event : events) {
                if ("/presets_details".equals(event.getDataItem().getUri().getPath())) {
                    sent.addAll(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getStringArrayList("presetDetailsList"));
                }
            }
        };
        Wearable.DataApi.addListener(client, watch);
        try {
            receive("presets_update_DB", null);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Wearable.DataApi.removeListener(client, watch);
        }
        // One stored preset should yield exactly one string, itself JSON carrying the preset's
        // name.
        assertEquals(1, sent.size());
        assertEquals("Tabata", new org.json.JSONObject(sent.get(0)).optString("name"));

        receive("msg_start_preset", preset);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample.MyService", start.getAction());
        assertEquals("com.solbezo.android", start.getPackage());
        assertEquals("msg_start_preset", start.getStringExtra("msg_start_preset"));
        assertEquals(preset, start.getStringExtra("workout_details"));

        // "start Tabata" is not JSON, so no service intent is queued and getNextStartedService
        // returns null.
        receive("msg_start_preset", "start Tabata");
        assertNull(shadowOf(app).getNextStartedService());
    }
}
