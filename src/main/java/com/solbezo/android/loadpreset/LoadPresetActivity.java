/*
 * Shows one workout preset on the wearable screen and sends it to the paired handheld when the
 * start button is pressed. onCreate parses the preset JSON from the launching intent and fills the
 * views through updateViews. It then builds a Wearable API client whose connect callback runs a
 * background node check that stores in the WearAppState singleton whether a peer is reachable.
 * startPreset reads that stored flag and either messages the preset to every connected node or
 * shows a not-connected toast. A local broadcast, received only between onStart and onStop,
 * re-runs updateViews so the calorie display follows preference changes.
 */
package com.solbezo.android.loadpreset;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.solbezo.android.R;
import com.solbezo.android.WearAppState;
import com.solbezo.shared.PresetDetails;

import calories.CalorieCalculator;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadPresetActivity extends Activity {

    public static final String TAG = LoadPresetActivity.class.getSimpleName();
    /**
     * Gates only some debug logs; the Log.d calls outside an if (loggingOn) block are written
     * regardless of this flag.
     */
    public  static final Boolean loggingOn = false;

    /**
     * Built and first connected at the end of onCreate; onStart connects it again and onStop
     * disconnects it, so messages can go out only while the activity is started.
     */
    private GoogleApiClient mGoogleApiClient;

    private TextView mNameTextView;
    private TextView mCalTextView;
    private TextView mTotalTimeTextView;
    private TextView mWorkTextView;
    private TextView mRestTextView;
    private TextView mRoundsTextView;
    private ImageView mIntensityImageView;
    private ImageView mIncludeRestImageView;
    private ImageButton mStartButton;

    /**
     * Activity type ids for which the calorie and intensity views are hidden even when active
     * calories are enabled; updateViews matches them by exact, case-sensitive string equality.
     */
    public static String [] sNoCaloriesActivityIds = new String[] {"other", "unknown", "Interval_Training", "HIIT"};

    /**
     * Parsed once in onCreate and reused by the start button and by every preferences broadcast,
     * so a broadcast redraws the same preset against fresh preferences rather than reloading it.
     */
    private PresetDetails mPresetDetails;

    @Override
    protected void onStart() {
        super.onStart();
        // Register Local broadcast receiver
        Log.d(TAG, "Registering the BroadcastReceiver..");
        // Registered here and removed in onStop, so preference updates only redraw the views while
        // the activity is started; the action string must match the one checked in onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver((mBroadcastReceiver),
                new IntentFilter("event_shared_prefs_updated"));

        if (mGoogleApiClient != null) {
            if (loggingOn){
                Log.d(TAG, "onStart(): Connecting to Google Api client...");
            }
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "Unregister the BroadcastReceiver..");
        LocalBroadcastManager.getInstance(this).unregisterReceiver((mBroadcastReceiver));
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (loggingOn){
                Log.d(TAG, "onStop(): Disconnecting the Google Api client");
            }
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "BroadCast Received: action is: " + action);
            // updateViews re-reads SharedPreferences on each call, which is what lets this
            // broadcast refresh the calorie estimate and its visibility.
            if (action.equals("event_shared_prefs_updated")) {
                updateViews(mPresetDetails);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_preset);

        mNameTextView = (TextView) findViewById(R.id.nameTextView);
        mCalTextView = (TextView) findViewById(R.id.calTextView);
        mTotalTimeTextView = (TextView) findViewById(R.id.totalTimeTextView);
        mWorkTextView = (TextView) findViewById(R.id.workTextView);
        mRestTextView = (TextView) findViewById(R.id.restTextView);
        mRoundsTextView = (TextView) findViewById(R.id.roundsTextView);
        mIntensityImageView = (ImageView) findViewById(R.id.intensityImageView);
        mIncludeRestImageView = (ImageView) findViewById(R.id.includeRestImageView);
        mStartButton = (ImageButton) findViewById(R.id.startButton);

        // Get the JSON string with all preset details from the activity that invoked this activity
        String strJSON = getIntent().getExtras().getString("presetDetails");
        // If parsing fails, only the stack trace is printed: the views keep their layout defaults,
        // no start button listeners are attached, and the API client below is still built.
        try {
            JSONObject json = new JSONObject(strJSON);
            mPresetDetails = new PresetDetails(json);
            Log.i(TAG, "Preset name is: " + mPresetDetails.getmName());
            updateViews(mPresetDetails);

            mStartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPreset(mPresetDetails);
                }
            });

            // Gives press feedback by swapping the background color; returning false leaves the
            // event unconsumed, so the click listener above still fires on release.
            mStartButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageButton view = (ImageButton) v;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setBackgroundResource(R.color.darkBackground3);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setBackgroundResource(R.color.darkBackground2);
                            view.invalidate();
                            break;
                        // Cancel restores the same color as a normal release, so a press that is
                        // cancelled does not leave the button looking pressed.
                        case MotionEvent.ACTION_CANCEL:{
                                view.setBackgroundResource(R.color.darkBackground2);
                                view.invalidate();
                                break;
                        }
                    }
                    return false;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Init the google api client
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    // Connection failures and suspensions are ignored, so the peer flag in
                    // WearAppState keeps whatever value the last node check stored.
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        if (loggingOn){
                            Log.i(TAG, "mGoogleApiClient connected!");
                        }
                        // Runs on every successful connect, including the reconnect from onStart,
                        // so the peer flag is refreshed each time the screen is started.
                        checkIfDeviceIsConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .build();
        mGoogleApiClient.connect();
    }

    // Start a preset by passing it to the handheld device
    private void startPreset(PresetDetails presetDetails){

        Log.d(TAG, "Start preset: " + presetDetails.getmName());

        JSONObject json = presetDetails.getJSON();
        // The whole preset JSON is sent as the message payload; getBytes uses the platform default
        // charset, which is UTF-8 on Android.
        byte[] bytes = json.toString().getBytes();
        // Decides from the flag cached by the last node check, not a live query; if no node is
        // found at send time, sendMessage's loop sends nothing and shows no toast.
        if (WearAppState.getInstance().isPeerConnected()) {
            Log.d(TAG, "sending MSG_START_PRESET to handheld...");
            sendMessage("msg_start_preset", bytes);
        } else {
            Log.e(TAG, "Handheld not availeble");
            Toast.makeText(this, getString(R.string.notConnected), Toast.LENGTH_SHORT).show();
        }
    }

    //--------------------------------------------------------------------------------------------//
    // Send msg to all connected nodes
    private void sendMessage(final String status, final byte[] bytes) {

        if (loggingOn) {
            Log.d(TAG, "sendMessage: " + status);
        }
        // When the client is not connected the message is dropped with at most a log line and no
        // toast.
        if (mGoogleApiClient.isConnected()) {
            if (loggingOn) {
                Log.d(TAG, "sendMessage(): mGooogleApiClient is connected, sending message - " + status + " ...");
            }

            // await() blocks until the result arrives, so both the node lookup and the sends run
            // off the main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                    for (Node node : nodes.getNodes()) {
                        // Nodes are messaged one after another; each failing send shows its own
                        // toast and the loop continues with the remaining nodes.
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), status, bytes).await();
                        if (!result.getStatus().isSuccess()) {
                            Log.e(TAG, "ERROR: failed to send Message: " + result.getStatus());
                            // The preset did not reach the phone: the user is told, as when no
                            // phone is connected.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoadPresetActivity.this, getString(R.string.notConnected), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    return null;
                }
            }.execute();
        } else {
            if (loggingOn) {
                Log.d(TAG, "sendMessage(): mGooogleApiClient not connected");
            }
        }
    }

    //--------------------------------------------------------------------------------------------//
    // Check if device is also connected , update its status
    private void checkIfDeviceIsConnected() {

        // A plain thread is used for the same blocking await; its result lands in the shared
        // WearAppState singleton, which startPreset later reads on the UI thread.
        Thread t = new Thread(new Runnable() {
            public void run() {

                List<Node> connectedNodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await().getNodes();
                // Any connected node counts as the peer: one node sets the flag true, zero sets it
                // false.
                if (connectedNodes.size() > 0) {
                    Log.d(TAG, "Device is connected!");
                    WearAppState.getInstance().setPeerConnected(true);
                } else {
                    Log.d(TAG, "Device is NOT connected!");
                    WearAppState.getInstance().setPeerConnected(false);
                }
            }
        });
        t.start();
    }

    /**
     * Text fields always come from the preset; the calorie and intensity views are shown or hidden
     * from the stored preferences and the activity type; the include-rest icon depends only on the
     * preset.
     */
    private void updateViews(PresetDetails presetDetails) {

        String name = presetDetails.getmName();
        // An empty preset name is shown as "..." so the title never renders blank.
        if (name.equals("")){
            name = "...";
        }
        mNameTextView.setText(name);
        mWorkTextView.setText(presetDetails.getWorkText());
        mRestTextView.setText(presetDetails.getRestText());
        mRoundsTextView.setText(presetDetails.getRoundsText());
        mTotalTimeTextView.setText(presetDetails.getTotalTimeText());

        SharedPreferences sharedPref = getSharedPreferences("solbezo", Context.MODE_PRIVATE);
        // The setting is stored as a string, not a boolean; parseBoolean is true only for "true"
        // in any letter case, so a missing key, "yes" or "1" all disable calories.
        boolean enableActiveCalories = Boolean.parseBoolean(sharedPref.getString("enableActiveCalories", "false"));
        Log.d(TAG, "enableActiveCalories = " + enableActiveCalories);
        if (enableActiveCalories){
            Log.d(TAG, "Getting personaDetailsJSONfrom sharedPreferences..");
            // If the personal details are missing, the calorie and intensity views keep their
            // previous visibility, so a value drawn earlier stays on screen.
            String personalDetailsJSONString = sharedPref.getString("personalDetailsLocal", null);
            if (personalDetailsJSONString != null) {
                try {
                    JSONObject personalDetailsJSON = new JSONObject(personalDetailsJSONString);
                    Log.d(TAG, "Done");

                    Log.d(TAG, "Creating workoutDetailsJSON from presetDetails..");
                    // The calculator receives the workout as a JSON object built from the preset's
                    // getters under these keys.
                    JSONObject workoutDetailsJSON = new JSONObject();
                    workoutDetailsJSON.put("name", presetDetails.getmName());
                    workoutDetailsJSON.put("type", presetDetails.getmType());
                    workoutDetailsJSON.put("counts", presetDetails.getmCounts());
                    workoutDetailsJSON.put("interval", presetDetails.getmInterval());
                    workoutDetailsJSON.put("work", presetDetails.getmWork());
                    workoutDetailsJSON.put("rest", presetDetails.getmRest());
                    workoutDetailsJSON.put("rounds", presetDetails.getmRounds());
                    workoutDetailsJSON.put("activityType", presetDetails.getmActivityType());
                    workoutDetailsJSON.put("intensity", presetDetails.getmIntensity());
                    workoutDetailsJSON.put("includeRest", presetDetails.getmIncludeRest());
                    workoutDetailsJSON.put("enableLastRest", presetDetails.getmEnableLastRest());

                    CalorieCalculator calorieCalculator = new CalorieCalculator();
                    // Only the first element of the returned array is used, shown with a " Cal"
                    // suffix; for example "85" becomes "85 Cal".
                    String activeCalories = calorieCalculator.estimateCalories(workoutDetailsJSON, personalDetailsJSON)[0];
                    mCalTextView.setText(activeCalories + " Cal");

                    // An intensity other than low, medium or high leaves the previous image in
                    // place, yet the view is still made visible below.
                    switch (presetDetails.getmIntensity()){
                        case "low": {
                            mIntensityImageView.setImageResource(R.drawable.low);
                            break;
                        }
                        case "medium":{
                            mIntensityImageView.setImageResource(R.drawable.medium);
                            break;
                        }
                        case "high":{
                            mIntensityImageView.setImageResource(R.drawable.high);
                            break;
                        }
                    }
                    mIntensityImageView.setVisibility(View.VISIBLE);
                    mCalTextView.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "personaDetailsJSOn does not exist in sharedPreferences!!!");
            }
            // This check runs after the calculation, so it overrides the visibility set above,
            // including when the personal details were missing or failed to parse.
            String activityId = presetDetails.getmActivityType();
            // An activity id of "hiit" would not match "HIIT", so its calories would still be
            // shown.
            if (Arrays.asList(sNoCaloriesActivityIds).contains(activityId)) {
                Log.d(TAG, "No active calories for activity: " + activityId);
                mIntensityImageView.setVisibility(View.GONE);
                mCalTextView.setVisibility(View.GONE);
            }
        } else {
            mIntensityImageView.setVisibility(View.GONE);
            mCalTextView.setVisibility(View.GONE);
        }
        // The include-rest icon appears only for timer presets whose includeRest flag equals 1,
        // independent of the calorie settings.
        if (presetDetails.getmIncludeRest() == 1 && presetDetails.getmType().equals("timer")){
            mIncludeRestImageView.setVisibility(View.VISIBLE);
        } else {
            mIncludeRestImageView.setVisibility(View.GONE);
        }
    }
}
