package com.renvovia.plugins.nativeFunctionCall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.solbezo.android.MainActivity;
import com.solbezo.android.R;
import android.support.v4.content.LocalBroadcastManager;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.AndroidProcess;

import app.IconListAdapter;
import app.AppState;
import calories.CalorieCalculator;
import presets.PresetListLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that dispatches JavaScript actions by name. Most actions need MainActivity as the
 * host activity and reach it through cordova.getActivity().
 */
public class CustomNativeAccess extends CordovaPlugin {

    public static final String TAG = "CustomNativeAccess";
    private AudioManager am;
    /**
     * Set by registerBR for its receivers. It is separate from the callbackContext parameter that
     * execute hands to each action.
     */
    private CallbackContext callbackContext;
    private BroadcastReceiver mBroadCastReceiver;
    private BroadcastReceiver mLocalBroadCastReceiver;
    /**
     * Only logs focus changes; playback is not paused or resumed here. The same instance has to be
     * passed both when requesting and when abandoning focus.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Log.i("AudioPlayer", "AUDIOFOCUS_LOSS_TRANSIENT");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.i("AudioPlayer", "AUDIOFOCUS_GAIN");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.i("AudioPlayer", "AUDIOFOCUS_LOSS");
            }
        }
    };

    public CustomNativeAccess() {
    }

    /**
     * @param action          The action to execute.
     * @param args            JSONArray of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, false otherwise.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {

        // Arguments are read by position, and a missing or wrongly typed one throws JSONException
        // out of execute. Actions that ignore their message still read args.getString(0), so
        // JavaScript must pass one.
        if (action.equals("getAsyncCalledStatus")) {
            getAsyncCalledStatus((args.getString(0)), callbackContext);
            return true;
        } else if (action.equals("getCheckLicenseCalledStatus")) {
            getCheckLicenseCalledStatus((args.getString(0)), callbackContext);
            return true;
        } else if (action.equals("setMenuView")) {
            setMenuView((args.getString(0)), callbackContext);
            return true;
        } else if (action.equals("openTTS")) {
            openTTS((args.getString(0)), callbackContext);
            return true;
        } else if (action.equals("getAppNotLicensed")) {
            getAppNotLicensed((args.getString(0)), callbackContext);
            return true;
        } else if (action.equals("callNativeFunction")) {
            callNativeFunction((args.getString(0)), callbackContext);
            return true;
        } else if (action.equals("echo")) {
            // echo the message back to Javascript
            echo((args.getString(0)), callbackContext);
            return true;
        } else if (action.equals("getAudioFocus")) {
            getAudioFocus(callbackContext);
            return true;
        } else if (action.equals("releaseAudioFocus")) {
            releaseAudioFocus(callbackContext);
            return true;
        } else if (action.equals("registerBR")) {
            registerBR(callbackContext);
            return true;
        } else if (action.equals("unregisterBR")) {
            unregisterBR(callbackContext);
            return true;
        } else if (action.equals("showPreferredActivityList")) {
            showPreferredActivityList(args.getString(0), args.getString(1), args.getJSONArray(2),
                    args.getString(3), args.getString(4), callbackContext);
            return true;
        } else if (action.equals("showSavePresetDialog")) {
            showSavePresetDialog(args.getString(0), args.getString(1), args.getString(2),
                    args.getString(3), callbackContext);
            return true;
        } else if (action.equals("showConfirmDialog")) {
            showConfirmDialog(args.getString(0), args.getString(1),
                    args.getString(2), args.getString(3), callbackContext);
            return true;
        } else if (action.equals("showSetCurrentActivityTypeDialog")) {
            showSetCurrentActivityTypeDialog(args.getString(0), args.getString(1),
                    args.getJSONArray(2), callbackContext);
            return true;
        } else if (action.equals("connectToFitnessClient")) {
            // logDebug does nothing, so these messages never reach the log. Use Log for output
            // that has to be seen.
            logDebug("Call buildFitnessClient...");
            connectToFitnessClient(callbackContext);
            return true;
        } else if (action.equals("disableGoogleFit")) {
            logDebug("Call disableGoogleFit...");
            disableGoogleFit(callbackContext);
            return true;
        } else if (action.equals("getGoogleFitClientStatus")) {
            checkFitConnection(callbackContext);
            return true;
        } else if (action.equals("insertFitnessActivityData")) {
            insertFitnessActivityData(args.getJSONObject(0),
                    callbackContext);
            return true;
        } else if (action.equals("deleteAppFitnessActivityData")) {
            deleteAppFitnessActivityData(callbackContext);
            return true;
        } else if (action.equals("restoreProVersion")) {
            // Sends no result back. openTTS, callNativeFunction, releaseAudioFocus and
            // enableOrientationChange also leave their callback without one.
            restoreProVersion();
            return true;
        } else if (action.equals("getEstimatedCalories")) {
            getEstimatedCalories(args.getJSONObject(0),
                    args.getJSONObject(1), callbackContext);
            return true;
        } else if (action.equals("getBMR")) {
            getBMR(args.getJSONObject(0), callbackContext);
            return true;
        } else if (action.equals("writePersonalDetailsToGoogleFit")) {
            writePersonalDetailsToGoogleFit(args.getJSONObject(0),
                    callbackContext);
            return true;
        } else if (action.equals("sendAppInvite")) {
            sendAppInvite();
            callbackContext.success("App Invite Intent Success");
            return true;
        } else if (action.equals("updateNativeDB")) {
            updateNativeDB();
            callbackContext.success("updateNativeDB success");
            return true;
        } else if (action.equals("sendBugReport")) {
            sendBugReport();
            // Success is sent as soon as the chooser has been started, before the user sends
            // anything. The same holds for sendFeedback and sendAppInvite.
            callbackContext.success("Send Bug Report Success");
            return true;
        } else if (action.equals("sendFeedback")) {
            sendFeedback();
            callbackContext.success("Send Feedback Success");
            return true;
        } else if (action.equals("isCanvasDisabled")) {
            if (isCanvasDisabled()) {
                // The answer is the string "true" or "false", not a boolean.
                callbackContext.success("true");
            } else {
                callbackContext.success("false");
            }
            return true;
        } else if (action.equals("enableOrientationChange")) {
            enableOrientationChange(args.getBoolean(0), callbackContext);
            return true;
        }
        // Unknown action names return false, which Cordova reports to JavaScript as an invalid
        // action.
        return false;


    }

    /**
     * Echoes a string passed in from JavaScript.
     *
     * @param message
     * @param callbackContext
     */
    private void echo(String message, CallbackContext callbackContext) {
        // A null or empty message is answered with an error instead of an echo.
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * Entry point for native function calls from JavaScript; currently does nothing.
     *
     * @param message
     * @param callbackContext
     */
    private void callNativeFunction(String message, CallbackContext callbackContext) {

    }

    /**
     * Sets the menu view mode of the main activity from the given number string.
     *
     * @param message
     * @param callbackContext
     */
    private void setMenuView(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            // The message must be a decimal integer. Otherwise parseInt throws
            // NumberFormatException out of execute and no result is sent.
            MainActivity.mode = Integer.parseInt(message);
            // Now send a response back
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument in function call.");
        }
    }

    /**
     * Shows a dialog for entering the name of the preset to save.
     *
     * @param currentPresetName
     * @param titleText
     * @param yesText
     * @param noText
     * @param callbackContext
     */
    private void showSavePresetDialog(final String titleText, final String currentPresetName,
                                      final String yesText, final String noText, final CallbackContext callbackContext) {
        AlertDialog.Builder builder;
        final Activity activity = cordova.getActivity();

        builder = new AlertDialog.Builder(activity);

        // Create the input view
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_input, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.input);
        // execute passes its first argument as titleText. With no current name, the title becomes
        // the input hint; otherwise the name is prefilled with the cursor at its end.
        if (currentPresetName.equals("")) {
            logDebug("presetName is empty..");
            input.setHint(titleText);
            input.requestFocus();
        } else {
            input.setText(currentPresetName);
            input.setSelection(input.length());
        } // end - else( presetName != "")

        builder.setView(dialogView)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logDebug("Save clicked!");
                        // Sends whatever was typed, including an empty string. Cancel sends
                        // nothing.
                        callbackContext.success(input.getText().toString());
                    }
                })
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        logDebug("Cancel clicked!");
                    }
                });


        // execute runs on Cordova's bridge thread; the dialog is built and shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Shows a confirmation dialog; reports 1 when the positive button is clicked.
     *
     * @param titleText
     * @param messageText
     * @param yesText
     * @param noText
     * @param callbackContext
     */
    private void showConfirmDialog(final String titleText, final String messageText,
                                   final String yesText, final String noText, final CallbackContext callbackContext) {

        AlertDialog.Builder builder;
        final Activity activity = cordova.getActivity();

        builder = new AlertDialog.Builder(activity);

        builder.setTitle(titleText).setMessage(messageText)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logDebug(yesText + " clicked!");
                        // Only the positive button reports, with the number 1. The negative button
                        // sends nothing.
                        callbackContext.success(1);
                    }
                })
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        logDebug(noText + " clicked!");
                    }
                });

        // execute runs on Cordova's bridge thread; the dialog is built and shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Shows a multi-choice list of all activity types with the preferred ones checked.
     *
     * @param titleText
     * @param preferredActivityTypes
     * @param allActivityTypes
     * @param yesText
     * @param noText
     * @param callbackContext
     */
    private void showPreferredActivityList(final String titleText, String preferredActivityTypes,
                                           final JSONArray allActivityTypes, final String yesText, final String noText, final CallbackContext callbackContext) {
        Log.d("preferredActivityTypes:", preferredActivityTypes);
        // Strips the brackets and splits on a comma followed by any number of spaces, so
        // "[running, biking.road]" gives "running" and "biking.road". "[]" gives one empty string,
        // which matches no non-empty id.
        List<String> activityTypeIds = Arrays.asList(preferredActivityTypes.replace("[", "").replace("]", "")
                .split(",[ ]*"));
        final ArrayList<String> listItems = new ArrayList<>();
        final ArrayList<Boolean> checkedItems = new ArrayList<>();

        // With a null allActivityTypes the dialog opens with no items, and OK then reports
        // "[other]".
        if (allActivityTypes != null) {
            try {
                for (int i = 0; i < allActivityTypes.length(); i++) {
                    JSONObject eachActivityType = allActivityTypes.getJSONObject(i);
                    listItems.add(i, eachActivityType.getString("name"));
                    checkedItems.add(i, false);
                    for (String userPrefersActivityTypeId : activityTypeIds) {
                        if (userPrefersActivityTypeId.equals(eachActivityType.getString("id"))) {
                            checkedItems.add(i, true);
                        }
                    }
                } // for - i
            } catch (JSONException e) {
                // A malformed entry ends the loop. The dialog still shows the entries read before
                // it.
                e.printStackTrace();
            } // end try..catch - JSON Exception
        }

        final CharSequence[] dialogList = listItems.toArray(new CharSequence[listItems.size()]);
        boolean[] checkedArray = toBooleanArray(checkedItems);
        final List<String> selectedItems = new ArrayList<String>();

        final AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());

        builder.setTitle(titleText).setMultiChoiceItems(dialogList, checkedArray,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // The dialog keeps its own checked state in checkedArray. This
                            // listener mirrors each toggle into checkedItems, which is the list
                            // the positive button reads.
                            checkedItems.set(which, true);
                        } else {
                            checkedItems.set(which, false);
                        } // end - if..else( isChecked)
                    } // end - method() onClick( DialogInterface, int which, boolean isChecked)
                }
        ) // end - function call to set() MultiChoiceItems
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logDebug("OK clicked!");

                        List<String> updatedSelectedActivityTypes = new ArrayList<>();
                        try {
                            // A checked index is turned back into an id by reading
                            // allActivityTypes at that same index.
                            for (int i = 0; i < checkedItems.size(); i++) {
                                if (checkedItems.get(i)) {
                                    updatedSelectedActivityTypes.add(
                                            allActivityTypes.getJSONObject(i).getString("id"));
                                } // end - if( checkedItems[i] )
                            } // end - for() loop - for all checked items

                            // Code to select "other" if no options are checked at all..
                            if (updatedSelectedActivityTypes.isEmpty()) {
                                // An empty selection is reported as "[other]", never as "[]".
                                updatedSelectedActivityTypes.add("other");
                            } // end - if( updatedSelectedActivityTypes.isEmpty() )

                            Log.d("preferredActivities: ", updatedSelectedActivityTypes.toString());
                            // List.toString writes "[a, b]", the same shape the split above
                            // accepts, so this reply can be passed back in later as
                            // preferredActivityTypes.
                            callbackContext.success(updatedSelectedActivityTypes.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } // end try..catch for JSONException
                    } // end - method() onClick( DialogInterface, int)
                } // end - Inner type declaration for class implementing interface OnClickListener
        ) // end - function call to set() PositiveButton
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel sends nothing, so the JavaScript callback for this call gets no
                        // result.
                        logDebug("Cancel clicked!");
                    } // end - method() onClick( DialogInterface, int)
                } //end - Inner type declaration for class implementing interface OnClickListener
        ); // end - function call to set() NegativeButton


        // Create the AlertDialog object and show it, on the UI thread as execute runs on Cordova's
        // bridge thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    } // end - method() showPreferredActivityList( String, String, JSONArray, String, String, CallbackContext)

    /**
     * Converts a List<Boolean> into boolean[].
     *
     * @param booleanList
     */
    private boolean[] toBooleanArray(List<Boolean> booleanList) {
        boolean[] ret = new boolean[booleanList.size()];
        int i = 0;
        // Unboxes each element, so a null entry would throw NullPointerException. checkedItems
        // only ever holds true or false.
        for (boolean e : booleanList) {
            ret[i++] = e;
        }
        return ret;
    } // end - method() toBooleanArray( List< Boolean>)

    /**
     * Shows the preferred activity types with their icons; reports the id of the picked one.
     *
     * @param titleText
     * @param allActivityTypes
     * @param callbackContext
     */
    private void showSetCurrentActivityTypeDialog(final String titleText, String preferredActivityTypes,
                                                  final JSONArray allActivityTypes, final CallbackContext callbackContext) {
        ArrayList<String> activityNames = new ArrayList<>();
        ArrayList<String> activityIds = new ArrayList<>();
        List<String> preferredActivityTypeIds = Arrays.asList(preferredActivityTypes.replace("[", "")
                .replace("]", "").split(",[ ]*"));

        try {
            // Entries follow the order of allActivityTypes, not the order of the preferences. An
            // id listed twice among the preferences appears twice. Unlike
            // showPreferredActivityList, allActivityTypes must be non-null here.
            for (int i = 0; i < allActivityTypes.length(); i++) {
                JSONObject eachActivityType = allActivityTypes.getJSONObject(i);
                for (String userPrefersActivityTypeId : preferredActivityTypeIds) {
                    if (userPrefersActivityTypeId.equals(eachActivityType.getString("id"))) {
                        activityNames.add(eachActivityType.getString("name"));
                        activityIds.add(eachActivityType.getString("id"));
                    } // end - if() statement statement
                } // end - for() loop - preferredActivityTypeIds
            } // end - for() statement statement
        } catch (JSONException e) {
            e.printStackTrace();
        } // end try - catch JSONEXception

        final String[] dialogList = activityNames.toArray(new String[activityNames.size()]);

        final Integer[] iconsList = new Integer[activityNames.size()];
        int index = 0;
        // The cast requires the host activity to be MainActivity. Every method here that casts
        // cordova.getActivity() has the same precondition.
        Context context = (MainActivity) cordova.getActivity();
        for (String activityId : activityIds) {
            // Derives the drawable name from the id, so "Biking.Road" becomes "ic_biking_road".
            // getIdentifier returns 0 when no drawable has that name.
            String iconName = "ic_" + activityId.replace('.', '_').toLowerCase();
            iconsList[index++] = context.getResources()
                    .getIdentifier(iconName, "drawable", context.getPackageName());
        } // end - for() loop - activityIds

        IconListAdapter listAdapter = new IconListAdapter(cordova.getActivity(), dialogList, iconsList);

        final AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity()).setAdapter(listAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes activityIds, which is filled in the same order as
                        // dialogList and iconsList. Tapping an item dismisses the dialog and
                        // reports that item's id.
                        callbackContext.success(activityIds.get(which));
                    }
                });

        TextView titleTextView = new TextView(context);
        titleTextView.setText(titleText);
        titleTextView.setBackgroundColor(Color.DKGRAY);
        titleTextView.setPadding(30, 30, 30, 30);
        titleTextView.setGravity(Gravity.START);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(20);
        builder.setCustomTitle(titleTextView);

        // execute runs on Cordova's bridge thread; the dialog is built and shown on the UI thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Dialog dialog = builder.create();
                // If no preferred id matches, the list is empty and no result is ever sent.
                dialog.show();
            }
        });
    } // end - method() showSetCurrentActivityTypeDialog( String, String, JSONArray, CallbackContext)

    /** Initiates connection to fitness client(eg. Google Fit client) */
    private void connectToFitnessClient(CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();
        final MainActivity mainActivity = (MainActivity) activity;
        mainActivity.connectFit(callbackContext);
    } // end - method() connectToFitnessClient()

    /** Reports the status of the Google Fit client through the callback. */
    private void checkFitConnection(CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();
        final MainActivity mainActivity = (MainActivity) activity;
        mainActivity.checkFitConnection(callbackContext);
    } // end - method() checkFitConnection()

    /** Inserts activity data in JSONObject format to the fitness client(eg. Google Fit client). */
    private void insertFitnessActivityData(JSONObject activityData,
                                           CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();
        final MainActivity mainActivity = (MainActivity) activity;
        mainActivity.insertFitnessData(activityData, callbackContext);
    } // end - method() insertFitnessActivityData( JSONObject, CallbackContext);

    /**
     * Asks the main activity to delete the app's fitness data.
     */
    private void deleteAppFitnessActivityData(CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();
        final MainActivity mainActivity = (MainActivity) activity;
        mainActivity.deleteAllAppData(callbackContext);
    } // end - method() deleteAppFitnessActivityData()

    /**
     * Asks the main activity to disable the Google Fit integration.
     *
     * @param callbackContext CallbackContext
     */
    private void disableGoogleFit(CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();
        final MainActivity mainActivity = (MainActivity) activity;
        mainActivity.disableFit(callbackContext);
    } // end - method() disableGoogleFit( CallbackContext)

    /**
     * Asks the main activity to restore the pro version.
     */
    private void restoreProVersion() {
        Activity activity = cordova.getActivity();
        final MainActivity mainActivity = (MainActivity) activity;
        mainActivity.emptyHook();
    } // end - method() restoreProVersion()

    /**
     * Passes the user's personal details to the main activity for writing to Google Fit.
     *
     * @param personalData    JSONObject containing user's personal details
     * @param callbackContext CallbackContext
     */
    private void writePersonalDetailsToGoogleFit(JSONObject personalData,
                                                 CallbackContext callbackContext) {
        Log.d(TAG, "In writePersonalDetailsToGoogleFit(..)");
        Activity activity = cordova.getActivity();
        final MainActivity mainActivity = (MainActivity) activity;

        mainActivity.writePersonalDetails(personalData, callbackContext);
    } // end - method() writePersonalDetailsToGoogleFit( JSONObject)

    /**
     * Estimates the Active Calories and Inactive Calories and returns the Active Calories.
     *
     * @param personalData    JSONObject containing user's personal details
     * @param callbackContext CallbackContext
     */
    private void getEstimatedCalories(JSONObject personalData, JSONObject activityTypesData,
                                      CallbackContext callbackContext) {
        Log.d(TAG, "In getEstimatedCalories(..)");

        CalorieCalculator calorieCalculator = new CalorieCalculator();
        String[] estimatedCalories = calorieCalculator.estimateCalories(activityTypesData, personalData);
        Log.d(TAG, "Estimated Active Calories = " + estimatedCalories[0]);
        Log.d(TAG, "Estimated Inactive Calories = " + estimatedCalories[1]);

        // Only the active calories are returned. The calculator must return at least two entries,
        // because index 1 is logged as well.
        callbackContext.success(estimatedCalories[0]);
    } // end - method() getEstimatedCalories( JSONObject, JSONObject)

    /**
     * Calculates the Basal Metabolic Rate.
     *
     * @param personalData JSONObject containing user's personal details
     */
    private void getBMR(JSONObject personalData, CallbackContext callbackContext) {
        Log.d(TAG, "In getBMR(..)");

        CalorieCalculator calorieCalculator = new CalorieCalculator();
        long userBMR = calorieCalculator.computeBmr(personalData);
        Log.d(TAG, "Computed BMR = " + userBMR + " Cal/day");

        // Sent as a string, so a BMR of 1650 reaches JavaScript as "1650".
        callbackContext.success("" + userBMR);
    } // end - method() getBMR( JSONObject)

    /**
     * Asks the main activity to open the TTS settings.
     *
     * @param message         String
     * @param callbackContext CallbackContext
     */
    private void openTTS(String message, final CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();
        final MainActivity mainActivity = (MainActivity) activity;

        mainActivity.openTtsSettings();
    } // end - openTTS( String, CallbackContext)

    /**
     * Reports 1 if MainActivity.isTestBuild() is true, 0 otherwise.
     *
     * @param message
     * @param callbackContext
     */
    private void getAsyncCalledStatus(String message, final CallbackContext callbackContext) {
        if (MainActivity.isTestBuild()) {
            callbackContext.success(1);
        } else {
            callbackContext.success(0);
        }
    } // end - getAsyncCalledStatus( String, CallbackContext)

    /**
     * Reports 1 if MainActivity.isAmazon() is true, 0 otherwise.
     *
     * @param message
     * @param callbackContext
     */
    private void getCheckLicenseCalledStatus(String message, final CallbackContext callbackContext) {
        if (MainActivity.isAmazon()) {
            callbackContext.success(1);
        } else {
            callbackContext.success(0);
        }
    } // end - getCheckLicenseCalledStatus( String, CallbackContext)

    /**
     * Checks if the Android Device is licensed for this app or not.
     *
     * @param message
     * @param callbackContext
     */
    private void getAppNotLicensed(String message, final CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();
        final MainActivity mainActivity = (MainActivity) activity;

        // Reports a number: 1 when not licensed, 0 otherwise.
        if (Boolean.valueOf(mainActivity.isNotLicensed())) {
            callbackContext.success(1);
        } else {
            callbackContext.success(0);
        }
    } // end getAppNotLicensed(String message, CallbackContext callbackContext)

    /**
     * Obtain Audio Focus to allow ear-cons to cut-in playing over any media.
     *
     * @param callbackContext
     */
    private void getAudioFocus(CallbackContext callbackContext) {
        Context baseContext = cordova.getActivity().getApplicationContext();

        // Kept in a field so that releaseAudioFocus can abandon focus through the same
        // AudioManager and listener.
        am = (AudioManager) baseContext.getSystemService(Context.AUDIO_SERVICE);

        // Request audio focus.
        int result = am.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            callbackContext.success(1);
        } else {
            callbackContext.error("AUDIOFOCUS_REQUEST_FAILED");
        }
    } // end - getAudioFocus( CallbackContext)

    /**
     * Abandons the audio focus if it was requested before.
     *
     * @param callbackContext
     */
    private void releaseAudioFocus(CallbackContext callbackContext) {
        // Before the first getAudioFocus, am is null and nothing happens. No result is sent in
        // either case.
        if (am != null) {
            Log.i("releaseAudioFocus", "am not null so abandoning audio focus");
            am.abandonAudioFocus(afChangeListener);
        } // end - if( am != null)
    } // end - method() releaseAudioFocus( CallbackContext)

    /**
     * Registers the volume change and timer service broadcast receivers and keeps the callback
     * for reporting their events.
     *
     * @param callback
     * @async
     */
    private void registerBR(final CallbackContext callback) {
        Log.d(TAG, "In registerBR(..)");

        Log.d(TAG, "Saving reference to callbackContext for BR...");
        // Replaces any earlier callback, so only the latest registerBR caller receives events.
        // Both receivers read this field when they fire.
        callbackContext = callback;

        // Receivers left by an earlier registerBR without unregisterBR are unregistered first.
        if (mBroadCastReceiver != null) {
            Context context = cordova.getActivity().getApplicationContext();
            context.unregisterReceiver(mBroadCastReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mLocalBroadCastReceiver);
        }

        Log.d(TAG, "Adding BR filters..");
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");

        mBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    Log.d(TAG, "General Broadcast Received! Checking for action: " + action);

                    if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                        Log.d(TAG, "Volume changed broadcast received!");

                        PluginResult result;
                        String returnMsg = "msg_volume_changed";

                        result = new PluginResult(PluginResult.Status.OK, returnMsg);
                        // Keeping the callback lets the same JavaScript callback receive a result
                        // for every broadcast, not only the first one.
                        result.setKeepCallback(true);

                        if (callbackContext != null) {
                            callbackContext.sendPluginResult(result);
                        }

                    } else {
                        Log.e(TAG, "Unknown action!");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } // end - try .. catch .. exception
            } // end onReceive( Context context, Intent intent)
        }; // end mBroadCastReceiver

        // Local Broadcast Receiver for the timer service events
        IntentFilter mLocalIntentFilter = new IntentFilter();
        mLocalIntentFilter.addAction("com.solbezo.android.SERVICE_STARTED_ACTION");
        mLocalIntentFilter.addAction("com.solbezo.android.SERVICE_STOPPED_ACTION");

        mLocalBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "Local Broadcast Received! Checking for action: " + action);

                if (action.equals("com.solbezo.android.SERVICE_STARTED_ACTION")) {
                    Log.d(TAG, "Service has started!");

                    PluginResult result;
                    String returnMsg = "msg_service_started";

                    result = new PluginResult(PluginResult.Status.OK, returnMsg);
                    result.setKeepCallback(true);

                    if (callbackContext != null) {
                        try {
                            callbackContext.sendPluginResult(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (action.equals("com.solbezo.android.SERVICE_STOPPED_ACTION")) {
                    Log.d(TAG, "Service has ended!");

                    PluginResult result;
                    String returnMsg = "msg_service_ended";

                    result = new PluginResult(PluginResult.Status.OK, returnMsg);
                    result.setKeepCallback(true);

                    if (callbackContext != null) {
                        try {
                            callbackContext.sendPluginResult(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e(TAG, "Unknown action!");
                }
            } // end onReceive( Context context, Intent intent)
        }; // end mLocalBroadCastReceiver

        Context baseContext = cordova.getActivity().getApplicationContext();

        Log.d(TAG, "Registering mBroadCastReceiver..");
        // Registered on the application context, which is why unregisterBR also unregisters
        // through the application context.
        baseContext.registerReceiver(mBroadCastReceiver, mIntentFilter);

        Log.d(TAG, "Registering mLocalBroadCastReceiver..");
        // Timer service events arrive only through LocalBroadcastManager, not through the system
        // broadcast registered above.
        LocalBroadcastManager.getInstance(baseContext).registerReceiver(
                mLocalBroadCastReceiver,
                mLocalIntentFilter);

        PluginResult result;
        String returnMsg = "msg_success";

        result = new PluginResult(PluginResult.Status.OK, returnMsg);
        result.setKeepCallback(true);
        // The first result on the kept callback is "msg_success". After it come
        // "msg_volume_changed", "msg_service_started" and "msg_service_ended" as the events
        // arrive.
        callback.sendPluginResult(result);
    } // end - method() registerBR( CallbackContext)

    /**
     * Unregisters both broadcast receivers.
     *
     * @param callbackContext
     */
    private void unregisterBR(CallbackContext callbackContext) {
        Context baseContext = cordova.getActivity().getApplicationContext();

        Log.d(TAG, "Unregistering mBroadCastReceiver..");
        // Android throws IllegalArgumentException for a receiver that is not registered, so this
        // must only follow a registerBR call.
        baseContext.unregisterReceiver(mBroadCastReceiver);

        Log.d(TAG, "Unregistering mLocalBroadCastReceiver..");
        LocalBroadcastManager.getInstance(baseContext).unregisterReceiver(mLocalBroadCastReceiver);
        mBroadCastReceiver = null;

        callbackContext.success();
    } // end - method() unregisterBR( CallbackContext)

    /**
     * This send the Intent Action ACTION_SEND with the bug report details.
     */
    private void sendBugReport() {

        Log.d(TAG, "sendBugReport()");

        Context context = (MainActivity) cordova.getActivity();

        // get file content(System Information)
        String content = buildSystemInformation(cordova.getActivity());

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE overwrites the file on each report. It lands in getFilesDir(), the same
            // place outputFile points to.
            fos = context.openFileOutput("System Information.txt", Context.MODE_PRIVATE);
            fos.write(content.getBytes(), 0, content.getBytes().length);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers the case where write throws before close. On success the stream has already
            // been closed above.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } // end try..catch
            } // end if - fos is not null
        } // end - try...finally

        File outputFile = new File(context.getFilesDir(), "System Information.txt");

        Intent email = new Intent(Intent.ACTION_SEND);

        email.setType("message/rfc822");

        //to receive the emails when reply is sent
        email.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"support@feedback.example"});
        String lite = (AppState.isUnlocked()) ? "unlocked " : "";
        // lite ends in a space, so no double space appears: "Bug: <app_name> (Android) unlocked
        // 7.1.0", or "Bug: <app_name> (Android) 7.1.0". The version literal also appears in
        // sendFeedback and buildSystemInformation, so change all three together.
        String subject = "Bug: " + context.getString(R.string.app_name) + " (Android) "
                + lite + "7.1.0";

        email.putExtra(Intent.EXTRA_SUBJECT, subject); //subject line for the email
        email.putExtra(Intent.EXTRA_TEXT, content); //content/body of the mail

        try {
            // Both email flows use request code 1003 and the invite uses 1002. Their results come
            // back in the activity's onActivityResult under these codes.
            cordova
                    .getActivity()
                    .startActivityForResult(Intent.createChooser(email, "Report bug using.."),
                            1003);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    } // end - method() sendBugReport()

    /**
     * Sends an email to the vendor with the subject line format: "Feedback: <AppName> (Android) [unlocked] <version-name>"
     * <p>
     * This send the Intent Action ACTION_SEND with an empty body.
     */
    private void sendFeedback() {

        Log.d(TAG, "sendFeedback()");

        Context context = (MainActivity) cordova.getActivity();

        Intent email = new Intent(Intent.ACTION_SEND);

        email.setType("message/rfc822");

        String lite = (AppState.isUnlocked()) ? "unlocked " : "";

        //to receive the emails when reply is sent
        email.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"support@feedback.example"});
        String subject = "Feedback: " + context.getString(R.string.app_name) + " (Android) "
                + lite + "7.1.0";

        email.putExtra(Intent.EXTRA_SUBJECT, subject); //subject line for the email
        email.putExtra(Intent.EXTRA_TEXT, "");

        try {
            cordova
                    .getActivity()
                    .startActivityForResult(Intent.createChooser(email, "Send feedback using.."),
                            1003);

        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    } // end - method sendFeedback()

    /**
     * Helper function that starts the app invitation flow for the current App.
     */
    private void sendAppInvite() {
        Log.d(TAG, "onInviteClicked()");

        MainActivity activity = (MainActivity) cordova.getActivity();

        Intent intent = new AppInviteInvitation.IntentBuilder(activity.getString(
                R.string.invitation_title))
                .setMessage(activity.getString(R.string.invitation_message))
                .setCustomImage(Uri.parse(activity.getString(R.string.invitation_custom_image)))
                .build();
        activity.startActivityForResult(intent, 1002);
    } // end - method() sendAppInvite()

    /**
     * Helper function to send the preset details to the wearable data layer.
     */
    private void updateNativeDB() {
        Log.d(TAG, "In updateNativeDB()");

        Activity activity = cordova.getActivity();
        final MainActivity mainActivity = (MainActivity) activity;

        GoogleApiClient googleApiClient = mainActivity.getAppInviteClient();

        // Without a client, or without the Wearable API connected, this only logs. execute still
        // reports "updateNativeDB success".
        if (googleApiClient == null) {
            Log.e(TAG, "updateNativeDB(): googleApiClient is null!");
        } else {
            if (googleApiClient.hasConnectedApi(Wearable.API)) {
                // Create a DataMap object and send it to the data layer
                PutDataMapRequest dataMapDetails = PutDataMapRequest
                        .create("/presets_details");
                // Retrieve presets list
                PresetListLoader presetListLoader = new PresetListLoader(mainActivity.getApplicationContext());
                ArrayList<String> detailsList = presetListLoader.getPresetDetails();

                dataMapDetails.getDataMap().putStringArrayList("presetDetailsList", detailsList);
                PutDataRequest request = dataMapDetails.asPutDataRequest();
                // The pending result is not awaited, so the request is only issued here. A reader
                // on the data layer has to use the same path "/presets_details" and key
                // "presetDetailsList".
                Wearable.DataApi.putDataItem(googleApiClient, request);
            } else {
                Log.e(TAG, "updateNativeDB(): googleApiClient - Wearable.API not " +
                        "present!");
            } //end if(...)
        } // end - if..else( googleApiClient == null)
    } // end - method() updateNativeDB

    /**
     * Helper function to enable/disable device orientation changes.
     *
     * @param enableOrientationChange
     */
    private void enableOrientationChange(boolean enableOrientationChange, CallbackContext callbackContext) {
        Log.d("Orientation", "enableOrientationChangeFlag: " + enableOrientationChange);

        Activity activity = (MainActivity) cordova.getActivity();

        if (enableOrientationChange) {
            // Code to respect device default orientation and auto-rotation
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Log.i("Orientation", "Orientation: UNSPECIFIED(Both enabled)");
        } else {
            // Code to Lock screen in portrait mode
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i("Orientation", "Orientation: PORTRAIT");
        }
    } // end - method() enableOrientationChange( boolean, CallbackContext)

    /**
     * Helper function; the canvas is disabled on every device whose hardware is not "hammerhead".
     *
     * @return
     */
    private boolean isCanvasDisabled() {
        // The comparison ignores case, so "HAMMERHEAD" counts too. Every other hardware name
        // disables the canvas.
        return !(Build.HARDWARE.equalsIgnoreCase("hammerhead"));
    }  // end - method() isCanvasDisabled()

    /**
     * Debug logging hook; does nothing.
     *
     * @param logMessage log message
     */
    private void logDebug(String logMessage) {
    }  // end - method() logDebug( String)

    /**
     * Returns a string with system info useful when a user reports a problem.
     *
     * @return
     */
    public static String buildSystemInformation(Context context) {
        String version = "7.1.0";
        String lite = (AppState.isUnlocked()) ? "unlocked " : "";

        String gmsVersion;
        String webviewVersion;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);

            // Formatted as "versionName(versionCode)", e.g. versionName "4.2" with code 42 gives
            // "4.2(42)".
            gmsVersion = pInfo.versionName + "(" + pInfo.versionCode + ")";
        } catch (Exception e) {
            e.printStackTrace();
            gmsVersion = "";
        }

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);

            webviewVersion = pInfo.versionName + "(" + pInfo.versionCode + ")";
        } catch (Exception e) {
            e.printStackTrace();
            // A missing Google Play Services package leaves an empty value, while a missing
            // WebView package shows "No Found".
            webviewVersion = "No Found";
        }

        String title = "Bug: " + context.getString(R.string.app_name) + " (Android) "
                + lite + version;

        // The same text becomes both the saved file and the email body. It ends with a prompt
        // under which the user writes.
        String msg = "" +
                "-----------------------------------------\n" +
                "# System Information\n" +
                "-----------------------------------------\n" +
                "Title: " + title + "\n" +
                "Application Id:  com.solbezo.android\n" +
                "Version Name: " + version + "\n" +
                "Version Code:  317100100\n" +
                "Time: " + DateFormat.getDateTimeInstance().format(new Date()) + "\n" +
                "-----------------------------------------\n" +
                "SDK version: " + android.os.Build.VERSION.SDK_INT + "\n" +
                "Release: " + android.os.Build.VERSION.RELEASE + "\n" +
                "Incremental version: " + android.os.Build.VERSION.INCREMENTAL + "\n" +
                "Codename: " + android.os.Build.VERSION.CODENAME + "\n" +
                "-----------------------------------------\n" +
                "Device: " + Build.DEVICE + "\n" +
                "Build ID: " + Build.DISPLAY + "\n" +
                "Model: " + Build.MODEL + "\n" +
                "Manufacturer: " + Build.MANUFACTURER + "\n" +
                "Hardware: " + Build.HARDWARE + "\n" +
                "Bootloader: " + Build.BOOTLOADER + "\n" +
                "CPU ABI: " + Build.CPU_ABI + "\n" +
                "Google Play Services version: " + gmsVersion + "\n" +
                "WebView version: " + webviewVersion + "\n" +
                "-----------------------------------------\n" +
                "# Running Apps\n" +
                "-----------------------------------------\n";


        List<AndroidAppProcess> apps = AndroidProcesses.getRunningAppProcesses();
        int i = 0;
        for (AndroidProcess app : apps) {
            i++;
            // Running apps are numbered from 1.
            msg += (i) + ". " + app.name + "\n";
        }

        // Every entry in the "solbezo" preferences is written into the report, so anything
        // stored there ends up in the email body.
        SharedPreferences prefs = context.getSharedPreferences("solbezo", Context.MODE_PRIVATE);
        msg += "-----------------------------------------\n" +
                "# Preferences\n" +
                "-----------------------------------------\n";
        Map<String, ?> keys = prefs.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            msg += entry.getKey() + " = " + entry.getValue() + "\n";
        }

        msg += "-----------------------------------------\n" +
                "\n#\n##\n###\n" +
                "Write your message below: \n" +
                "\n\n";

        return msg;
    } // end -  method() buildSystemInformation()

} // end - class CustomNativeAccess
