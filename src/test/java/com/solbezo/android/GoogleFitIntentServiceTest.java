/*
 * Follows a workout from a finished MyService into the Google Fit history. The finished service
 * starts GoogleFitIntentService with an insert intent, which the test runs itself before reading
 * back the activity segments, calories and basal metabolic rate. Fit history is wiped before each
 * test, so reads see only that test's data.
 */
package com.solbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample.MyService;
import com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample.MyServiceTest;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.AppState;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitIntentServiceTest {
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyFitHistory() {
        AppState.setApplicationInForeground(false);
        Fitness.HistoryApi.deleteData(null, new DataDeleteRequest.Builder()
                .setTimeInterval(0, System.currentTimeMillis() + DAY, TimeUnit.MILLISECONDS).deleteAllData().build());
    }

    /**
     * The given ticks must be enough for the preset to finish and stop itself. The method returns
     * the next service started: the Fit insert, or null if none was started.
     */
    private Intent finish(String preset, int seconds) {
        ServiceController<MyService> controller = MyServiceTest.start(preset);
        MyServiceTest.tick(seconds);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        Wearable.MessageApi.removeListener(null, controller.get());
        controller.destroy();
        return shadowOf(app).getNextStartedService();
    }

    private List<DataSet> read() {
        // Data sets come back in request order: index 0 holds the segments, 1 the calories and 2
        // the BMR.
        DataReadRequest request = new DataReadRequest.Builder().read(DataType.TYPE_ACTIVITY_SEGMENT)
                .read(DataType.TYPE_CALORIES_EXPENDED).read(DataType.TYPE_BASAL_METABOLIC_RATE)
                .setTimeRange(0, System.currentTimeMillis() + DAY, TimeUnit.MILLISECONDS).build();
        return Fitness.HistoryApi.readData(null, request).await().getDataSets();
    }

    /** A finished workout goes to Fit as one segment per round and rest, with its calories and BMR. */
    @Test
    public void doneWorkoutIsWrittenToGoogleFit() throws Exception {
        MyServiceTest.settings("enableGoogleFit", "true", "enableActiveCalories", "true",
                "personalDetailsLocal", "{\"weight\":80,\"height\":180,\"age\":30,\"gender\":\"male\"}");
        // With includeRest 1 the 30 s rest is a segment too: 60 + 30 + 60 = 150 s, and the 151st
        // tick shows 0:00 and ends the workout. Cycling is written as biking.
        Intent insert = finish("{\"type\":\"timer\",\"work\":60,\"rest\":30,\"rounds\":2,\"includeRest\":1,"
                + "\"activityType\":\"Cycling\",\"intensity\":\"medium\"}", 151);
        assertEquals(GoogleFitIntentService.class.getName(), insert.getComponent().getClassName());

        Robolectric.buildService(GoogleFitIntentService.class, insert).create().startCommand(0, 1);
        Host.waitFor(() -> !read().get(2).isEmpty());
        List<DataSet> fit = read();
        List<String> segments = new ArrayList<>();
        long start = fit.get(0).getDataPoints().get(0).getStartTime(TimeUnit.SECONDS);
        for (DataPoint segment : fit.get(0).getDataPoints()) {
            segments.add((segment.getStartTime(TimeUnit.SECONDS) - start) + "-" + (segment.getEndTime(TimeUnit.SECONDS) - start)
                    + " " + segment.getValue(Field.FIELD_ACTIVITY).asActivity());
        }
        assertEquals("[0-60 biking, 60-90 biking, 90-150 biking]", segments.toString());
        // 21 matches CalorieCalculator's 18 active calories (6.8 MET x 80 kg x 120/3600 h = 18.1)
        // plus 3 inactive calories (1780 / 24 x 150/3600 h = 3.09).
        assertEquals(21f, fit.get(1).getDataPoints().get(0).getValue(Field.FIELD_CALORIES).asFloat(), 0f);
        // Mifflin-St Jeor for these details: 10 x 80 + 6.25 x 180 - 5 x 30 + 5 = 1780.
        assertEquals(1780f, fit.get(2).getDataPoints().get(0).getValue(Field.FIELD_CALORIES).asFloat(), 0f);
    }

    /** Personal details not saved or not JSON leave out the calories, not the workout; a workout without its times ends the insert. */
    @Test
    public void missingOrBadDetailsAreHandled() throws Exception {
        JSONObject workout = new JSONObject("{\"name\":\"T\",\"type\":\"timer\",\"work\":60,\"rest\":30,\"rounds\":1,"
                + "\"activityType\":\"Cycling\",\"intensity\":\"medium\",\"startTime\":1000,\"endTime\":61000}");
        // A null value removes the details key, and "80 kg" is not JSON. In both cases the segment
        // is still written, but the calories set stays empty.
        for (String personal : new String[] {null, "80 kg"}) {
            emptyFitHistory();
            MyServiceTest.settings("enableActiveCalories", "true", "personalDetailsLocal", personal);
            insert(workout);
            Host.waitFor(() -> !read().get(0).isEmpty());
            assertTrue(read().get(1).isEmpty());
        }
        // With no startTime or endTime, the service is expected to stop itself.
        ServiceController<GoogleFitIntentService> empty = insert(new JSONObject());
        Host.waitFor(() -> shadowOf(empty.get()).isStoppedBySelf());
    }

    private ServiceController<GoogleFitIntentService> insert(JSONObject workout) {
        GoogleFitIntentService.enqueueInsert(app, workout);
        return Robolectric.buildService(GoogleFitIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** A workout of unknown activity is not sent to Fit. */
    @Test
    public void unknownActivityIsNotWritten() {
        MyServiceTest.settings("enableGoogleFit", "true");
        // Without activityType the preset reads as "unknown". Its single 2 x 1 s round ends on the
        // third tick, and no Fit insert is started.
        assertNull(finish("{\"type\":\"counter\",\"counts\":2,\"interval\":1,\"rounds\":1}", 3));
    }
}
