/*
 * Handles messages that a paired wearable sends to the phone, choosing an action from the message
 * path. One path opens the phone's main screen. Another loads the preset list and publishes it as
 * a Wearable data item. A third parses a preset sent as JSON and hands it to a background service.
 * The only state shared between requests is the Google API client, which each preset update
 * replaces.
 */
package com.solbezo.android;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import com.solbezo.shared.PresetDetails;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import presets.PresetListLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenerServiceFromWear extends WearableListenerService {
    /**
     * Every Log call in this class is gated on this flag, so while it is false nothing is logged.
     */
    private boolean logEnabled = false;
    private String logTag = ListenerServiceFromWear.class.getSimpleName();
    /**
     * Kept between messages so that the next presets_update_DB request can disconnect the client
     * the previous one connected.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String messPath = messageEvent.getPath();

        if (logEnabled) Log.d(logTag, "onMessageReceived: " + messPath);

        // Paths are matched exactly, and a message whose path matches none of the three branches
        // is ignored.
        if (messPath.equals("msg_open_on_phone")) {

            if (logEnabled) Log.d(logTag, "onMessageReceived: " + messPath);

            Intent startIntent = new Intent(this, MainActivity.class);

            // Android requires FLAG_ACTIVITY_NEW_TASK when a service, which has no activity task
            // of its own, starts an activity.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // MAIN plus LAUNCHER makes the intent look like a tap on the launcher icon for
            // MainActivity.
            startIntent.setAction(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(startIntent);
        } else if (messPath.equals("presets_update_DB")) {
            if (logEnabled) Log.d(logTag, "onMessageReceived: " + messPath);

            // send presets to Wear, on a new client in place of the one an earlier request connected
            if (googleApiClient != null) googleApiClient.disconnect();
            // connect() is asynchronous, so the data is built and sent only inside onConnected,
            // once the client is ready.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {

                            // A put to an existing path replaces the data item stored there, so
                            // the wearable only ever sees the latest preset list.
                            PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/presets_details");

                            //Packs all the required preset data into one Data Item
                            final PresetListLoader presetListLoader = new PresetListLoader(getApplicationContext()); // Load the workouts
                            ArrayList<String> presetDetailsList = presetListLoader.getPresetDetails();

                            DataMap dataMap = dataMapRequest.getDataMap();
                            dataMap.putStringArrayList("presetDetailsList", presetDetailsList);
                            // The timestamp makes every put differ from the last one, so a change
                            // event fires even when the preset list itself is unchanged.
                            dataMap.putString("system_time", "" + System.currentTimeMillis());


                            PutDataRequest request = dataMapRequest.asPutDataRequest();
                            // The returned pending result is not checked, so a failed put goes
                            // unnoticed.
                            Wearable.DataApi.putDataItem(googleApiClient, request);
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            if (logEnabled) Log.d(logTag, "onConnectionSuspended: " + cause);
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            if (logEnabled) Log.d(logTag, "onConnectionFailed: " + result);

                            // A missing Wearable API is only logged, and no retry or fallback
                            // follows.
                            if (result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
                                if (logEnabled) Log.d(logTag, "The Android Wear app is not installed");
                            }
                        }
                    })
                    .addApi(Wearable.API)
                    .build();

            googleApiClient.connect();

        } else if (messPath.equals("msg_start_preset")) {

            if (logEnabled) Log.d(logTag, "onMessageReceived: " + messPath);

            // The payload is read as UTF-8 text that holds a single JSON object.
            byte[] workoutByteArray = messageEvent.getData();
            PresetDetails tmpWorkoutConfig; // Holder object for a workout
            JSONObject jsonObject;
            try {
                String workoutJson = new String(workoutByteArray, "UTF-8");
                jsonObject = new JSONObject(workoutJson);
                // The parsed object is used only for the log line; the service is given the raw
                // JSON string instead.
                tmpWorkoutConfig = new PresetDetails(jsonObject);

                if (logEnabled)
                    Log.i(logTag, "Start preset: " + tmpWorkoutConfig.getmName());


                Intent myService = new Intent("com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample.MyService");
                // Setting the package makes the service intent explicit, which Android 5 and later
                // require for startService.
                myService.setPackage("com.solbezo.android");
                myService.putExtra("msg_start_preset", "msg_start_preset");

                Bundle myBundle = new Bundle();
                myBundle.putString("workout_details", workoutJson);
                myService.putExtras(myBundle);

                // startService returns null when no service matches the intent, and that result is
                // only logged.
                ComponentName cName = getApplicationContext().startService(myService);
                if (logEnabled) Log.i(logTag, "ComponentName: " + cName);

            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
