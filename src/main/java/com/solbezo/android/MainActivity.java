/*
 * Hosts the Cordova web view and connects its JavaScript to Google Fit, App Invite links and a
 * license check. Script code reaches the activity through the object registered as MainActivity
 * and through the public methods that take a CallbackContext. Fit reads and writes run in
 * AsyncTasks that block on the Fit APIs and answer through that context. The Fit client exists
 * only after connectFit builds it, and onStart and onStop connect and disconnect it together with
 * the App Invite client built in onCreate. A sign-in resolution started when Fit fails to connect
 * comes back through onActivityResult, which then reconnects both clients or reports the cancel.
 */
package com.solbezo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import android.support.v4.content.LocalBroadcastManager;

import app.AppState;

import license.LicenseCallback;
import license.LicenseObfuscator;
import license.LicensePolicy;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.wearable.Wearable;
import com.google.android.vending.licensing.LicenseChecker;

import health.PersonalDetails;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {
	// Salt for the license obfuscator; replace with a random salt of your own.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public static int mode = 1;
	/**
	 * True while the resolution activity started by the Fit failure listener is open; it stops a
	 * second resolution from starting, is cleared by request code 1 in onActivityResult and
	 * survives recreation through onSaveInstanceState.
	 */
	private boolean authPending = false;
	/**
	 * Set only by the license callback: true after a not-licensed answer with reason 561, false
	 * after a licensed answer; read by isNotLicensed.
	 */
	private boolean notLicensed = false;
	/**
	 * Static so the static getter can report it; computed in onCreate from the debuggable flag or
	 * an attached debugger.
	 */
	private static boolean isTestBuild = false;
	private static boolean isAmazon = false;

	/**
	 * Created together with licenseCallback and handler in checkLicense, so all three stay null
	 * until that call; onDestroy checks for null for this reason.
	 */
	private LicenseChecker licenseChecker;
	private LicenseCallback licenseCallback;
	private Handler handler;
	/**
	 * Null until connectFit builds it and set back to null by DisableFitTask, so callers that
	 * touch it guard against null.
	 */
	private GoogleApiClient fitClient = null;
	private GoogleApiClient appInviteClient = null;

	/**
	 * The callback of the latest connectFit call, kept so onActivityResult can send an error to
	 * the script when the user cancels the Fit sign-in.
	 */
	private CallbackContext authCallback;
	private BroadcastReceiver deepLinkReceiver;

	/**
	 * Listens on LocalBroadcastManager for the action named by the action_deep_link string
	 * resource; it is called from onStart and paired with unregisterDeepLinkReceiver in onStop.
	 */
	private void registerDeepLinkReceiver() {
		Log.d("BasicSessions", "Registering App Invite Deep Link Receiver...");
		deepLinkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Intents that carry no App Invite referral are ignored.
				if (AppInviteReferral.hasReferral(intent)) {
					handleInvitation(intent);
				}
			}
		};
		final IntentFilter filter = new IntentFilter(getString(R.string.action_deep_link));
		LocalBroadcastManager.getInstance(this).registerReceiver(deepLinkReceiver, filter);
	}

	private void unregisterDeepLinkReceiver() {
		Log.d("BasicSessions", "Unregistering App Invite Deep Link Receiver...");
		if (deepLinkReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(deepLinkReceiver);
		}
	}

	/**
	 * Reports an opened invitation through the App Invite client: the install update is sent only
	 * when the app was opened from the Play Store, while the conversion is sent for every
	 * referral.
	 */
	private void handleInvitation(Intent intent) {

		final String invitationId = AppInviteReferral.getInvitationId(intent);

		// Track the install when the app was opened from the Play Store
		if (AppInviteReferral.isOpenedFromPlayStore(intent)) {
			AppInvite.AppInviteApi.updateInvitationOnInstall(appInviteClient, invitationId);
		}

		// Mark the invitation as converted
		AppInvite.AppInviteApi.convertInvitation(appInviteClient, invitationId);
	}

	/**
	 * Builds, but does not connect, the Fit client with the history and config APIs and the
	 * activity and body write scopes; connectFit or onStart does the connecting. The given
	 * callback is kept in authCallback and also passed to the task started on connect.
	 */
	private void buildFitClient(final CallbackContext context) {
		authCallback = context;

		fitClient = new GoogleApiClient.Builder(this).addApi(Fitness.HISTORY_API).addApi(Fitness.CONFIG_API)
				.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
				.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

					@Override
					public void onConnected(Bundle bundle) {
						Log.i("BasicSessions", "Connected!!!");
						final JSONObject data = new JSONObject();
						try {
							data.put("message", "Google Fit: Connected!!!\"  + \"Other: \" + FitnessActivities.OTHER");
							new ReadPersonalDetailsTask().execute(data, context);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onConnectionSuspended(int i) {
					}
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult connectionResult) {
						// Without a resolution only the Play Services error dialog is shown, under
						// request code 0, which onActivityResult does not handle.
						if (!connectionResult.hasResolution()) {
							GooglePlayServicesUtil
									.getErrorDialog(connectionResult.getErrorCode(), MainActivity.this, 0).show();
							return;
						}
						// Only one resolution may run at a time; its result comes back under
						// request code 1, where authPending is cleared and both clients are
						// reconnected.
						if (!authPending) {
							try {
								authPending = true;
								connectionResult.startResolutionForResult(MainActivity.this, 1);
							} catch (IntentSender.SendIntentException e) {
							}
						}
					}
				}).build();
	}

	/**
	 * Returns true only when Play Services is available. A recoverable problem shows the error
	 * dialog under request code 1001, and cancelling it finishes the activity in onActivityResult;
	 * any other problem shows a toast and finishes at once.
	 */
	private boolean checkPlayServices() {
		final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (result != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
				showPlayServicesError(result);
			} else {
				Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Shows the license dialog on the handler's thread.
	 * 
	 * @param showRetry
	 *            if true, show a retry button, otherwise a buy button
	 */
	private void showLicenseDialog(final boolean showRetry) {
		// The dialog is posted through the handler made in checkLicense, so this needs
		// checkLicense to have run; true maps to dialog id 1 (retry) and false to id 0 (buy),
		// matching onCreateDialog.
		handler.post(new Runnable() {
			public void run() {
				showDialog(showRetry ? 1 : 0);
			}
		});
	}

	private void performLicenseCheck() {
		isAmazon = true;
		licenseChecker.checkAccess(licenseCallback);
	}

	/**
	 * Builds one activity segment covering startTime to endTime, rest periods included. A missing
	 * or mistyped key throws JSONException, which is caught, so the result is null when a time or
	 * the name is missing, or a set with no point when activityType is missing.
	 */
	private DataSet buildSessionDataSet(final JSONObject o) {
		DataSet s = null;
		try {
			final long endTime = o.getLong("endTime");
			final long startTime = o.getLong("startTime");
			// Create a data source
			s = DataSet.create(new DataSource.Builder().setAppPackageName(this.getPackageName())
					.setDataType(DataType.TYPE_ACTIVITY_SEGMENT).setName("BasicSessions" + o.getString("name"))
					.setType(DataSource.TYPE_RAW).build());

			final DataPoint segment = s.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);

			segment.getValue(Field.FIELD_ACTIVITY).setActivity(o.getString("activityType").intern());

			s.add(segment);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Builds one activity segment per round and leaves the rest gaps uncovered. For a timer with
	 * rounds 3, work 30 and rest 10 starting at 0, duration is 30000 ms and rest 10000 ms, giving
	 * segments 0 to 30000, 40000 to 70000 and 80000 to 110000. Any other type takes its work time
	 * as counts times interval seconds, so counts 8 and interval 5 give 40000 ms.
	 */
	private DataSet buildIntervalDataSet(final JSONObject o) {
		DataSet s = null;
		try {
			final long endTime = o.getLong("endTime");
			final long startTime = o.getLong("startTime");
			// Create a data source
			s = DataSet.create(new DataSource.Builder().setAppPackageName(this.getPackageName())
					.setDataType(DataType.TYPE_ACTIVITY_SEGMENT).setName("BasicSessions" + o.getString("name"))
					.setType(DataSource.TYPE_RAW).build());

			int numIntervals = 0;
			int duration = 0;
			int rest = 0;
			// As in buildSessionDataSet, a JSONException from any key is caught and the set built
			// so far, or null, is returned.
			if (o.getString("type").equals("timer")) {
				numIntervals = o.getInt("rounds");
				duration = o.getInt("work") * 1000;
				rest = o.getInt("rest") * 1000;
			} else {
				numIntervals = o.getInt("rounds");
				duration = (o.getInt("counts") * o.getInt("interval")) * 1000;
				rest = o.getInt("rest") * 1000;
			}

			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			// iterate and create an interval
			for (int i = 0; i < numIntervals; ++i) {
				// i times (duration + rest) is computed in int before being added to the long
				// start, so it wraps once it passes Integer.MAX_VALUE milliseconds.
				final long s_time = startTime + (i * (duration + rest));
				final long e_time = s_time + duration;

				final DataPoint segment = s.createDataPoint().setTimeInterval(s_time, e_time, TimeUnit.MILLISECONDS);
				segment.getValue(Field.FIELD_ACTIVITY).setActivity(o.getString("activityType").intern());
				s.add(segment);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static boolean isTestBuild() {
		return isTestBuild;
	}

	public static boolean isAmazon() {
		return isAmazon;
	}

	public void emptyHook() {

	}

	void showPlayServicesError(int result) {
		GooglePlayServicesUtil.getErrorDialog(result, this, 1001).show();
	}

	/**
	 * Writes only when the Fit client exists and is connected; otherwise the script gets an error
	 * at once and nothing is started.
	 */
	public void writePersonalDetails(final JSONObject personalDetails, final CallbackContext context) {
		Log.d("BasicSessions", "writePersonalDetailsToGoogleFit(..)");
		if (fitClient != null && fitClient.isConnected()) {
			Log.d("BasicSessions", "Google Fit is connected...writing personalDetails..");
			new WritePersonalDetailsTask().execute(personalDetails, context);
		} else {
			Log.d("BasicSessions", "Google Fit is NOT connected!");
			context.error("writePersonalDetailsToGoogleFit failure: Google Fit not connected!");
		}
	}

	/**
	 * Called from JavaScript in the webview to start the license check.
	 */
	@JavascriptInterface
	public void checkLicense() {
		// The handler is created on the thread that runs this call and is later used by
		// showLicenseDialog to post the dialog.
		handler = new Handler();

		// Construct the LicenseChecker with a Policy.
		final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseCallback = new AuthStateListener();
		licenseChecker = new LicenseChecker(this,
				new LicensePolicy(this, new LicenseObfuscator(SALT, getPackageName(), deviceId)),
				"YOUR_BASE64_PUBLIC_KEY");
		// The checker answers through AuthStateListener, which may set notLicensed and show the
		// buy dialog.
		performLicenseCheck();
	}

	/**
	 * Each call builds a new client and replaces the previous one before connecting; the connect
	 * result reaches the script through the callbacks set in buildFitClient.
	 */
	public void connectFit(final CallbackContext context) {
		buildFitClient(context);
		fitClient.connect();
	}

	/**
	 * Deletes all Fit data for this app from a fixed start in the past until now, and reports the
	 * outcome to the script through the result callback.
	 */
	public void deleteAllAppData(final CallbackContext context) {
		final Calendar cal = Calendar.getInstance();
		final Date now = new Date();
		cal.setTime(now);
		final long endTime = cal.getTimeInMillis();
		// Calendar.set with year, month and day changes only those fields, so the start keeps the
		// current time of day.
		cal.set(2000, Calendar.JANUARY, 1);
		final long startTime = cal.getTimeInMillis();

		final DataDeleteRequest request = new DataDeleteRequest.Builder()
				.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS).deleteAllData().build();

		final PendingResult<com.google.android.gms.common.api.Status> pendingResult = Fitness.HistoryApi
				.deleteData(fitClient, request);

		pendingResult.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
			@Override
			public void onResult(com.google.android.gms.common.api.Status status) {
				if (status.isSuccess()) {
					context.success("Successfully deleted all Ap Activity Data");
				} else {
					context.error("Failed to delete app activity data");
				}

			}
		});
	}

	/**
	 * Runs in the background because DisableFitTask waits for the Fit result without a time limit.
	 */
	public void disableFit(final CallbackContext context) {
		new DisableFitTask().execute(context);
	}

	/**
	 * Handles a request to authorize -- notify the user of failure or cancel if
	 * necessary. Otherwise, continue with trying to connect the google clients.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 comes from the Fit resolution started in buildFitClient and 1001 from the
		// Play Services dialog in showPlayServicesError; 1002 carries sent App Invite results and
		// 1003 is only logged.
		switch (requestCode) {
		case 1:
			authPending = false;
			if (resultCode == RESULT_OK) {
				// Each client is reconnected only when it is neither connecting nor connected, so
				// a connect already in progress is not restarted.
				if (!appInviteClient.isConnecting() && !appInviteClient.isConnected()) {
					appInviteClient.connect();
				}
				if (!fitClient.isConnecting() && !fitClient.isConnected()) {
					fitClient.connect();
				}
			} else if (resultCode == RESULT_CANCELED && authCallback != null) {
				Log.d("BasicSessions", "Sending Google Fit Auth Action cancelled message to JS..");
				authCallback.error("Google Fit Auth Cancelled by user!");
			}
			break;
		case 1001:
			// Play Services is required, so declining the install dialog closes the app.
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case 1002:
			if (resultCode == RESULT_OK) {
				// Get the invitation IDs of all sent messages
				final String[] ids = AppInviteInvitation.getInvitationIds(resultCode, intent);
				Log.d("BasicSessions", getString(R.string.sent_invitations_fmt, ids.length));
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
			}
			break;
		case 1003:
			Log.i("BasicSessions", "Bug report sent, sending failed or it was canceled!");
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("Orientation", "O = Landscape");
			super.onConfigurationChanged(newConfig);

		} else {
			Log.i("Orientation", "O = Portrait");
			super.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Sets up volume control, orientation, the webview and the App Invite
	 * client.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("MainActivity", "onCreate()");

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Lock in portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// A debuggable build or an attached debugger counts as a test build.
		isTestBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || Debug.isDebuggerConnected();

		// init sets up appView, so the web view can only be fetched after this call.
		super.init();
		final WebView wv = (WebView) this.appView.getEngine().getView();

		// The activity is exposed to page script as MainActivity before the launch URL loads, so
		// the page can call checkLicense as soon as it runs.
		wv.addJavascriptInterface(this, "MainActivity");

		loadUrl(launchUrl);

		// Returning true consumes every long click, so the web view shows no long-press behaviour.
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		wv.setHapticFeedbackEnabled(false);

		// A package name containing amzn marks the Amazon build.
		if (getPackageName().toLowerCase().contains("amzn")) {
			isAmazon = true;
		}

		// init google listeners
		if (savedInstanceState != null)
			authPending = savedInstanceState.getBoolean("auth_state_pending");

		// Build a GoogleApiClient with AppInvite API for receiving deep links
		appInviteClient = new GoogleApiClient.Builder(this).addApi(AppInvite.API)
				.addApiIfAvailable(Wearable.API)
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult connectionResult) {

					}
				}).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

					@Override
					public void onConnected(Bundle bundle) {

					}

					@Override
					public void onConnectionSuspended(int i) {
					}
				}).build();
		appInviteClient.connect();
	}

	/**
	 * Builds the license dialog: id 1 offers a retry, any other id a buy
	 * button.
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 gives the retry text and button, any other id the buy text and button.
		boolean retry = id == 1;

		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
				.setMessage(retry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body);

		return builder.setPositiveButton(retry ? R.string.retry_button : R.string.buy_button,
				new DialogInterface.OnClickListener() {
					// The listener keeps its own copy of the retry choice, set when the listener
					// is made.
					boolean mRetry;

					{
						mRetry = retry;
					}

					public void onClick(DialogInterface dialog, int which) {
						if (mRetry) {
							performLicenseCheck();
						} else {
							// The buy path opens the app's market page and closes the activity.
							final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://market.android.com/details?id=" + getPackageName()));
							startActivity(marketIntent);
							finish();
						}
					}
				}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The checker exists only if checkLicense ran, so it is checked for null first.
		if (licenseChecker != null) {
			licenseChecker.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates the shared foreground flag, then sends a local broadcast so other listeners in
		// the app learn of the pause.
		AppState.setApplicationInForeground(false);
		final Intent i = new Intent("com.solbezo.android.onPause");
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.setApplicationInForeground(true);
		// Runs the Play Services check on every resume, so a missing service shows its dialog or
		// closes the app each time the activity comes back.
		checkPlayServices();

		// let js activity know we have resumed
		final Intent i = new Intent("com.solbezo.android.onResume");
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * Save authorization resolution state here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putBoolean("auth_state_pending", authPending);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Fit client is reconnected only if connectFit has already built it.
		if (fitClient != null)
			fitClient.connect();
		if (appInviteClient != null)
			appInviteClient.connect();

		registerDeepLinkReceiver();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clients are disconnected only when connected, and the deep link receiver is removed to
		// match its registration in onStart.
		if (fitClient != null && fitClient.isConnected()) {
			fitClient.disconnect();
		}
		if (appInviteClient != null && appInviteClient.isConnected()) {
			appInviteClient.disconnect();
		}
		unregisterDeepLinkReceiver();
	}

	/**
	 * Reports three outcomes to the script: an error when the client is null, an error when it is
	 * not connected, and success when it is connected.
	 */
	public void checkFitConnection(final CallbackContext context) {
		if (fitClient != null)
			if (!fitClient.isConnected())
				context.error("mGoogleFitApiClient not connected!!!");
			else
				context.success("mGoogleFitApiClient connected!");
		else
			context.error("mGoogleFitApiClient is null!");
	}

	public GoogleApiClient getAppInviteClient() {
		return this.appInviteClient;
	}

	/**
	 * Which data set is written depends on a stored preference read in the task.
	 */
	public void insertFitnessData(final JSONObject data, final CallbackContext context) {
		new InsertFitnessDataTask().execute(data, context);
	}

	// A single connection to read personal details from Google Fit
	private class ReadPersonalDetailsTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// Weight and height stay -1 when no matching value is found, and the script receives
			// them as such.
			Float weight = -1.0f;
			Float height = -1.0f;
			final JSONObject data = (JSONObject) params[0];
			final CallbackContext context = (CallbackContext) params[1];

			final Calendar cal = Calendar.getInstance();
			final Date now = new Date();
			cal.setTime(now);
			final long endTime = cal.getTimeInMillis();
			// Reads the ten years before now, with a limit of one point per data type.
			cal.add(Calendar.YEAR, -10);
			final long startTime = cal.getTimeInMillis();

			final DataReadRequest readRequest = new DataReadRequest.Builder().read(DataType.TYPE_HEIGHT)
					.read(DataType.TYPE_WEIGHT).read(DataType.TYPE_BASAL_METABOLIC_RATE)
					.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS).setLimit(1).build();

			final PendingResult<DataReadResult> pendingRes = Fitness.HistoryApi.readData(fitClient, readRequest);
			// The await blocks for up to a minute, which is why this runs in doInBackground rather
			// than on the UI thread.
			final DataReadResult result = pendingRes.await(1, TimeUnit.MINUTES);

			if (result.getDataSets().size() > 0) {
				for (final DataSet dataSet : result.getDataSets()) {
					for (final DataPoint dp : dataSet.getDataPoints()) {
						for (final Field field : dp.getDataType().getFields()) {
							// When several points hold a field, the last one read wins.
							if (field.equals(Field.FIELD_WEIGHT))
								weight = dp.getValue(field).asFloat();
							if (field.equals(Field.FIELD_HEIGHT))
								height = dp.getValue(field).asFloat();
							if (field.equals(Field.FIELD_CALORIES))
								dp.getValue(field).asFloat();
						}
					}
				}
			}

			try {
				data.put("weight", weight);
				data.put("height", height);
				final PluginResult dataResult = new PluginResult(PluginResult.Status.OK, data);
				// Keeping the callback leaves the script's callback open for later results.
				dataResult.setKeepCallback(true);
				context.sendPluginResult(dataResult);
			} catch (final JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	// A single connection to write personal details to Google Fit
	private class WritePersonalDetailsTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			final JSONObject personalDetails = (JSONObject) params[0];
			final CallbackContext context = (CallbackContext) params[1];

			final PersonalDetails pd = new PersonalDetails(personalDetails);

			final float weight = pd.getWeight();
			// Height is divided by 100, so a value of 180 is written as 1.8.
			final float height = pd.getHeight() / 100;
			final float bmr = pd.getBmr();

			final Calendar cal = Calendar.getInstance();
			final Date now = new Date();
			cal.setTime(now);

			final DataSet weightDataSet = DataSet
					.create(new DataSource.Builder().setAppPackageName(getApplicationContext().getPackageName())
							.setDataType(DataType.TYPE_WEIGHT).setName("BasicSessions - weight").setType(DataSource.TYPE_RAW)
							.build());
			// All three data sets share one timestamp, taken from the calendar set to now.
			DataPoint dp = weightDataSet.createDataPoint().setTimestamp(cal.getTimeInMillis(), TimeUnit.MILLISECONDS);
			dp.getValue(Field.FIELD_WEIGHT).setFloat(weight);
			weightDataSet.add(dp);

			final DataSet heightDataSet = DataSet.create(new DataSource.Builder()
					.setAppPackageName(getApplicationContext().getPackageName()).setDataType(DataType.TYPE_HEIGHT)
					.setName("BasicSessions - height").setType(DataSource.TYPE_RAW).build());
			dp = heightDataSet.createDataPoint().setTimestamp(cal.getTimeInMillis(),
					TimeUnit.MILLISECONDS);
			dp.getValue(Field.FIELD_HEIGHT).setFloat(height);
			heightDataSet.add(dp);

			final DataSet bmrDataSet = DataSet.create(new DataSource.Builder()
					.setAppPackageName(getApplicationContext().getPackageName())
					.setDataType(DataType.TYPE_BASAL_METABOLIC_RATE).setName("BasicSessions - bmr")
					.setType(DataSource.TYPE_DERIVED).build());
			dp = bmrDataSet.createDataPoint().setTimestamp(cal.getTimeInMillis(), TimeUnit.MILLISECONDS);
			dp.getValue(Field.FIELD_CALORIES).setFloat(bmr);
			bmrDataSet.add(dp);

			// The three inserts run one after another, each waiting up to a minute, so the task
			// can take up to three minutes.
			final PendingResult<com.google.android.gms.common.api.Status> weightPending = Fitness.HistoryApi
					.insertData(fitClient, weightDataSet);
			final com.google.android.gms.common.api.Status weightStatus = weightPending.await(1, TimeUnit.MINUTES);

			final PendingResult<com.google.android.gms.common.api.Status> heightPending = Fitness.HistoryApi
					.insertData(fitClient, heightDataSet);
			final com.google.android.gms.common.api.Status heightStatus = heightPending.await(1, TimeUnit.MINUTES);

			final PendingResult<com.google.android.gms.common.api.Status> bmrPending = Fitness.HistoryApi
					.insertData(fitClient, bmrDataSet);
			final com.google.android.gms.common.api.Status bmrStatus = bmrPending.await(1, TimeUnit.MINUTES);

			// Success is reported only if all three inserts succeeded; any failure gives a single
			// error with no detail about which one failed.
			if (weightStatus.isSuccess() && heightStatus.isSuccess() && bmrStatus.isSuccess())
				context.success("insertPersonalDetailsDataTask complete!");
			else
				context.error("insertPersonalDetailsDataTask failed!");

			return null;
		}

	}

	// A single connection to insert fitness data
	private class InsertFitnessDataTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			final JSONObject data = (JSONObject) params[0];
			final CallbackContext context = (CallbackContext) params[1];
			DataSet s = null;

			final SharedPreferences prefs = getApplicationContext().getSharedPreferences("solbezo", Context.MODE_PRIVATE);
			// The preference is stored as a string; parseBoolean of the default none is false, so
			// unless the value is true the per-round interval set is written instead of one
			// whole-session segment.
			if (Boolean.parseBoolean(prefs.getString("gFit_includeRest", "none"))) {
				s = buildSessionDataSet(data);
			} else {
				s = buildIntervalDataSet(data);
			}

			final PendingResult<com.google.android.gms.common.api.Status> pendingResult = Fitness.HistoryApi
					.insertData(fitClient, s);
			final com.google.android.gms.common.api.Status insertStatus = pendingResult.await(1, TimeUnit.MINUTES);
			// An unsuccessful insert reports an error and returns early, so success is reported
			// only once the insert succeeds.
			if (!insertStatus.isSuccess()) {
				context.error("insertFitnessDataTask failed!");
				return null;
			}
			context.success("insertFitnessDataTask complete!");
			return null;
		}
	}

	private class DisableFitTask extends AsyncTask<Object, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			final CallbackContext context = (CallbackContext) params[0];
			// A null client sends no answer to the script; a client that is not connected gets a
			// success message and is kept.
			if (fitClient != null) {
				if (fitClient.isConnected()) {
					final PendingResult<com.google.android.gms.common.api.Status> result = Fitness.ConfigApi
							.disableFit(fitClient);
					// Waits without a time limit for the disable call.
					final com.google.android.gms.common.api.Status status = result.await();

					// Status code 5010 is reported as success and any other code as an error, and
					// the code is logged; either way the client is dropped, so later calls find it
					// null.
					if (status.getStatusCode() == 5010) {
						context.success("Google Fit disabled");
						fitClient = null;
					} else {
						Log.d("BasicSessions", "status.getStatusCode() = " + status.getStatusCode());
						context.error("Google fit not disabled!");
						fitClient = null;
					}
				} else {
					context.success("mGoogleFitApiClient not connected");
				}
			}

			return true;
		}
	}

	public void openTtsSettings() {
		final Intent intent = new Intent();
		intent.setAction("com.android.settings.TTS_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The settings screen is started under request code 7, which onActivityResult sends to its
		// default branch.
		startActivityForResult(intent, 7);
	}

	/**
	 * Receives the result of the license check.
	 */
	private class AuthStateListener implements LicenseCallback {
		@Override
		public void onLicensed(final int reason) {
			if (isFinishing()) {
				return;
			}

			notLicensed = false;
		}

		@Override
		public void onLicenseError(int errorCode) {
			if (isFinishing())
				return;

			// The formatted error message is not used afterwards, so a license error changes no
			// state.
			String.format(getString(R.string.application_error), errorCode);
		}

		@Override
		public void onNotLicensed(final int reason) {
			if (isFinishing()) {
				return;
			}
			// 561: the user is not licensed
			if (reason == 561) {
				// Don't allow access, user is not licensed. Show a dialog to
				// take action.
				notLicensed = true;
				// False selects dialog id 0, the buy dialog.
				showLicenseDialog(false);
			}
		}
	}

	/**
	 * Reports the flag set by AuthStateListener; it stays false until a not-licensed answer with
	 * reason 561 arrives.
	 */
	public boolean isNotLicensed() {
		return notLicensed;
	}
}
