/*
 * Mirrors a workout timer that runs on a paired phone, driven by data items and messages sent over
 * the Wearable API. onCreate builds the GoogleApiClient, and onStart connects it. onConnected then
 * registers the data and message listeners, and onStop removes them and disconnects. Each
 * "/ongoingnotification" data item redraws the screen and is saved in the WearAppState singleton,
 * so onStart and the ambient redraw can repaint the last known state. Taps send "start_timer" or
 * "stop_timer" to every connected node, and a long press opens the home screen. Entering and
 * leaving ambient mode swaps the layout style, turns off and on the touch listeners, and asks the
 * phone to stop or resume its updates.
 */
package com.solbezo.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.BoxInsetLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.solbezo.shared.Helper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WearTimerDisplayActivity extends WearableActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, DataApi.DataListener, MessageApi.MessageListener {
    /**
     * The long-press help toast is shown only while the count saved in the "solbezo" preferences
     * is below this value, so at most five times over all launches.
     */
    private static int sMaxShowExitHelp = 5;
    private TextView mRoundTextView;
    private TextView mMainTextView;
    private TextView mTimeLeftTextView;
    private FrameLayout mFrameLayout;
    private BoxInsetLayout mBoxInsetLayout;
    private GoogleApiClient mWearGoogleApiClient;
    /**
     * Limits the help toast to once per activity instance, although showExitHelpIfNecessary runs
     * from onCreate and again from every onExitAmbient.
     */
    private boolean mToastShown = false;
    private String TAG = WearTimerDisplayActivity.class.getSimpleName();
    /**
     * Gates most of the logging; several Log.d calls below ignore this flag and always log.
     */
    private boolean loggingOn = false;

    @Override
    protected void onStart() {
        super.onStart();

        if (loggingOn) Log.d(TAG, "onStart()");
        // The client is built in onCreate, so it exists here; connect() returns at once, and the
        // listeners are added later in onConnected.
        if (mWearGoogleApiClient != null) {
            if (loggingOn) Log.d(TAG, "onStart()...Connecting to Google Api client...");
            mWearGoogleApiClient.connect();
        }

        WearAppState wearAppState = WearAppState.getInstance();

        // Data items that arrive while the activity is stopped are not received here, because
        // onStop removed the listeners; redrawing from WearAppState shows the last saved values
        // instead.
        if (!wearAppState.isTimerRunning()) {
            if (loggingOn) Log.e(TAG, "Timer not yet started! So finishing the activity!");
            this.finish();
        } else {
            if (loggingOn) Log.d(TAG, "Timer already started");
            updateActivityUI(wearAppState.getRoundNo(), wearAppState.getRoundName(), wearAppState.getMainDisplay(), wearAppState.getTotalTime(), wearAppState.getElapsedTime(), wearAppState.getDisplayState(), wearAppState.isPaused());
        }
    }

    @Override
    protected void onStop() {
        if (loggingOn) Log.d(TAG, "onStop()");

        // The listeners are removed before disconnect(), and only when connected, which matches
        // where onConnected added them.
        if ((mWearGoogleApiClient != null)  && (mWearGoogleApiClient.isConnected())) {
            if (loggingOn) Log.d(TAG, "onStop()...Disconnecting the Google Api client...");
            Wearable.DataApi.removeListener(mWearGoogleApiClient, this);
            Wearable.MessageApi.removeListener(mWearGoogleApiClient, this);
            mWearGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (loggingOn) Log.d(TAG, "onCreate()");
        setContentView(R.layout.activty_wear_boxinset);

        if (loggingOn) Log.d(TAG, "Enabling Ambient Mode behaviour...");
        setAmbientEnabled();

        mRoundTextView = (TextView) findViewById(R.id.roundTextView);
        mMainTextView = (TextView) findViewById(R.id.mainTextView);
        mTimeLeftTextView = (TextView) findViewById(R.id.timeLeftTextView);

        mFrameLayout =  (FrameLayout) findViewById(R.id.layout);
        mBoxInsetLayout = (BoxInsetLayout) findViewById(R.id.layout_box_inset);
        // The frame stays hidden until updateActivityUI first runs, since both of its branches set
        // it visible.
        mFrameLayout.setVisibility(View.INVISIBLE);

        // Read only for the log line below; it does not change what the activity does.
        boolean workoutStarted = getIntent().getBooleanExtra("com.solbezo.android.workoutStarted", false);
        if (loggingOn) Log.d(TAG, "workoutStarted: " + workoutStarted);

        //Set the click listeners for interactive mode.
        enableClickListeners(true);
        // Built here but not connected until onStart.
        mWearGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();

        // The setting is stored as a String; when it is missing, the default "false" is used, and
        // Boolean.parseBoolean is true only for "true" in any case.
        boolean keepScreenON = Boolean.parseBoolean(getSharedPreferences("solbezo", Context.MODE_PRIVATE)
                .getString("androidWearKeepScreenON", "false"));

        if (keepScreenON) {
            if (loggingOn) Log.d(TAG, "keepScreenOn = true...Adding FLAG_KEEP_SCREEN_ON to Window");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            if (loggingOn) Log.d(TAG, "keepScreenOn = false");
        }

        //If not Ambient mode, show the exit help to user, depending on state of 'mToastShown'.
        if (!isAmbient()) {
            showExitHelpIfNecessary(this);
        }
    }

    /**
     * Passing true installs a tap handler that toggles pause and a long-press handler that leaves
     * to the home screen; passing false clears both, which onEnterAmbient uses so ambient taps do
     * nothing.
     */
    private void enableClickListeners(boolean enableListener) {
        if (enableListener) {
            mBoxInsetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is decided from the last paused flag the phone sent, not from a
                    // local flag. The red background changes only when the phone's next data item
                    // arrives.
                    if (WearAppState.getInstance().isPaused()) {
                        sendMessage("start_timer");
                    } else {
                        sendMessage("stop_timer");
                    }
                }
            });

            mBoxInsetLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    goToHomeScreen();
                    // Returning true consumes the long press, so the tap handler does not also
                    // fire.
                    return true;
                }
            });
        } else {
            mBoxInsetLayout.setOnClickListener(null);
            mBoxInsetLayout.setOnLongClickListener(null);
        }
    }

    /**
     * Compares the saved count with sMaxShowExitHelp; for example, a count of 4 returns true, the
     * toast then saves 5, and every later call returns false.
     */
    private boolean isIntroNecessary() {
        int currentExitHelpCount = getCurrentExitHelpShownCount();
        if ((currentExitHelpCount < sMaxShowExitHelp)) {
            Log.d(TAG, "isIntroNecessary() = true currentExitHelpCount = " + currentExitHelpCount);
            return true;
        }
        Log.d(TAG, "isIntroNecessary() = false..since sMaxShowExitHelp count reached!");
        return false;
    }

    private int getCurrentExitHelpShownCount() {
        return getSharedPreferences("solbezo", Context.MODE_PRIVATE).getInt("exitHelpCount",0);
    }

    /**
     * Reads, increments and writes back the count; apply() writes the change to disk in the
     * background.
     */
    private void saveExitHelpShownCount() {
        SharedPreferences prefs = getSharedPreferences("solbezo", Context.MODE_PRIVATE);
        int currentExitHelpCount = prefs.getInt("exitHelpCount",0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("exitHelpCount", currentExitHelpCount + 1);
        editor.apply();
    }

    private void showExitHelpIfNecessary(final Context context) {
        // The Handler uses the looper of the calling thread, which here is the main thread from
        // onCreate or onExitAmbient. The conditions are checked again after 1000 ms, because the
        // watch may have gone ambient or the toast may already have been shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((isIntroNecessary()) && (!mToastShown) && (!isAmbient())) {
                    String introMsg = context.getString(R.string.long_press_intro);
                    Toast.makeText(context, introMsg, Toast.LENGTH_SHORT).show();
                    mToastShown = true;
                    saveExitHelpShownCount();
                }
            }
        }, 1000);
    }

    @Override  //From GoogleApiClient.ConnectionCallbacks.
    public void onConnected(Bundle connectionHint) {
        if (loggingOn) Log.d(TAG, "onConnected: " + connectionHint);
        // Listeners exist only from this point on, so events sent before the connection are not
        // delivered; the redraw in onStart from WearAppState covers that gap.
        Wearable.DataApi.addListener(mWearGoogleApiClient, this);
        Wearable.MessageApi.addListener(mWearGoogleApiClient, this);
    }

    @Override  //From GoogleApiClient.ConnectionCallbacks.
    public void onConnectionSuspended(int cause) {
        if (loggingOn) Log.d(TAG, "onConnectionSuspended: " + cause);
    }

    @Override  //From OnConnectionFailedListener.
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (loggingOn) Log.d(TAG, "onConnectionFailed: " + connectionResult);
        // An unavailable API is only logged; there is no retry, so the screen keeps whatever
        // onStart drew.
        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            if (loggingOn) Log.d(TAG, "The Android Wear app is not installed");
        }
    }

    @Override  //From DataListener. Using the DataApi to listen for data changes, which ultimately changes the state of the activityWear
    public void onDataChanged(DataEventBuffer dataEvents) {

        // The events are frozen into a list before the buffer is closed, because items in a closed
        // DataEventBuffer are no longer valid.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        dataEvents.close();
        if (!mWearGoogleApiClient.isConnected()) {
            // Blocks this callback for up to 30 seconds while reconnecting; if that fails, the
            // whole batch of events is dropped.
            ConnectionResult connectionResult = mWearGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                if (loggingOn) Log.e(TAG, "Service failed to connect to GoogleApiClient.");
                return;
            }
        }

        // Loop through the events and update activity accordingly
        for (DataEvent event : events) {
            // Only TYPE_CHANGED events are handled; deleted data items are ignored.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                String path = event.getDataItem().getUri().getPath();
                if ("/ongoingnotification".equals(path)) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                    String roundName = dataMapItem.getDataMap().getString("roundName");
                    String roundNo = dataMapItem.getDataMap().getString("roundNo");
                    String mainDisplay = dataMapItem.getDataMap().getString("mainDisplay");
                    String totalTime = dataMapItem.getDataMap().getString("totalTime");
                    String elapsedTime = dataMapItem.getDataMap().getString("elapsedTime");
                    String displayState =  dataMapItem.getDataMap().getString("displayState");
                    // The key read here is "pausedState", which the sending side must use.
                    boolean pauseState = dataMapItem.getDataMap().getBoolean("pausedState");

                    // The round number is blanked before both the redraw and the save, so the
                    // later ambient redraw from WearAppState also shows it blank.
                    if (displayState.equals("warmup")) {
                     roundNo = " ";
                    }

                    // Update the activity display with the new values.
                    updateActivityUI(roundNo, roundName, mainDisplay, totalTime, elapsedTime, displayState, pauseState);

                    //Save current values
                    WearAppState.getInstance().setWearAppState(roundNo, roundName, mainDisplay, totalTime, elapsedTime, displayState, pauseState);

                    //Once the phone sends "done" as state, this activityWear should finish itself.
                    if (displayState.equals("done")) {
                        if (loggingOn) Log.d(TAG, "Finish activityWear...");
                        finish();
                    }
                } else {
                    if (loggingOn) Log.d(TAG, "Unrecognized path: " + path);
                }
            }
        }
    }

    //Method to keep the UI updated. NOTE: Called from onStart, onDataChanged and onEnterAmbient
    private void updateActivityUI (final String roundNo, final String roundName, final String mainDisplay, final String totalTime, final String elapsedTime, final String displayState, final boolean pauseState) {
        // isAmbient() is checked when the method is called, not when the posted Runnable runs, so
        // a redraw posted just before a mode change uses the style of the old mode.
        if (!isAmbient()) {
            if (loggingOn) Log.d(TAG, "Ambient Mode OFF..Updating interactive UI");

            // Posted with runOnUiThread because this method is also called from the data-listener
            // callback, and views may only be touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFrameLayout.setVisibility(View.VISIBLE);
                    String timeLeft = " ";
                    // Time left is computed only when both values are present; for example,
                    // totalTime "600" and elapsedTime "125" give 475 seconds, which is passed to
                    // Helper.toHHMMSS.
                    if (!totalTime.equals("") && !elapsedTime.equals("")) {
                        int tLeftInSeconds = Integer.parseInt(totalTime) - Integer.parseInt(elapsedTime);
                        timeLeft = Helper.toHHMMSS(tLeftInSeconds); //Outputs HH:MM:SS
                    }
                    // The font shrinks for longer text: "12:30" has length 5 and gets size 74,
                    // while "0:45" has length 4 and gets 84.
                    if (mainDisplay.length() > 4) {
                        mMainTextView.setTextSize(74);
                    } else {
                        mMainTextView.setTextSize(84);
                    }
                    mMainTextView.setText(mainDisplay);

                    if (!(displayState.equals("warmup"))) {
                        mRoundTextView.setText(roundNo);
                        mTimeLeftTextView.setText(timeLeft);
                    } else {
                        mRoundTextView.setText(" ");
                        mTimeLeftTextView.setText(" ");
                    }

                    // Change the mMainTextview Color based on displayState
                    switch (displayState) {
                        case "play":
                            mMainTextView.setTextColor(Color.rgb(255, 118, 38)); //Orange Color: ff7626
                            break;
                        case "rest":
                        case "done":
                            mMainTextView.setTextColor(Color.rgb(47,212,124)); //Green Color: 2fd47c
                            break;
                        default:
                            mMainTextView.setTextColor(Color.rgb(220,220,220)); //#DCDCDC
                            break;
                    }

                    //Set the BoxinsetLayoutBackground based on pause or not pause
                    if (pauseState) {
                        mBoxInsetLayout.setBackgroundColor(Color.rgb(120, 0, 0));
                    } else {
                        mBoxInsetLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
        } else {
            if (loggingOn) Log.d(TAG, "Ambient Mode ON");
            // In ambient mode, the main text shows roundName at size 28 instead of mainDisplay,
            // and colors are left as onEnterAmbient set them (gray). Time left is shown through
            // Helper.getTimeLeftInMinutes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFrameLayout.setVisibility(View.VISIBLE);
                    mRoundTextView.setText(roundNo);

                    mMainTextView.setTextSize(28);
                    mMainTextView.setText(roundName);

                    Log.d(TAG, "State is: " + roundName);

                    String timeLeft = " ";
                    if (!totalTime.equals("") && !elapsedTime.equals("")) {
                        int tLeftInSeconds = Integer.parseInt(totalTime) - Integer.parseInt(elapsedTime);
                        timeLeft = Helper.getTimeLeftInMinutes(tLeftInSeconds);
                    }
                    mTimeLeftTextView.setText(timeLeft);
                }
            });
        }
    }

    @Override  // MessageApi.MessageListener callback
    public void onMessageReceived(MessageEvent messageEvent) {
        if (loggingOn) Log.d(TAG, "onMessageReceived: " + messageEvent.getPath());

        String path = messageEvent.getPath();
        // Either of these paths ends the activity; any other message path is only logged.
        if (path.equals("service_ended") || path.equals("service_ended_complete")) {
            if (loggingOn) Log.d(TAG, "Finishing the activity...");
            finish();
        }
    }

    /**
     * The status string is sent as the message path, with no payload, to every connected node. If
     * the client is not connected, the message is dropped and only logged, and failed sends are
     * also only logged.
     */
    private void sendMessage(final String status) {
        if (loggingOn) Log.d(TAG, "sendMessage: " + status);

        if (mWearGoogleApiClient.isConnected()) {
            if (loggingOn) Log.d(TAG, "sendMessage(): MwearGooogleApiClient is connected");
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    // await() blocks until the result arrives, which is why the node lookup and
                    // the sends run in doInBackground rather than on the UI thread.
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mWearGoogleApiClient).await();
                    for (Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mWearGoogleApiClient, node.getId(), status, null).await();
                        if (!result.getStatus().isSuccess()) {
                            if (loggingOn) Log.e(TAG, "ERROR: failed to send Message: " + result.getStatus());
                        }
                    }
                    return null;
                }
            }.execute();

        } else {
            if (loggingOn) Log.d(TAG, "sendMessage(): MwearGooogleApiClient not connected");
        }
    }

    /**
     * Opens the launcher as a new task without finishing this activity; the activity then stops,
     * and onStop removes its listeners.
     */
    private void goToHomeScreen() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        if (loggingOn) Log.d(TAG, "onEnterAmbient(..)");

        //Update the display
        mRoundTextView.setTextColor(Color.GRAY);
        mRoundTextView.getPaint().setAntiAlias(false);

        mMainTextView.setTextColor(Color.GRAY);
        mMainTextView.getPaint().setAntiAlias(false);

        mTimeLeftTextView.setTextColor(Color.GRAY);
        mTimeLeftTextView.getPaint().setAntiAlias(false);

        // After 1 second, if still in Ambient Mode, stop the phone's updates and redraw the UI from the saved state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAmbient()) {  // Check to see, if after the 1 second of entering Ambient Mode.. the WearActivity is still in Ambient Mode.
                    Log.d(TAG, "onEnterAmbient() postDelayed 1sec: DO NOT send updates since 'I entering Ambient Mode'");
                    sendMessage("dont_send_updates");
                    Log.d(TAG, "onEnterAmbient() postDelayed 1sec: Updating the UI");
                    //FORCE the UI to update, in its last known state
                    WearAppState wearAppState = WearAppState.getInstance();
                    updateActivityUI(wearAppState.getRoundNo(), wearAppState.getRoundName(), wearAppState.getMainDisplay(), wearAppState.getTotalTime(), wearAppState.getElapsedTime(), wearAppState.getDisplayState(), wearAppState.isPaused());
                }
            }
        }, 1000);

        Log.d(TAG, "Disabling the click listeners...");
        // Touch handling is off while in ambient mode and is restored in onExitAmbient.
        enableClickListeners(false);
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        if (loggingOn) Log.d(TAG, "onExitAmbient(..)");
        Log.d(TAG, "onExitAmbient(): Send data updates since 'I exiting Ambient Mode'");
        // The text and size are not redrawn here, so the main view keeps roundName at size 28
        // until the next data item calls updateActivityUI.
        sendMessage("send_me_updates");

        //Update the display
        mRoundTextView.setTextColor(Color.DKGRAY);
        mRoundTextView.getPaint().setAntiAlias(false);

        // Set the main text color from the current state, then set antialias.
        String displayState = WearAppState.getInstance().getDisplayState();
        // Repeats the color mapping from updateActivityUI, based on the last saved display state.
        switch (displayState) {
            case "play":
                mMainTextView.setTextColor(Color.rgb(255, 118, 38)); //Orange Color: ff7626
                break;
            case "rest":
            case "done":
                mMainTextView.setTextColor(Color.rgb(47,212,124)); //Green Color: 2fd47c
                break;
            default:
                mMainTextView.setTextColor(Color.rgb(220,220,220)); //#DCDCDC
                break;
        }
        // Only the main text gets anti-aliasing back; the round and time-left views stay dark gray
        // without it.
        mMainTextView.getPaint().setAntiAlias(true);

        mTimeLeftTextView.setTextColor(Color.DKGRAY);
        mTimeLeftTextView.getPaint().setAntiAlias(false);
        // Can show the help toast again only if this instance has not already shown it and the
        // saved count is still below the limit.
        showExitHelpIfNecessary(this);

        Log.d(TAG, "Enabling the click listeners...");
        enableClickListeners(true);
    }

    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
        if (loggingOn) Log.d(TAG, "onUpdateAmbient(..)");
    }
}
