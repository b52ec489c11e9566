/*
 * Runs an interval workout as an Android background service. onStartCommand() builds one JSON
 * config from stored preferences, the preset passed in the intent and localized strings through
 * getConfigFromStorage(), applies it with setConfig(), and then starts the base-class timer whose
 * ticks call doWork(). Each tick moves a state machine held in shared fields from warmup, through
 * the play and rest phases of a timed or a counted round, to done, and returns the same status
 * JSON object. Sound and vibration cues go through WorkoutAudioPlayer. The state is mirrored to an
 * ongoing notification while the service is in the foreground, and to connected Android Wear nodes
 * as data items and messages. Notification buttons, app pause/resume broadcasts and watch messages
 * come back in through actionReceiver and onMessageReceived() to pause, resume or end the workout.
 */
package com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.solbezo.android.GoogleFitIntentService;
import com.solbezo.android.MainActivity;
import com.drabevan.red_folder.phonegap.plugin.backgroundservice.BackgroundServiceBase;

import app.AppState;

import com.solbezo.shared.PresetDetails;

import assets.PropertiesLoader;

import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextToSpeech init listener and as the Wear message listener, so commands from
 * the watch arrive in onMessageReceived() once the API client has connected. Most fields below
 * hold the tick state shared by doWork() and the helpers it calls. setConfig(), togglePause() and
 * the end paths also write to them.
 */
public class MyService extends BackgroundServiceBase implements TextToSpeech.OnInitListener, MessageApi.MessageListener {
    private static final String TAG = MyService.class.getSimpleName();

    /**
     * Kept so onDestroy() can release it. It is set from outside through setmMediaPlayer() and
     * read back by getmMediaPlayer().
     */
    private MediaPlayer mediaPlayer;
    private TextToSpeech tts = null; // Used to play text in text to speech
    /**
     * Plays the beeps, spoken counts and vibrations for the workout. It is built in the
     * constructor with this service, and its audio focus is released in onDestroy().
     */
    private WorkoutAudioPlayer soundHelper;

    private NotificationManager notificationManager;

    // Stuff for "Action Receiver" (below)...
    private static String endAction = "com.solbezo.android.END"; // "End" button on notification
    /**
     * Both button actions are registered with actionReceiver in onCreate(), and
     * buildNotification() restricts the matching intents to this package with setPackage().
     */
    private static String toggleAction = "com.solbezo.android.TOGGLE"; // Pause/start button on notification
    /**
     * True between startInForeground() and stopInForeground(). doWork() and togglePause() repost
     * the notification only while it is true.
     */
    private Boolean inForeground = false;
    /**
     * Kept so the anonymous Wear callbacks can pass this service as the MessageApi listener,
     * because inside them `this` refers to the anonymous class.
     */
    private Context serviceContext; // A reference to MyService

    /**
     * Static, so a value set in onCreate() stays in place for later service instances in the same
     * process.
     */
    public static String trackingId = "UA-XXXXXXXX-1"; // Default Google Analytics tracking id
    GoogleAnalytics analytics;
    Tracker tracker;

    // Configuration
    private String pauseStartText;
    private String pauseStopText;
    private String endButtonText;
    private String roundText;
    private String restText;
    private String doneText;
    private String getReadyText;
    private Boolean warmupOn;
    private JSONObject config;
    private String activityType;
    /**
     * Wall-clock start and end of the workout in milliseconds. They are taken when the warmup ends
     * and when elapsedTime reaches totalTime, and are reported both in the status JSON and to
     * Google Fit.
     */
    private long startTime;
    private long endTime;
    private  double mediaVolume;
    private Boolean enableAf;
    /**
     * Count direction flags. descCount counts down from countMax. preCount advances the count
     * before showing it, so the display leads by one step. autoCount draws the direction at random
     * for each round.
     */
    private Boolean autoCount , descCount , preCount;
    private boolean pendingStop = false;
    private boolean configLoaded = false;
    /**
     * Boxed Integers. currentRound stays null until the warmup ends. countCurrent 0 means no tick
     * has run yet, which setConfig() reads as not started. Value comparisons between two of these
     * need equals() or intValue().
     */
    private Integer startDelay, soundStatus, vibrateStatus, nextRoundAlert, beep321Status, countCurrent, countMax,countValue,
            counterMode,autoCountRoll, workTime, intervalCountdown, currentRound;
    private Integer noOfRounds, noOfRoundsTimer;
    /**
     * Plain ints in seconds or ticks. elapsedTime counts unpaused ticks since the warmup ended,
     * and intervalCounter counts ticks inside one counting interval.
     */
    private int intervalTime, restCountdown, elapsedTime, intervalCounter, restTime, restTimeTimer, totalTime,
            includeRest, workoutsDone, halfwayAlert;
    /**
     * Replaced by buildNotification() while the workout runs and by buildServiceNotification()
     * once it is done. updateNotification() posts nothing while it is null.
     */
    Notification.Builder mBuilder;
    private int highLowWorkout = 0; // Set to 1 if type of workout (counter or timer) is high/low
    private boolean vibrateOnEvents = false; // Should we also send a request to vibrate on Android Wear...? Set from 'vibrateAndroidWear' in the config
    private boolean wearEnabled = false;
    private boolean startMessageSent = false; // Indicates whether "service_started" was sent to the wearable or not
    private boolean configReceived = false; // Indicates whether the config was received by this service or not
    private String intensity; // To determine energy expended
    private JSONObject statusJson;
    /**
     * workoutStarted becomes true when the warmup ends and false when elapsedTime reaches
     * totalTime. workoutEnded is set by endWorkout() and reported as endWorkout in the status.
     */
    private Boolean paused, workoutStarted, workoutEnded;
    /**
     * True while a rest countdown runs. doWork() then sends each tick to handleRestCountdown()
     * instead of the play logic.
     */
    private boolean inRest;
    private String notificationTitle, displayState;
    private String mainDisplay;
    /**
     * Lengths of one play phase and one rest phase, reported by buildStateJson(). In counter mode
     * the play length is intervalTime times countValue.
     */
    private Integer playTimeForCircle, restTimeForCircle;
    private boolean debugMode = false;

    /**
     * Created on the first onTimerEnabled() call as a partial wake lock that is not reference
     * counted, so one release undoes any number of acquires.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Connects asynchronously from onCreate(). sendWearUpdate() and sendWearMessage() check
     * isConnected() and wearEnabled before sending anything.
     */
    private GoogleApiClient wearApiClient;

    private String roundName;
    private String roundNo;

    /**
     * While true, doWork() pushes a data item to the watch on every running tick. The watch turns
     * it off with dont_send_updates and back on with send_me_updates.
     */
    private boolean sendUpdatesToWear = true;

    /**
     * Sets the display and counter defaults that apply until setConfig() replaces them.
     */
    public MyService() {
        mainDisplay = "1:90";
        displayState = "warmup";
        roundNo = "0/0";
        startDelay = 0;
        warmupOn = true;
        soundStatus = 0;
        vibrateStatus = 0;
        nextRoundAlert = 0;
        beep321Status = 0;
        counterMode = 0;
        noOfRounds = 0;
        noOfRoundsTimer = -1;
        workTime = 0;
        // 0 marks "not started" for setConfig() until the first doWork() tick.
        countCurrent = 0;
        countMax = 0;
        paused = false;
        restTimeForCircle = 0;
        playTimeForCircle = 0;
        workoutEnded = false;
        includeRest = 0;
        intensity = "medium";

        statusJson = new JSONObject();
        soundHelper = new WorkoutAudioPlayer(this);
    }

    public void setmMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Returns null until the warmup has ended; after that it counts finished rounds.
     */
    public Integer getCurrentRound() {
        return currentRound;
    }

    /** Round numbers are spoken with the start cue when the next-round alert is on. */
    public boolean isRoundAnnounced() {
        return nextRoundAlert == 1;
    }

    /** currentRound is unset until the first round has started. */
    public boolean hasNextRound() {
        return currentRound != null;
    }

    /** The round about to start: currentRound counts the finished ones. */
    public Integer getNextRound() {
        // Unboxes currentRound, so callers must check hasNextRound() first. Before the warmup ends
        // this would throw a NullPointerException.
        return currentRound + 1;
    }

    public Boolean isAudioFocusEnabled() {
        return enableAf;
    }

    public JSONObject getConfig() {
        return config;
    }

    /**
     * Advances the workout by one tick of the base timer and returns its status. While unpaused, a
     * tick goes to the warmup countdown until that ends. After that, checks run in this order of
     * priority: the end check, the rest countdown, the timed play tick and the counter interval.
     * The status, notification and wear update follow. A paused tick changes no state and only
     * rewrites the status. Any JSONException is logged and the status is still returned.
     */
    @Override
    protected JSONObject doWork() {
        if (debugMode) Log.d("", "In do Work()");
        
        // setConfig() treats countCurrent != 0 as "already started", so once this first tick
        // runs, any later config only changes sound, vibration, volume and pause settings.
        if (countCurrent == 0) { // Counting starts at 1
            countCurrent = 1;
            if(debugMode) Log.e(TAG , "i=" + countCurrent);
        }
        try {
            if (!paused) {
                if (warmupOn) {
                    startDelay = startDelay - 1;
                    // Ends the warmup when the decremented delay reaches 0, or -1 when the
                    // configured delay was 0 and so was not raised by one in setConfig().
                    if (startDelay == 0 || startDelay == -1) {
                        // Marks the real start for Google Fit, so warmup ticks are not counted as
                        // workout time.
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        startTime = c.getTimeInMillis();
                        warmupOn = false;
                        workoutStarted = true;
                        inRest = false;

                        displayState = "play";
                        roundName = roundText;

                        // countMax must be set before startCountedWorkout(), which starts a
                        // descending count at countMax.
                        if (counterMode == 1/*"counter"*/) {
                            countMax = countValue;

                            startCountedWorkout();

                            // currentRound counts finished rounds, so it is 0 here while the label
                            // already shows 1/N for the first round.
                            currentRound = 0;

                            // Preset so that the first rest starts from its full length.
                            // advanceCounter() and decrementCounter() also reset it before each
                            // rest.
                            restCountdown = restTime;
                        } else {
                            startPlayPhase();
                            intervalCountdown = workTime;
                            currentRound = 0;
                            restCountdown = restTimeTimer;
                        }
                    } else {
                        // Fires on the tick that shows 0:08. The delay was raised by one in
                        // setConfig(), so this is eight displayed seconds before the start.
                        if (startDelay == 8) {
                            roundName = getReadyText;
                            
                            // Play "get ready"...
                            if (soundStatus == 1 && nextRoundAlert == 1) {
                            	soundHelper.playGetReady();
                            	
                                if (debugMode) Log.i("Output:", "Get Ready!");
                            }
                        }
                        // at 3,2,1...
                        if (beep321Status == 1 && soundStatus == 1 && startDelay <= 3) {
                        	// Only delays of 3, 2 and 1 reach this call, because 0 and -1 take the
                        	// start branch above.
                        	soundHelper.playCountdownTick(startDelay);
                        }

                        // Shows the remaining delay, so 45 becomes 0:45. Because setConfig()
                        // raised the delay, the first tick of a 10 second warmup shows 0:10.
                        mainDisplay = formatShortTime(startDelay);

                        roundNo = " ";
                    }
                } else if (workoutStarted) {
                    // Counts only unpaused ticks after the warmup, so it is the workout time in
                    // ticks. timeLeft and the analytics buckets use it.
                    elapsedTime = elapsedTime + 1;

                    // The end is found by equality only, on the tick where elapsedTime first
                    // equals totalTime. With totalTime 600, tick 600 ends the workout before any
                    // rest or play logic runs for that tick.
                    if (elapsedTime == totalTime){
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        endTime = c.getTimeInMillis();

                        if (debugMode) {
                            Log.i("Workoutt Done!", "TODO:....");
                        }

                        workoutStarted = false;

                        onWorkoutDone();
                    } else if (inRest) {
                        handleRestCountdown();
                    } else {
                        // Any counterMode other than 1 runs timed rounds.
                        if (counterMode != 1/*'timer'*/) {
                            handlePlayTick();
                        } else /*counter*/ {
                            roundName = roundText;
                            // In counter mode a count step happens every intervalTime ticks. With
                            // intervalTime 2, ticks 2, 4 and 6 each move the count and reset
                            // intervalCounter to 0.
                            intervalCounter = intervalCounter + 1;
                            if (intervalCounter == intervalTime) {
                                if (descCount) {
                                    decrementCounter();
                                } else {
                                    advanceCounter();
                                }
                                intervalCounter = 0;
                            }
                        }
                    }
                }

                // Update the status that is returned from doWork()
                statusJson.put("mainDisplay", mainDisplay);
                // Every put overwrites the value left by the previous tick, because the same
                // JSONObject is reused.
                statusJson.put("roundName", roundName);
                statusJson.put("roundNo", roundNo);
                statusJson.put("displayState", displayState);
                statusJson.put("elapsedTime", elapsedTime);
                // With totalTime 600 and elapsedTime 45 this reports 555. During the warmup
                // elapsedTime is 0, so timeLeft stays at totalTime.
                statusJson.put("timeLeft", totalTime - elapsedTime);
                statusJson.put("noOfWorkOutsDone", workoutsDone);
                statusJson.put("pauseState", paused);
                statusJson.put("endWorkout", workoutEnded);

                statusJson.put("gFit_startTime", startTime);
                statusJson.put("gFit_endTime", endTime);
                statusJson.put("gFit_idOfActivity", activityType);
                statusJson.put("highLowWorkout", highLowWorkout);

                // build notif text
                notificationTitle = roundName + "  " + roundNo;

                if (inForeground == true) {
                	updateNotification(notificationTitle, mainDisplay, formatDuration(totalTime - elapsedTime));
                }

                // Send out an update once a minute even if updates to the wearable are off
                boolean modOfTime = (totalTime - elapsedTime) % 60 == 59;
                
                // Send updates if sendUpdatesToWear is true or if it is time to send updates...
                if (sendUpdatesToWear || modOfTime) {
                	// With totalTime 300, the forced once-a-minute sends happen at timeLeft 299,
                	// 239, 179, 119 and 59: on the first tick and then every 60 ticks.
                	sendWearUpdate(roundName, roundNo, mainDisplay, ""+totalTime, ""+elapsedTime, displayState, paused);
                }
            } else { // paused == true
                // A paused tick rewrites the same keys without moving any counter and without
                // touching the notification or the watch. togglePause() pushes those updates
                // itself.
                statusJson.put("mainDisplay", mainDisplay);
                statusJson.put("roundName", roundName);
                statusJson.put("roundNo", roundNo);
                statusJson.put("displayState", displayState);
                statusJson.put("elapsedTime", elapsedTime);
                statusJson.put("timeLeft", totalTime - elapsedTime);
                statusJson.put("noOfWorkOutsDone", workoutsDone);
                statusJson.put("pauseState", paused);
                statusJson.put("endWorkout", workoutEnded);

                statusJson.put("gFit_startTime", startTime);
                statusJson.put("gFit_endTime", endTime);
                statusJson.put("gFit_idOfActivity", activityType);
                statusJson.put("highLowWorkout", highLowWorkout);
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        // Returns the same live object on every call rather than a new one.
        return statusJson;
    }

    /**
     * Opens the first timed round. It shows the full work time (workTime 30 as 0:30), labels the
     * round 1/N and gives the start cues. doWork() sets intervalCountdown and currentRound right
     * after this call.
     */
    private void startPlayPhase() {
        roundNo = "1/" + noOfRoundsTimer;
        mainDisplay = formatShortTime(workTime);
        displayState = "play";
        
        if (soundStatus == 1) {
        	soundHelper.playWorkBeep();
        }
        
        if (vibrateStatus == 1) {
        	soundHelper.vibrate(2L);
        }
        
        if (vibrateOnEvents) {
        	sendWearMessage("vibrate_on_work");
        }
    }

    /**
     * -1 in timer workouts, which is what getConfigFromStorage() writes for the unused count.
     */
    public Integer getCountValue() {
        return countValue;
    }

    /**
     * Returns counterMode, which getConfigFromStorage() sets to 1 for counter presets and 0 for
     * timer presets.
     */
    public Integer getWorkoutType() {
        return counterMode;
    }

    /**
     * Builds the state object for the base class: the pause flag and the play and rest lengths set
     * by setConfig(), plus a fixed HelloTo string.
     */
    @Override
    protected JSONObject buildStateJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("HelloTo", "this.mHelloTo");
            obj.put("pauseState", paused);

            obj.put("restTimeForCircle", restTimeForCircle);
            obj.put("playTimeForCircle", playTimeForCircle);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public Boolean getDescCount() {
        return descCount;
    }

    public MediaPlayer getmMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * As set by setConfig(). Through getConfigFromStorage() it is the stored volume divided by
     * ten.
     */
    public double getVolume() {
        return mediaVolume;
    }


    /**
     * Builds a fresh notification with the current button labels, posts it under id 1, and
     * promotes the service to the foreground with that same notification. Called from
     * onStartCommand() when the app is not in front, and again each time the app broadcasts
     * onPause.
     */
    private void startInForeground() {
        buildNotification();

        Notification mNotification = updateNotification(notificationTitle, mainDisplay, formatDuration(totalTime - elapsedTime));

        if (debugMode) Log.d("startInForeground()", "In startInForeground()");
           
        if (mNotification != null) {
            startForeground(1, mNotification);
        }        
            
        inForeground = true;
    }

    /**
     * Leaves the foreground, which removes the notification, and then cancels id 1 through the
     * manager as well. Called when the app resumes and when the workout is ended.
     */
    private void stopInForeground() {
        if (debugMode) Log.d("stopInForeground()", "In stopInForeground()");
        
        stopForeground(true);

        inForeground = false;

        if (debugMode) Log.d("stopInForefround()", "Canceling the notification");
        this.notificationManager.cancel(1);
    }

    /**
     * Records how the workout ended and then stops the service, which leads to onDestroy(). A
     * workout counts as finished only when elapsedTime equals totalTime. Anything else is tracked
     * as ended before done, with endSource as the action.
     */
    private void stopWorkoutService(String endSource) {
        // Workout was ended before it was finished
        if (elapsedTime != totalTime){
            trackEvent(null,"End workout", endSource, "ended before done", null);
        } else {
            trackWorkoutDone();
        }

        if (debugMode) Log.d(TAG, "Calling this.stopSelf on MyService..");

        // Stop the service!
        this.stopSelf();
    }

    /**
     * Sends a done event whose label puts elapsedTime into a bucket: 299 gives upto 5 mins, 300
     * through 900 give 5 to 15 mins, and 901 gives > 15 mins. The action is counter or timer by
     * counterMode, and the screen name shows whether the count timer screen was showing.
     */
    private void trackWorkoutDone() {
        String category = "Done workout";
        String action = counterMode==1 ? "counter" : "timer";

        int value = elapsedTime;

        String label = "";
        if (value < 60 * 5) {
            label = "upto 5 mins";
        } else if (value >= 60 * 5 && value <= 60 * 15) {
            label = "5 to 15 mins";
        } else {
            label = "> 15 mins";
        }

        String screenName = "Done - Background";
        if (AppState.isCountTimerScreenShown()) {
            screenName = "Done - CountTimer Screen";
        }

        trackEvent(screenName, category, action, label, null);
    }

    /**
     * Formats seconds as m:ss, or as h:mm:ss once there is a full hour. 125 gives 2:05 and 3725
     * gives 1:02:05. Minutes are padded to two digits only when hours are shown. Used for the time
     * left in the notification.
     */
    public static String formatDuration(int totalseconds) {
        Integer hours = (int) Math.floor(totalseconds / 3600);
        Integer minutes = (int) Math.floor((totalseconds - hours * 3600) / 60);
        Integer seconds = totalseconds - (hours * 3600) - (minutes * 60);

        String shours = hours.toString();
        String sminutes = minutes.toString();
        String sseconds = seconds.toString();
        if(minutes < 10  && hours>0) {
            sminutes = "0" +  minutes;
        }
        if(seconds<10) {
            sseconds = "0" + seconds;
        }
        if(hours==0) {
        return sminutes + ":" + sseconds;
        }
        else
        return shours + ":"+ sminutes + ":" + sseconds;
    }

    // Formats as minutes:seconds, hours are dropped
    public static String formatShortTime(int totalseconds) {
        Integer hours = (int) Math.floor(totalseconds / 3600);
        Integer minutes = (int) Math.floor((totalseconds - hours * 3600) / 60);
        Integer seconds = totalseconds - (hours * 3600) - (minutes * 60);

        String sminutes = minutes.toString();
        String sseconds = seconds.toString();
        // Minutes are never padded and seconds always get two digits, so 95 gives 1:35 and 3725
        // gives 2:05.
        return (minutes < 10 ? "" + minutes : sminutes) + ":" + (seconds < 10 ? "0" + seconds : sseconds);
    }

    /**
     * Does nothing when onCreate() created no tracker. Null arguments are left off the hit, and
     * the screen name is set on the tracker itself before the event is sent.
     */
    private void trackEvent(String screenName, String category, String action, String label, Integer value) {
        if (this.tracker != null) {
            if (debugMode) Log.d(TAG, "Analytics: Track Event: " +
                    "Screen Name = " + screenName +"\n"
                    + "Category = " + category
                    + "\t" + "Action = " + action
                    + "\t" + "Label = " + label
                    + "\t" + "Value = " + value);

            this.tracker.setScreenName(screenName);

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

            if (category != null) {
                builder.setCategory(category);
            }
            if (action != null) {
                builder.setAction(action);
            }
            if (label != null) {
                builder.setLabel(label);
            }
            if (value != null) {
                builder.setValue(value);
            }

            this.tracker.send(builder.build());
        }
    }

    /**
     * Refreshes the title, text and info of the current builder, sets the colour for the current
     * state and reposts the notification under id 1. Returns the built notification, or null when
     * no builder exists yet. FLAG_ONLY_ALERT_ONCE keeps the per-tick reposts from alerting again.
     */
    private Notification updateNotification(String contextTitle, String contextText, String contextInfo) {
        if (mBuilder != null) {
            mBuilder.setContentTitle(contextTitle).setContentText(contextText).setContentInfo(contextInfo);

            mBuilder.setColor(getNotificationColor());

            Notification mNotification = mBuilder.build();
            mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
            // Id 1 is the id passed to startForeground(), so each update replaces the foreground
            // notification. stopInForeground() cancels it by the same id.
            notificationManager.notify(1, mNotification);

            return mNotification;
        } else {
            if (debugMode) Log.e("onReceive()", "mBuilder is nullll!!!");

            return null;
        }
    }

    /**
     * Resets the display at the start of a new counting round. With autoCount, Math.random() * 2
     * floored gives 0 or 1: 0 counts up from 1 and 1 counts down from countMax. With preCount the
     * display then shows the first value (countValue 10 counting down shows 10). Without preCount
     * it shows a placeholder: - when counting down, 0 when counting up. Without autoCount, the
     * direction and countCurrent stay as the round end left them.
     */
    private void checkForAutoCount() {
        autoCountRoll = (int) Math.floor(Math.random() * 2);
        if (autoCount) {
            if (autoCountRoll == 0) {
                descCount = false;
                countCurrent = 1;
            } else {
                descCount = true;
                countCurrent = countMax;
            }
            if(debugMode) Log.i("checkForAutoCount()", "Auto Count Mode: " + autoCountRoll);
        }
        if (preCount) {
            if (descCount) {
                mainDisplay = countValue.toString();
            } else {
                mainDisplay = "1";
            }
        } else {
            if (descCount) {
                mainDisplay = "-";
            } else {
                mainDisplay = "0";
            }
        }
    }

    /**
     * Moves an ascending count one step, or ends the round once the count has reached countMax.
     * With countMax 10 and preCount off, the display goes 0, 1 … 9 and the step after 9 ends the
     * round. With preCount on it goes 1, 2 … 10 and the step after 10 ends the round. The spoken
     * number matches the one just shown.
     */
    private void advanceCounter() {
        if(debugMode) Log.d("i=", countCurrent.toString());
        // Both sides are boxed Integers. < unboxes them, and the branch below uses equals()
        // because == would compare references outside the small cached range.
        if (countCurrent < countMax) {

            // INCREMENT...
            if (preCount) {
                countCurrent++;
                mainDisplay = countCurrent.toString();
            } else {
                mainDisplay = (countCurrent++).toString();
            }

            // Play how many we're to...
            if (soundStatus == 1) {
                if (preCount) {
                    soundHelper.speak(countCurrent.toString());
                } else {
                    soundHelper.speak(Integer.toString(countCurrent - 1));
                }
            }
        } else if (countCurrent.equals(countMax)) {
            // start next round
            countCurrent = 1;
            // currentRound now includes this finished round, so the next label is currentRound +
            // 1.
            currentRound = currentRound + 1;

            // A rest length of 0 skips the rest phase and starts the next round on this same step.
            if (restTime != 0) {
                if (soundStatus == 1) {
                    soundHelper.playRestBeep();
                }
                
                if (vibrateStatus == 1) {
                	soundHelper.vibrate(1L);
                }

                if (vibrateOnEvents) {
                	sendWearMessage("vibrate_on_rest");
                }

                inRest = true;

                // handleRestCountdown() counts this down one tick at a time and starts the next
                // round when it reaches 0.
                restCountdown = restTime;
                mainDisplay = formatShortTime(restCountdown);
                displayState = "rest";
                roundName = restText;
            } else {
                mainDisplay = "?";

                // checkForAutoCount() overwrites mainDisplay. With autoCount it also picks a new
                // direction and starting count for the next round.
                checkForAutoCount();

                if (soundStatus == 1) {
                	soundHelper.playWorkBeep();
                }
                
                if (vibrateStatus == 1) {
                	soundHelper.vibrate(1L);
                }

                if (vibrateOnEvents) {
                	sendWearMessage("vibrate_on_work");
                }

                displayState = "play";

                roundNo = (currentRound + 1) + "/" + noOfRounds;
            }
        }
    }

    /**
     * Mirror of advanceCounter() for a descending count. It steps down while countCurrent is above
     * 1 and ends the round on the step where it is 1. With countMax 10 and preCount on, the
     * display goes 10, 9 … 1 and the step after 1 ends the round. With preCount off it shows -,
     * then 10 … 2.
     */
    private void decrementCounter() {
        // The branch below compares countCurrent with the int literal 1, so the compiler unboxes
        // it and compares values.
        if (countCurrent <= countMax && countCurrent > 1) {

            if (preCount) {
                countCurrent--;
                mainDisplay = countCurrent.toString();
            } else {
                mainDisplay = (countCurrent--).toString();
            }
            if (soundStatus == 1) {
                if (preCount) {
                    soundHelper.speak(countCurrent.toString());
                } else {
                    soundHelper.speak(Integer.toString(countCurrent + 1));
                }
            }

        } else if (countCurrent == 1) {
            // start next round
            countCurrent = countMax;
            currentRound = currentRound + 1;
            if (restTime != 0) {
                if (soundStatus == 1) {
                	soundHelper.playRestBeep();
                }
                
                if (vibrateStatus == 1) {
                	soundHelper.vibrate(1L);
                }

                if (vibrateOnEvents) {
                	sendWearMessage("vibrate_on_rest");
                }

                inRest = true;

                restCountdown = restTime;
                mainDisplay = formatShortTime(restCountdown);
                displayState = "rest";
                roundName = restText;
            } else {
                mainDisplay = "?";
                // checkForAutoCount() replaces the ? placeholder and may flip the direction. If it
                // picks ascending, doWork() sends the next round's steps to advanceCounter().
                checkForAutoCount();

                if (soundStatus == 1) {
                	soundHelper.playWorkBeep();
                }
                
                if (vibrateStatus == 1) {
                	soundHelper.vibrate(1L);
                }

                if (vibrateOnEvents) {
                	sendWearMessage("vibrate_on_work");
                }

                displayState = "play";

                roundNo = (currentRound + 1) + "/" + noOfRounds;
            }
    
        }
    
    }

    /**
     * Creates a new builder for the running workout. Tapping the notification opens MainActivity,
     * and two action buttons broadcast the end and toggle actions. The pause button text and icon
     * follow paused, so togglePause() calls this again after flipping the flag. The caller still
     * has to post the result through updateNotification().
     */
    private void buildNotification() {
        Intent main = new Intent(this, MainActivity.class); 
        main.setAction(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_IMMUTABLE);

        // Actions
        // END button
        Intent endIntent = new Intent();
        endIntent.setAction(endAction);
        endIntent.setPackage(getPackageName());
        // Both broadcasts use request code 12345. They stay separate PendingIntents because their
        // actions differ, and FLAG_UPDATE_CURRENT refreshes one that already exists.
        PendingIntent endPending = PendingIntent.getBroadcast(this, 12345, endIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // PAUSE button 
        Intent toggleIntent = new Intent();
        toggleIntent.setAction(toggleAction);
        toggleIntent.setPackage(getPackageName());
        PendingIntent togglePending = PendingIntent.getBroadcast(this, 12345, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //Pause/Stop button
        int pauseStopIcon = 2131230889;
        String pauseStopButtonText = pauseStopText;

        if (paused == true) {
            pauseStopButtonText = pauseStartText;
            pauseStopIcon = 2131230890;
        }

        // From Android O a notification needs a channel. Creating a channel with an existing id
        // does not add a second one, so rebuilding here on every toggle keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan = new NotificationChannel("my_service", "My Background Service", NotificationManager.IMPORTANCE_LOW);
            chan.setDescription("Channel for bacground timer notification");
            notificationManager.createNotificationChannel(chan);

            this.mBuilder = new Notification.Builder(this, "my_service");
        } else {
            this.mBuilder = new Notification.Builder(this);
        }

        mBuilder
            .setSmallIcon(2131230897)
            .setContentTitle("My notification")
            .setContentText("Service is running")
            .setContentIntent(resultPendingIntent)
            .addAction(2131230888, endButtonText, endPending)
            .addAction(pauseStopIcon, pauseStopButtonText, togglePending);
    }

    /**
     * Ends the workout early. fromMyServiceNotification is true for the notification End button
     * and false for an end message from the watch. workoutEnded is set first so the status reports
     * it, and the foreground notification and wake lock are dropped before the service stops.
     */
    private void endWorkout(boolean fromMyServiceNotification) {
        workoutEnded = true;

        stopInForeground();

        // Release wake lock
    	releaseWakeLock();
        
        // When the end comes from the notification and Android Wear is on and connected, stopping is left to
        // sendWearMessage(), whose background task calls stopWorkoutService() after issuing
        // "service_ended_complete". Otherwise the service stops here and the stop broadcast is
        // sent.
        if (this.wearApiClient.isConnected() && wearEnabled && fromMyServiceNotification) {
            Log.d(TAG, "End from service notification clicked and mWearGoogleApiClient is connected");

            // The service is stopped once the message has been sent to the wearable
            Log.d(TAG, "Sending END message to Android Wear and then stopping self..");
            sendWearMessage("service_ended_complete");
        } else {
            Log.d(TAG, "Stop service called from Android Wear");
            this.stopWorkoutService("end from watch");

            Log.d(TAG, "Sending service ended broadcast..");

            // Tells listeners inside the app that the service has stopped. Only this branch sends
            // it; the notification path through the watch does not.
            Intent msgIntent = new Intent();
            msgIntent.setAction("com.solbezo.android.SERVICE_STOPPED_ACTION");
            LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);
        }
    }

    /**
     * Sets the service up before any start command: text to speech, the receivers for notification
     * buttons and app pause/resume, the notification manager, the Wear API client and analytics.
     * The Wear client connects asynchronously, so setConfig() and onConnected() each handle the
     * case where the other ran first. super.onCreate() runs last, after these fields exist.
     */
    @Override
    public void onCreate() {
        if (debugMode) Log.i(TAG, "onCreate()");
        
        this.serviceContext = this;

        // To play text to speech
        this.tts = new TextToSpeech(this, this);

        // Register for the notification button actions
        IntentFilter bFilter = new IntentFilter();
        bFilter.addAction(endAction);
        bFilter.addAction(toggleAction);
        // Notification buttons arrive as broadcasts through PendingIntents, so they need a
        // context-registered receiver. The app's pause and resume events go through
        // LocalBroadcastManager instead. The same actionReceiver serves both, and onDestroy()
        // unregisters it from both.
        registerReceiver(actionReceiver, bFilter);

        // Listen for the main app being paused or resumed
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.solbezo.android.onPause");
        iFilter.addAction("com.solbezo.android.onResume");
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, iFilter);

        notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Connect to Google Api Client in order to send messages to Android Wear from the service that's running on the phone..
        this.wearApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // The connection can finish before or after setConfig().
                        // "service_started" is only sent from here when the config has already
                        // arrived and setConfig() did not send it itself.
                        Log.d(TAG, "mWearGoogleApiClient --> onConnected: Now you can use the Data Layer API");
                        
                        // Once the config has been received, send the service started msg to the wearable.
                        if (configReceived && !startMessageSent) {
                             
                            if (debugMode) Log.e(TAG, "Sending MSG_SERVICE_STARTED...");
                             
                            sendWearMessage("service_started");
                        }
                          
                        // The listener is added only after a successful connection, so no watch
                        // messages are received before that.
                        Wearable.MessageApi.addListener(wearApiClient, ( MessageApi.MessageListener ) serviceContext );
                         
                     }
                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.d(TAG, "onConnectionSuspended: " + cause);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.e(TAG, "Failed to connect to Google Api Client with error code " + result.getErrorCode());
                    }
                })
                .build();

        // connect() returns at once. The result arrives later in onConnected() or
        // onConnectionFailed().
        if(!this.wearApiClient.isConnected()) this.wearApiClient.connect();


        // Analytics
        final SharedPreferences sharedPref = this.getSharedPreferences("solbezo", Context.MODE_PRIVATE);
        // The flag is stored as a string. A missing value defaults to enabled, and any text other
        // than true (ignoring case) disables analytics.
        boolean enableGA = Boolean.parseBoolean(sharedPref.getString("enableGA", "true"));

        if (debugMode) Log.d(TAG, "Getting the GA instance..");
        analytics = GoogleAnalytics.getInstance(this);

        // Use a different tracking id for the AppGratis build
        if (AppState.isAppGratis()) {
            if(debugMode) Log.i(TAG, "Using GOOGLE_ANALYTICS_ID_APPGRATIS");
            trackingId = "UA-XXXXXXXX-6";
        }

        if (analytics != null) {
            // The tracker takes the static trackingId at this point, so the id must already hold
            // its final value.
            this.tracker = analytics.newTracker(trackingId);
            this.tracker.enableExceptionReporting(true);
            
            this.tracker.setAppName("solbeZo");
            this.tracker.setAppVersion("7.1.0");
            this.tracker.setAppId("com.solbezo.android");

            if (enableGA) {
                if(debugMode) Log.d(TAG, "GA is enabled!");
                this.analytics.setAppOptOut(false);
            } else {
                if(debugMode) Log.d(TAG, "GA is disabled!\nSetting AppOptOut to true");
                this.analytics.setAppOptOut(true);
            }
        }

        super.onCreate();
    }

    /**
     * Releases speech, media and audio focus, unregisters both receivers and winds down the Wear
     * link. If the workout was still in warmup or running, the watch is told service_ended first.
     */
    @Override
    public void onDestroy() {
        if (debugMode) Log.i(TAG, "onDestroy()");
        
        // Close the Text to Speech Library
        if(tts != null) {
            tts.stop();
            tts.shutdown();
        }

        if (mediaPlayer != null) {
            if (debugMode) Log.i(TAG, "onDestroy() - mMediaPlayer is not null..calling mMediaPlayer.release() and makine it null");
            mediaPlayer.release();
            mediaPlayer = null;
        }
        
        soundHelper.releaseAudioFocus();

        // Stop listening for button actions
        unregisterReceiver(actionReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);

        // Only end if the workout is not done
        if (this.warmupOn || this.workoutStarted) {
            sendWearMessage("service_ended");
        }
        // sendWearMessage() disconnects the watch client itself after "service_ended" or
        // "vibrate_on_done" while Android Wear is on; in every other case it is done here.
        if (!wearEnabled || !(this.warmupOn || this.workoutStarted || vibrateOnEvents)) {
            Wearable.MessageApi.removeListener(wearApiClient, (MessageApi.MessageListener) serviceContext);
            wearApiClient.disconnect();
        }
        
        super.onDestroy();
    }

    /**
     * Only logs whether the speech engine started.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS){
            // The TTS engine has been successfully initialized.
            if (debugMode) Log.i("TTSCheck", "TTS Success...");
        } else {
           // Initialization failed.
           Log.e("TTSCheck", "Could not initialize TextToSpeech.");
        }
    }

    /**
     * Handles commands from the watch, keyed by the message path. start_timer and stop_timer both
     * flip the pause state, so the result depends on the state when the message arrives. Both end
     * messages end the workout through the non-notification path of endWorkout().
     */
    @Override
    public void onMessageReceived( MessageEvent messageEvent ) {
        String msg = messageEvent.getPath();
        if (debugMode) Log.d(TAG, "onMessageReceived: " + msg );

        switch (msg) {
            case "start_timer": // START workout
                togglePause();
                break;
            case "stop_timer": // STOP workout
                togglePause();
                break;
            case "service_ended":
            case "service_ended_complete":
                if(debugMode) Log.d(TAG, "Ending solbeZo...");
                this.endWorkout(false);
                break;
            case "send_me_updates":
                // Turning updates back on also sends the current state at once, so the watch does
                // not wait for the next tick.
                sendUpdatesToWear = true;
            	Log.d(TAG, "mSendUpdateToWear = true...Sending data update to wear..");
                sendWearUpdate(roundName, roundNo, mainDisplay, ""+totalTime, ""+elapsedTime, displayState, paused);
                break;
            case "dont_send_updates":
            	Log.d(TAG, "mSendUpdateToWear = false");
                sendUpdatesToWear = false;
                break;
            default:
                break;
        }
    }

    /**
     * Starts a workout only when the intent carries msg_start_preset with that same value, plus a
     * workout_details JSON string. The preset is parsed, merged with stored preferences by
     * getConfigFromStorage() and applied by setConfig(); only then is the tick timer started with
     * 1000. A start broadcast follows, and the notification is shown only when the app is not in
     * front. A parse failure is printed and the service stays idle. START_NOT_STICKY keeps the
     * system from recreating the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (debugMode) {
            Log.d(TAG, "onStartCommand(..)");
            Toast.makeText(this, "onStartCommand", Toast.LENGTH_SHORT).show();
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Task: Get presetdetails, setConfig(..) and start dowork(..)
            String msgStartPreset = intent.getExtras().getString("msg_start_preset");
            if (msgStartPreset != null && msgStartPreset.equals("msg_start_preset")) {
                Log.i(TAG, "Task: Get presetdetails, setConfig(..) and start dowork(..)");

                String presetDetails = intent.getExtras().getString("workout_details");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(presetDetails);
                    Log.e(TAG, presetDetails);

                    PresetDetails workoutConfig = new PresetDetails(jsonObject);

                    JSONObject config = getConfigFromStorage(workoutConfig);

                    // setConfig() must run before the timer starts so the first doWork() tick
                    // sees the loaded config.
                    this.setConfig(config);

                    // Start dowork(..) on timer
                    if (debugMode) Log.d(TAG, "Starting the timer task..");

                    try {
                        this.timer.start(1000); 
                        
                        Log.d(TAG, "Sending service started broadcast..");

                        Intent msgIntent = new Intent();
                        msgIntent.setAction("com.solbezo.android.SERVICE_STARTED_ACTION");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);

                        if (AppState.isApplicationInForeground()) {
                            Log.d(TAG, "isApplicationInForeground() = true...Do not show notification");
                        } else {
                            Log.d(TAG, "isApplicationInForeground() = false...SHOW notification i.e start service in foreground");
                            
                            // Put service in forefront mode....
                            startInForeground();
                        }
                    } catch (RemoteException e) {
                    	Log.d(TAG, "enableTimer failed", e);
    					e.printStackTrace();
    				}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * No extra config is supplied to the base class.
     */
    @Override
    protected JSONObject getExtraConfig() {
        return null;
    }

    /**
     * -1 in timer workouts, which is what getConfigFromStorage() writes for the unused counter
     * round count.
     */
    public Integer getCounterRounds() {
        return noOfRounds;
    }

    /**
     * -1 before setConfig() runs and in counter workouts.
     */
    public Integer getTimerRounds() {
        return noOfRoundsTimer;
    }

    public Boolean getPreCount() {
        return preCount;
    }

    public TextToSpeech getTextToSpeech() {
        return tts;
    }

    /**
     * Lets the CPU sleep again once the base timer stops.
     */
    @Override
    protected void onTimerDisabled() {
        if (debugMode) Log.d("MyService", "onTimerDisabled()");
        
        releaseWakeLock();
    }

    /**
     * Keeps the CPU awake while the tick timer runs, so ticks keep arriving with the screen off.
     * The lock is created once and acquired again when the timer is re-enabled after a release.
     */
    @Override
    protected void onTimerEnabled() {
        if (debugMode) Log.d("MyService", "onTimerEnabled()");
        
        if (this.wakeLock == null) {
            if(debugMode) Log.e("WakeLock", "Creating and acquiring wake lock...");
            // get Power Manager and create lock
            PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:mywakelocktag");

            // Because the lock is not reference counted, a single release() frees it however many
            // times it was acquired.
            wakeLock.setReferenceCounted(false);
            if(!wakeLock.isHeld())
            {
                wakeLock.acquire();
                Log.e("WakeLock","Acquired wake lock!");
            }
        } 
        else if (!this.wakeLock.isHeld()) {
            if(debugMode) Log.e("WakeLock", "Wake lock not held...Acquiring wake lock...");
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
    	// Release Wake lock here
        if(wakeLock != null) {
        	
            if(debugMode) Log.i("WakeLock", "wl is not null"); 
            // Called from the timer being disabled, from endWorkout() and from onWorkoutDone().
            // The isHeld() check lets it run more than once.
            if(wakeLock.isHeld()) {
            	
            	if(debugMode) Log.i("WakeLock", "We have a wake lock....Releasing wake lock...");
            	
                wakeLock.release();
            }
        }
    }

    /**
     * Applies a config in one of two ways, decided by countCurrent. Before the first tick it loads
     * every workout setting. After that it takes only the sound, vibration, volume and pause
     * settings, so a running workout keeps its shape. Values are read with getString() and parsed,
     * which works both for strings kept in preferences and for the numbers and booleans put by
     * getConfigFromStorage(). A missing key throws JSONException, which stops loading at that key
     * and is only printed.
     */
    @Override
    protected void setConfig(JSONObject config) {
        try {
            // If workout has not started, then populate all these details into config
            // Workout has started if countCurrent != 0
            boolean alreadyStarted = false;
            if (countCurrent != 0) {
                alreadyStarted = true;
            }

            if (debugMode) Log.e("setConfig()", "Workout already started: " + alreadyStarted);

            if (!alreadyStarted) {
                this.config = config;

                this.startDelay = Integer.parseInt(config.getString("startDelay"));
                // Assigns warmupOn and tests the new value in one step. getConfigFromStorage()
                // always puts true here, so the display starts in warmup.
                if (this.warmupOn = Boolean.parseBoolean(config.getString("warmupON"))) {
                    displayState = "warmup";
                }

                soundStatus = Integer.parseInt(config.getString("soundStatus"));
                workTime = Integer.parseInt(config.getString("workTime"));
                noOfRoundsTimer = Integer.parseInt(config.getString("noOfRoundsTimer"));
                noOfRounds = Integer.parseInt(config.getString("noOfRounds"));

                vibrateStatus = Integer.parseInt(config.getString("vibrateStatus"));
                nextRoundAlert = Integer.parseInt(config.getString("nextRoundAlert"));
                beep321Status = Integer.parseInt(config.getString("beep321Status"));
                mediaVolume = Double.parseDouble(config.getString("mediaVolume"));
                counterMode = Integer.parseInt(config.getString("counterMode"));
                autoCount = Boolean.parseBoolean(config.getString("autoCount"));
                descCount = Boolean.parseBoolean(config.getString("descCount"));
                preCount = Boolean.parseBoolean(config.getString("preCount"));
                countValue = Integer.parseInt(config.getString("countValue"));

                enableAf = Boolean.parseBoolean(config.getString("enableAF"));
                totalTime = Integer.parseInt(config.getString("totalTime"));
                intervalTime = Integer.parseInt(config.getString("intervalTime"));
                halfwayAlert = Integer.parseInt(config.getString("halfwayTimerAlert"));
                restTime = Integer.parseInt(config.getString("restTime"));
                restTimeTimer = Integer.parseInt(config.getString("restTimeTimer"));
                workoutsDone = Integer.parseInt(config.getString("noOfWorkOutsDone"));

                // The first work countdown starts from the full work time, and elapsedTime starts
                // from 0 before the first tick.
                intervalCountdown = workTime;
                elapsedTime = 0;

                if (counterMode/*'counter'*/ == 1) {
                    // intervalTime 2 and countValue 10 give a playTimeForCircle of 20.
                    playTimeForCircle = intervalTime * countValue;
                    restTimeForCircle = restTime;
                } else /*'timer'*/ {
                    playTimeForCircle = workTime;
                    restTimeForCircle = restTimeTimer;
                }

                pauseStartText = config.getString("pauseButtonTextStart");
                pauseStopText = config.getString("pauseButtonTextStop");
                endButtonText = config.getString("endButtonText");
                activityType = config.getString("gFit_idOfActivity");
                includeRest = config.getInt("includeRest");
                intensity = config.getString("intensity");

                // High and low intensity labels replace the round and rest labels only for timed
                // workouts with includeRest 1. highLowWorkout reports that choice in the status.
                if (includeRest == 1 && counterMode/*timer*/!=1) {
                    roundText = config.getString("highIntensityText");
                    restText = config.getString("lowIntensityText");
                    highLowWorkout = 1;
                } else {
                    roundText = config.getString("roundText");
                    restText = config.getString("restText");
                    highLowWorkout = 0;
                }

                doneText = config.getString("doneText");
                getReadyText = config.getString("getReadyText");
                String warmupText = config.getString("warmupText"); 

                // Compared before the delay is raised below, so a configured 30 already shows the
                // warmup label.
                if (startDelay >= 30) {
                    roundName = warmupText;
                } else {
                    roundName = getReadyText;
                }

                wearEnabled = Boolean.parseBoolean(config.getString("enableAndroidWear"));
                vibrateOnEvents = Boolean.parseBoolean(config.getString("vibrateAndroidWear"));

                // If there is a connection to wearable then send "service_started"
                if (this.wearApiClient.isConnected()) {
                     
                    if(debugMode) {
                        Log.d(TAG, "setConfig done and mWearGoogleApiClient is connected");
                        Log.d(TAG, "Sending MSG_SERVICE_STARTED..");
                    }
                     
                    sendWearMessage("service_started");
                    this.startMessageSent = true;
                     
                    this.configReceived = true;
                } else {
                    // configReceived is set on both branches, so a later onConnected() knows it
                    // may send service_started when this call did not.
                    this.startMessageSent = false;
                    this.configReceived = true;
                }

                // Raised by one because doWork() decrements before it displays. A configured 10
                // becomes 11: the first tick shows 0:10 and the eleventh reaches 0 and starts the
                // workout. A delay of 0 is left alone and ends on the first tick at -1.
                if (startDelay != 0) {
                    startDelay++;
                }

            } else if (alreadyStarted) {

                soundStatus = Integer.parseInt(config.getString("soundStatus"));
                vibrateStatus = Integer.parseInt(config.getString("vibrateStatus"));
                nextRoundAlert = Integer.parseInt(config.getString("nextRoundAlert"));
                beep321Status = Integer.parseInt(config.getString("beep321Status"));
                enableAf = Boolean.parseBoolean(config.getString("enableAF"));
                mediaVolume = Double.parseDouble(config.getString("mediaVolume"));

                // The pause is toggled only on a real change, so receiving the same state twice
                // leaves it as it is.
                boolean pauseStateLocal = Boolean.parseBoolean(config.getString("pauseState"));

                //Toggle the pause state iff the newly received state is different from the existing state
                if (paused != pauseStateLocal) {
                    togglePause();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the full config for setConfig(). Every stored preference is copied first, then the
     * preset and fixed values overwrite their keys. Fields that do not apply to the preset's mode
     * are set to -1, localized labels come from the strings file for the device language, and the
     * chosen beep ids become sound file paths. JSON errors are printed, and the partly built
     * config is still returned.
     */
    private JSONObject getConfigFromStorage(PresetDetails workoutConfig) {
         
        Log.d(TAG, "In getConfigFromStorage()");
         
        final SharedPreferences sharedPref = getSharedPreferences("solbezo", Context.MODE_PRIVATE);
         
        //Retrieve all values from shared preferences
        Map<String,?> keys = sharedPref.getAll();
        JSONObject config = new JSONObject();

        // Values keep their stored types, so numbers and booleans saved as strings stay strings.
        // setConfig() parses them either way.
        for (Map.Entry<String,?> entry : keys.entrySet()) {
            try {
                config.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            
            //Overwrite certain configuration

            //Always start in warmup mode
            config.put("warmupON", true);

            //Un-pause the timer
            config.put("pauseState", false);

            // Only a type of counter selects counter mode; any other type is treated as a timer.
            if (workoutConfig.getmType().equals("counter")) {
                config.put("workTime", -1);
                config.put("noOfRoundsTimer", -1);

                config.put("noOfRounds", workoutConfig.getmRounds());
                config.put("counterMode", 1);
                config.put("countValue", workoutConfig.getmCounts());
                config.put("totalTime", workoutConfig.getTotalTime());
                config.put("intervalTime", workoutConfig.getmInterval());
                config.put("restTime", workoutConfig.getmRest());
                config.put("restTimeTimer", -1);
            } else {
                config.put("workTime", workoutConfig.getmWork());
                config.put("noOfRoundsTimer", workoutConfig.getmRounds());

                config.put("noOfRounds", -1);
                config.put("counterMode", 0);
                config.put("countValue", -1);
                config.put("totalTime", workoutConfig.getTotalTime());
                config.put("intervalTime", -1);
                config.put("restTime",-1);
                config.put("restTimeTimer", workoutConfig.getmRest());
            }

            config.put("includeRest", workoutConfig.getmIncludeRest());
            config.put("intensity", workoutConfig.getmIntensity());
            config.put("gFit_idOfActivity", workoutConfig.getmActivityType());

            // Add properties from strings.properties
            PropertiesLoader loader = new PropertiesLoader(this);
            String lang = Locale.getDefault().getLanguage().toLowerCase();
            Log.e(TAG, "Language = " + lang); 
            // Loads the strings file for the device language, e.g. "en" loads
            // www/strings/strings_en.properties. A key missing from the file gives null, and
            // putting null drops that key from config, so setConfig() later stops at that key
            // with a JSONException.
            Properties appProperties = loader.load("www/strings/strings_"+ lang +".properties");

            config.put("pauseButtonTextStart", appProperties.getProperty("pauseButtonTextStart"));
            config.put("pauseButtonTextStop", appProperties.getProperty("pauseButtonTextStop"));
            
            config.put("endButtonText", appProperties.getProperty("endButtonSpan"));
            config.put("highIntensityText", appProperties.getProperty("highIntensityText"));
            config.put("lowIntensityText", appProperties.getProperty("lowIntensityText"));

            config.put("roundText", appProperties.getProperty("roundText"));
            config.put("restText", appProperties.getProperty("restText"));
            config.put("doneText", appProperties.getProperty("doneText"));
            config.put("getReadyText", appProperties.getProperty("getReadyText"));
            config.put("warmupText", appProperties.getProperty("warmupText"));

            // Each beep id preference holds a string index into its array, and 0 is the default.
            // startBeepId 3, for example, picks whistle1x and gives sounds/start/whistle1x.ogg.
            final String[] startSounds = { "\" Start \"","\" Go \"","iphone","whistle1x","whistle3x","rest","buzz","Bell2_1x","Bell2_3x","wood1x","wood3x","woodTwo3x","bell1x","bell3x"};
            final String[] restSounds = { "\" Rest \"","\" Relax \"","iphone", "whistle1x","whistle3x","rest","buzz","Bell2_1x","Bell2_3x","wood1x","wood3x","woodTwo3x","bell1x","bell3x"};
            final String[] a321Sounds = { "\" 3 2 1 \"", "Notify", "Hipitch", "tick1","tick2", "Pong", "Cattlebell" };
            final String[] endSounds = { "cutebeep","CyanMessage","Galaxy","bell3x"};
            final String[] halfwaySounds = { "\" Halfway \"","\" Continue \"","iphone", "whistle1x","whistle3x","rest","buzz","Bell2_1x","Bell2_3x","wood1x","wood3x","woodTwo3x","bell1x","bell3x"};

            // Sound file paths for the selected beeps
            String notifySound;
            String restStartSound;
            String toStartSound;
            String halfwaySound;
            // Counter and timer workouts keep separate beep choices under different preference
            // keys, except the halfway beep.
            if (workoutConfig.getmType().equals("counter")) {
                notifySound = "sounds/a321/" + a321Sounds[Integer.parseInt(sharedPref.getString("a321BeepId", "0"))] + ".ogg";
                restStartSound = "sounds/start/" + restSounds[Integer.parseInt(sharedPref.getString("restBeepId", "0"))] + ".ogg";
                toStartSound = "sounds/start/" + startSounds[Integer.parseInt(sharedPref.getString("startBeepId", "0"))] + ".ogg";	
                halfwaySound = "sounds/start/" + halfwaySounds[Integer.parseInt(sharedPref.getString("halfwayTimerBeepId", "0"))] + ".ogg";
            } else {
                notifySound = "sounds/a321/" + a321Sounds[Integer.parseInt(sharedPref.getString("a321TimerBeepId", "0"))] + ".ogg";
                restStartSound = "sounds/start/" + restSounds[Integer.parseInt(sharedPref.getString("restTimerBeepId", "0"))] + ".ogg";
                toStartSound = "sounds/start/" + startSounds[Integer.parseInt(sharedPref.getString("startTimerBeepId", "0"))] + ".ogg";
                halfwaySound = "sounds/start/" + halfwaySounds[Integer.parseInt(sharedPref.getString("halfwayTimerBeepId", "0"))] + ".ogg";
            }
            String endOfWorkoutSound = "sounds/end/" + endSounds[Integer.parseInt(sharedPref.getString("endBeepId", "0"))]  + ".ogg";
            
            config.put("beepNotifyS", notifySound);
            config.put("beepRestStartS", restStartSound);
            config.put("beepRoundStartS", toStartSound);
            config.put("beepHalfwayS",halfwaySound);
            config.put("beepEndOfWorkoutS", endOfWorkoutSound);

            config.put("getMessageGetReadyWarmup1", appProperties.getProperty("getMessageGetReadyWarmup1"));
            config.put("getMessageGetReadyWarmup2", appProperties.getProperty("getMessageGetReadyWarmup2"));
            config.put("getMessageGetReadyWarmup3", appProperties.getProperty("getMessageGetReadyWarmup3"));
            config.put("s0_1", appProperties.getProperty("s0_1"));
            config.put("s0_2", appProperties.getProperty("s0_2"));
            config.put("s1_1", appProperties.getProperty("s1_1"));
            config.put("s1_2", appProperties.getProperty("s1_2"));
            config.put("s2_1", appProperties.getProperty("s2_1"));
            config.put("s2_2", appProperties.getProperty("s2_2"));
            config.put("s3_1", appProperties.getProperty("s3_1"));
            config.put("s3_2", appProperties.getProperty("s3_2"));
            config.put("s4_1", appProperties.getProperty("s4_1"));
            config.put("s4_2", appProperties.getProperty("s4_2"));
            config.put("s5_1", appProperties.getProperty("s5_1"));
            config.put("s5_2", appProperties.getProperty("s5_2"));
            config.put("s6_1", appProperties.getProperty("s6_1"));
            config.put("s6_2", appProperties.getProperty("s6_2"));

            config.put("voiceStart", appProperties.getProperty("voiceStart"));
            config.put("voiceGo", appProperties.getProperty("voiceGo"));
            config.put("voiceRest", appProperties.getProperty("voiceRest"));
            config.put("voiceRelax", appProperties.getProperty("voiceRelax"));
            config.put("voiceHalfway", appProperties.getProperty("voiceHalfway"));

            // beepAppVolume is stored as a string on a scale ten times larger, so a stored 8 gives
            // 0.8.
            config.put("mediaVolume", Float.parseFloat(sharedPref.getString("beepAppVolume","0.8")) / 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Returning config from storage");
        return config;
    }
    
    
    /**
     * Serves both the notification buttons and the app's pause and resume broadcasts. The two if
     * chains are independent, since an action matches at most one of the four names.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	if(debugMode) Log.e("MyService - onReceive()", "Broadcast received");

        	String action = intent.getAction();
            if (action.equals(endAction)) {
            	if(debugMode) Log.d("onReceive()", "End!!!");
                endWorkout(true);
            } else if (action.equals(toggleAction)) {
            	if(debugMode) Log.d("onReceive()", "Toggle!!!");
                togglePause();
            }

            // When the app goes to the background, the service shows its notification and enters
            // the foreground. When the app returns, the notification is removed.
            if (action.equals("com.solbezo.android.onPause")) {
            	if(debugMode) Log.d("onRceive()", "BCast received: Main App Pause");
                startInForeground();
            } else if (action.equals("com.solbezo.android.onResume")) {
            	if(debugMode) Log.d("onReceive()", "BCast received: Main App Resume");
                stopInForeground();
            }
            
        }
    };

    /**
     * Picks the colour from the pause flag first and then from displayState. Warmup, done and any
     * other state share one colour resource.
     */
    private int getNotificationColor() {
        if (paused) {
            return this.getResources().getColor(2131099761);
        } else {
            if (displayState.equalsIgnoreCase("warmup")) {
                return this.getResources().getColor(2131099793);
            } else if (displayState.equalsIgnoreCase("play")) {
                return this.getResources().getColor(2131099762);
            } else if (displayState.equalsIgnoreCase("rest")) {
                return this.getResources().getColor(2131099775);
            } else if (displayState.equalsIgnoreCase("done")) {
                return this.getResources().getColor(2131099793);
            }
        }
        return this.getResources().getColor(2131099793); // Default colour
    }

    /**
     * Swaps in a plain builder for the finished workout. It has the same content intent and
     * channel id as buildNotification(), but no action buttons, and it auto-cancels when tapped.
     * It is not posted here: the next updateNotification() call shows it, which doWork() makes
     * while inForeground is true.
     */
    private void buildServiceNotification() {
        Intent main = new Intent(this, MainActivity.class);
        main.setAction(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.mBuilder = new Notification.Builder(this, "my_service");
        } else {
            this.mBuilder = new Notification.Builder(this);
        }

        mBuilder
                .setSmallIcon(2131230897)
                .setContentTitle(this.notificationTitle)
                .setContentText("Service is running")
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);
    }

    /**
     * Runs on the tick where elapsedTime reaches totalTime. It sets the final display, gives the
     * end cues, replaces the notification builder, releases the wake lock and hands the session to
     * Google Fit when enabled. Then it either only records the finished workout, when the count
     * timer screen is shown, or stops the service itself.
     */
    private void onWorkoutDone() {
        displayState = "done";
        roundName = doneText;
        
        if (counterMode/*"counter"*/ == 1) {
            try {
                // enableLastRest comes from the stored preferences copied into config. If the key
                // is missing, the JSONException is printed and the display keeps its last value.
                String enableLastRest = config.getString("enableLastRest");
                if(enableLastRest.equals("true")) {
                    mainDisplay = "0:00";
                }
                else {
                   // Shows 1 when counting down and countValue when counting up.
                   if(descCount) {
                        mainDisplay = "1";
                   }
                   else {
                       mainDisplay = countValue.toString();
                   }
                }
            }
            catch(JSONException e) {
                e.printStackTrace();
            }

        }
        else{
            mainDisplay = "0:00";
        }
        if (soundStatus == 1) {
            // The end sound plays 300 ms later on a one-shot java.util.Timer, which cancels itself
            // after running so its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(debugMode) Log.e("TimerTask", "helperFunctions.playEndAlert()");
                    try {
                    	soundHelper.playSound(config.getString("beepEndOfWorkoutS"));
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    timer.cancel();

                }
            }, 300L);
        }
        
        if (vibrateStatus == 1) {
        	soundHelper.vibrate(3L);
        }

        if (vibrateOnEvents) {
        	// With Android Wear on, sendWearMessage() also disconnects the watch client after this
        	// message.
        	sendWearMessage("vibrate_on_done");
        }    

        buildServiceNotification();

        releaseWakeLock();

        //Write details to Google Fit if enableGoogleFit=true and the current activity is known
        final SharedPreferences sharedPref = getSharedPreferences("solbezo", Context.MODE_PRIVATE);
        String enableGoogleFit = sharedPref.getString("enableGoogleFit", "false");

        // Google Fit gets the session only when it is enabled in preferences and the activity type
        // is known. The data goes to GoogleFitIntentService.enqueueInsert(), with -1 for fields
        // that do not apply to the mode.
        if (Boolean.parseBoolean(enableGoogleFit) && !activityType.equals("unknown")) {
            JSONObject GFDataObject = new JSONObject();

            if (counterMode/*counter*/ == 1) {
                try {
                    GFDataObject.put("name", "COUNTER");
                    GFDataObject.put("type", "counter");
                    GFDataObject.put("counts", countValue);
                    GFDataObject.put("interval", intervalTime);
                    GFDataObject.put("work", -1);
                    GFDataObject.put("rest", restTime);
                    GFDataObject.put("rounds", noOfRounds);
                    GFDataObject.put("activityType", this.activityType);
                    GFDataObject.put("startTime", startTime);
                    GFDataObject.put("endTime", endTime);
                    GFDataObject.put("currentRelativeIntesnity", intensity);
                    GFDataObject.put("includeRest", includeRest);
                    GFDataObject.put("intensity", config.getString("intensity"));
                    GFDataObject.put("enableLastRest", config.getString("enableLastRest"));
                } 
                catch(JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    GFDataObject.put("name", "TIMER");
                    GFDataObject.put("type", "timer");
                    GFDataObject.put("counts", -1);
                    GFDataObject.put("interval", -1);
                    GFDataObject.put("work", workTime);
                    GFDataObject.put("rest", restTimeTimer);
                    GFDataObject.put("rounds", noOfRoundsTimer);
                    GFDataObject.put("activityType", activityType);
                    GFDataObject.put("startTime", startTime);
                    GFDataObject.put("endTime", endTime);
                    GFDataObject.put("currentRelativeIntesnity", intensity);
                    GFDataObject.put("includeRest", includeRest);
                    GFDataObject.put("intensity", config.getString("intensity"));
                    GFDataObject.put("enableLastRest", config.getString("enableLastRest"));
                } 
                catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            if(debugMode) Log.i(TAG,"Starting Insert Google Fit Data intent service...");
            
            GoogleFitIntentService.enqueueInsert(this, GFDataObject);
        
        } else {
            if(debugMode) Log.d(TAG,"Not writing Google Fit data because...");
            if (Boolean.parseBoolean(enableGoogleFit)) {
                if(debugMode) Log.d(TAG,"..Google Fit is disabled");
            } else {
                if(debugMode) Log.d(TAG,"..currentActivity is \'unknown\'");
            }
        }

        Log.d(TAG, "onWorkoutDone()"); 

        // When the count timer screen is shown, only the done event is recorded here. Otherwise
        // stopWorkoutService() records it (elapsedTime equals totalTime) and stops the service.
        if (AppState.isCountTimerScreenShown()) {
            Log.d(TAG, "onWorkoutDone(): Application is in foreground..so stopService(..) gets called from JS");

            trackWorkoutDone(); // record that the workout really ended naturally

        } else {
            Log.d(TAG, "onWorkoutDone(): Application is in background..so stopping Service");
            this.stopWorkoutService("");
        }
    }

    /**
     * Flips the pause flag and mirrors it at once. While in the foreground, the notification is
     * rebuilt so its button shows the other label and icon. The watch gets a data update even when
     * sendUpdatesToWear is off.
     */
    private void togglePause() {
        paused = !paused;

        if (inForeground == true) {
            buildNotification();
            updateNotification(notificationTitle, mainDisplay, formatDuration(totalTime - elapsedTime));
        }

        sendWearUpdate(roundName, roundNo, mainDisplay, ""+totalTime, ""+elapsedTime, displayState, paused);
    }

    /**
     * Writes the display state for the watch as a data item at /ongoingnotification, with the
     * times as strings. The parameters shadow the fields, so each caller passes the values it
     * wants sent. Nothing is sent while the client is disconnected or Android Wear is off, and the
     * result callback ignores the outcome.
     */
    private void sendWearUpdate(final String roundName, final String roundNo, String mainDisplay, String totalTime, String elapsedTime, String displayState, boolean paused) {
        //Check whether google api is connected and if then open a channel
        if (this.wearApiClient.isConnected() && wearEnabled) {
            PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/ongoingnotification");

            putDataMapReq.getDataMap().putString("roundName", roundName);
            putDataMapReq.getDataMap().putString("roundNo", roundNo);
            putDataMapReq.getDataMap().putString("mainDisplay", mainDisplay);
            putDataMapReq.getDataMap().putString("totalTime", totalTime);
            putDataMapReq.getDataMap().putString("elapsedTime", elapsedTime);
            putDataMapReq.getDataMap().putString("displayState", displayState);
            putDataMapReq.getDataMap().putBoolean("pausedState", paused);
           
            PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();

            PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(this.wearApiClient, putDataReq);

            pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(DataApi.DataItemResult result) {
                }
            });
        }
    }

    /**
     * Sends a message path with no payload to every connected node. getConnectedNodes().await()
     * blocks, so the work runs in an AsyncTask off the main thread. Nothing happens while the
     * client is disconnected or Android Wear is off; in that case the stop that
     * service_ended_complete triggers is skipped as well.
     */
    private void sendWearMessage(final String message) {
    	if (debugMode) Log.d(TAG, "sendMessage (): " + message);
    	
    	if (wearApiClient.isConnected() && wearEnabled) {
            if(debugMode) Log.d(TAG, "sendMessage (): MwearGooogleApiClient is connected");
            
	        new AsyncTask<Void,Void,Void>(){
	
				@Override
		        protected Void doInBackground( Void...params ) {
		 
		        	NodeApi.GetConnectedNodesResult res = Wearable.NodeApi.getConnectedNodes(wearApiClient).await();
		            // An empty node list is only logged; the end handling below still runs.
		            if (res.getNodes().isEmpty()) {
		            	Log.i(TAG, "No connected nodes to send the message - " + message);
		            }
		            
		            for( Node node : res.getNodes() ) {
		                Log.i(TAG, "sendMessage(): " + message +" to node" + node.getDisplayName());
		                
		                Task<Integer> sendMessageTask = Wearable.getMessageClient(getApplicationContext()).sendMessage(node.getId(), message, null);
		                sendMessageTask.addOnCompleteListener(new OnCompleteListener<Integer>() {
						
		                	@Override
							public void onComplete(Task<Integer> task) {
	                            if (task.isSuccessful()) {
	                                Log.i(TAG, "sendMessage() success:" + message);
	                                
	                                // When per-tick updates are off, a successful message is
	                                // followed by a data update, so the watch still sees the
	                                // current state.
	                                if (!sendUpdatesToWear) {
	                                	sendWearUpdate(roundName, roundNo, mainDisplay, ""+totalTime, ""+elapsedTime, displayState, paused);
	                                }
	                            } else {
	                                Log.e(TAG, "ERROR: failed to send Message: " + task.getException());
	                            }
		                    }
		                });
		            }
		             
		            // Stop listening to the wearable once the service has ended or the workout is done
		            if (message.equals("service_ended") || message.equals("vibrate_on_done")) {
		                 
		            	if(wearApiClient != null && wearApiClient.isConnected()){
		                    if(debugMode) Log.d(TAG, "MSG_SERVICE_ENDED...Removing listener and disconnecting the Google Api client...");
		                     
		                    Wearable.MessageApi.removeListener(wearApiClient, (MessageApi.MessageListener ) serviceContext);
		                    wearApiClient.disconnect();
		                }    
		             
		            } else if (message.equals("service_ended_complete")) {
		                // Runs on the background thread right after the sends are issued, without
		                // waiting for their completion listeners.
		                stopWorkoutService("end from notification");
		            }
		            return null;
		        }
		    }.execute();
        } else {
        	if(debugMode) Log.d(TAG, "sendMessage (): MwearGooogleApiClient not connected");
        }
    }

    /**
     * Opens the first counted round. With autoCount the direction is drawn at random, as in
     * checkForAutoCount(). Without it, descCount from the config decides: the count starts at
     * countMax when counting down and at 1 when counting up. The display and start cues follow.
     * The vibrate call passes 2L here, while round changes inside the counters pass 1L.
     */
    private void startCountedWorkout() {
        roundNo = "1/" + noOfRounds;
        displayState = "play";
        autoCountRoll = (int) Math.floor(Math.random() * 2);
        if (autoCount) {
            if (autoCountRoll == 0) {
                descCount = false;
                countCurrent = 1;
            } else {
                descCount = true;
                countCurrent = countMax;
            }
            
        } else {
            if(descCount) {
                countCurrent = countMax;
            }
            else {
                countCurrent = 1;
            }
        }

        if (preCount) {
            if(descCount) {
                mainDisplay = countValue.toString(); 
            }
            else {
                mainDisplay = "1"; 
            }
            
        }
        else {
            if(descCount) {
                mainDisplay = "-";
            } 
            else {
                mainDisplay = "0";
            }  
        }

        if (soundStatus == 1) {
        	soundHelper.playWorkBeep();
        }
        
        if (vibrateStatus == 1) {
        	soundHelper.vibrate(2L);
        }

        if (vibrateOnEvents) {
        	sendWearMessage("vibrate_on_work");
        }
    }

    /**
     * Counts down one rest tick and starts the next round when the countdown reaches 0. With
     * restTime 10, ticks show 0:09 down to 0:01 and the tenth tick switches to play. A countdown
     * already at 0 does nothing, but callers enter rest only with a non-zero length.
     */
    private void handleRestCountdown() {
        if (restCountdown != 0) {
            restCountdown = restCountdown - 1;

            displayState = "rest";

            if (restCountdown == 0) {
                inRest = false;
                // In counter mode, checkForAutoCount() sets the display and direction for the new
                // round. In timer mode, the display shows the full work time, since
                // handlePlayTick() has already reset intervalCountdown.
                if (counterMode/*'counter'*/ == 1) {
                	displayState = "play";
            	
			        roundName = roundText;
			        roundNo = (currentRound+1) + "/" + noOfRounds;
			        
			        checkForAutoCount();
			        
			        restCountdown = restTime;
                } else {
                	displayState = "play";
            	
			        roundName = roundText;
                    roundNo = (currentRound + 1)  + "/" + noOfRoundsTimer;
				    mainDisplay = formatShortTime(workTime);
                    restCountdown = restTimeTimer;
                }

                if (soundStatus == 1) {
                	soundHelper.playWorkBeep();
                } 
                
                if (vibrateStatus == 1) {
                	soundHelper.vibrate(2L);
                }

                if (vibrateOnEvents) {
                	sendWearMessage("vibrate_on_work");
                }
            } else {
                mainDisplay = formatShortTime(restCountdown);
                
                if (counterMode/*'counter'*/ == 1) {
                	// intValue() is compared because both sides are boxed Integers and != would
                	// compare references. The countdown ticks and the almost-over alert are
                	// skipped during the rest that follows the last round.
                	if (currentRound.intValue() != noOfRounds.intValue()) {
                		if (beep321Status == 1 && soundStatus == 1) {
                            if (restCountdown <= 3) {
                                soundHelper.playCountdownTick(restCountdown);
                            }
                        }

                        if (this.restCountdown == 8 && soundStatus == 1 && nextRoundAlert == 1) {
                            soundHelper.playRestAlmostOver();
                        }
                    }
                } else {
                    if (currentRound.intValue() != noOfRoundsTimer.intValue()) {
                        if (beep321Status == 1 && soundStatus == 1) {
                            if (restCountdown <= 3) {
                            	soundHelper.playCountdownTick(restCountdown);
                            }
                        }

                        if (this.restCountdown == 8 && this.soundStatus == 1 && this.nextRoundAlert == 1) {
                            soundHelper.playRestAlmostOver();

                        }
                    }
                }
            }
        }
    }

    /**
     * Counts down one work tick of a timed round. With workTime 30 the display goes 0:29 down to
     * 0:01, and the thirtieth tick finishes the round: currentRound grows by one and a rest or the
     * next work phase begins. Once currentRound passes noOfRoundsTimer, a finished countdown only
     * resets itself; the workout's end comes from totalTime in doWork().
     */
    private void handlePlayTick() {
        intervalCountdown = intervalCountdown - 1;

        displayState = "play";

        if (intervalCountdown == 0) {
            intervalCountdown = workTime;
            currentRound = currentRound + 1;
            if(debugMode) Log.i("repeat",""+currentRound + " " + noOfRoundsTimer);
            // Make sure there are rounds still remaining...
            
            if (currentRound <= noOfRoundsTimer) {
                // Reached while currentRound <= noOfRoundsTimer, which lets the last round still
                // go into its rest. A rest length of 0 goes straight back to work.
                if (restTimeTimer != 0) {
                    if (soundStatus == 1) {
                    	soundHelper.playRestBeep();
                    }
                    
                    if (vibrateStatus == 1) {
                    	soundHelper.vibrate(1L);
                    }

                    if (vibrateOnEvents) {
                    	sendWearMessage("vibrate_on_rest");
                    }

                    inRest = true;

                    restCountdown = restTimeTimer;
                    mainDisplay = formatShortTime(restCountdown);
                    displayState = "rest";
                    roundName = restText;
                } else {
                    if (soundStatus == 1) {
                    	soundHelper.playWorkBeep();
                    }
                    
                    if (vibrateStatus == 1) {
                    	soundHelper.vibrate(1L);
                    }
                    
                    if (vibrateOnEvents) {
                    	sendWearMessage("vibrate_on_work");
                    }

                    mainDisplay = formatShortTime(workTime);

                    // The label shows the round about to start, one past the count of finished
                    // rounds.
                    roundNo = (currentRound + 1) + "/" + noOfRoundsTimer;
                }
            }
        } else {
            mainDisplay = formatShortTime(intervalCountdown);
            if (halfwayAlert == 1) {
                // workTime / 2 is integer division before Math.ceil, so workTime 45 gives 22 and
                // the halfway cue fires on the tick showing 0:22.
                int halfwayPoint = (int) Math.ceil(workTime / 2);
                if (intervalCountdown == halfwayPoint) {
                    if (soundStatus == 1) {
                    	soundHelper.playHalfway();
                    }
                    
                    if (vibrateStatus == 1) {
                    	soundHelper.vibrate(1L);
                    }
                    
                    if (vibrateOnEvents) {
                    	sendWearMessage("vibrate_on_halfway");
                    }
                }
            }
        }
    }

}
