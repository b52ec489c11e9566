package com.solbezo.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample.MyService;

import calories.CalorieCalculator;

import activities.ActivityTypeMapper;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleFitIntentService extends IntentService {
	private GoogleApiClient apiClient;
	private JSONObject workoutDetails;
	private JSONObject personalDetails;
	private Boolean lastRestEnabled = false;
	private Boolean activeCaloriesEnabled = false;
	private boolean debugLogging = false;
	private boolean lifecycleLogging = false;
	private boolean unusedFlag = false;

	// Usefull for synchronizing async tasks
	private final Object lock = new Object();

	private static String TAG = GoogleFitIntentService.class.getSimpleName();
	
	/**
	 * Workouts of these activity types never get active calories estimated, whatever the user
	 * setting.
	 */
	private static String[] activityTypesWithoutCalorieEstimate = {"other","unknown","HIIT","Interval_Training"};

	public GoogleFitIntentService() {
		super("GoogleFitIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (this.lifecycleLogging) {
			Log.i(TAG, "onCreate()");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.lifecycleLogging) {
			Log.i(TAG, "onDestroy()");
		}

		// Disconnect
		if (this.lifecycleLogging) {
			Log.d(TAG, "Disconnecting mGoogleFitApiClient");
		}
		// The client is null when no intent reached insertWorkout, so it is checked before use.
		if (this.apiClient != null) {
			if (this.apiClient.isConnected()) {
				this.apiClient.disconnect();
				if (this.debugLogging) {
					Log.d(TAG, "Google Fit disconnected!");
				}
			}
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			JSONObject doneworkoutDetails = new JSONObject();
			// This action string must match the one set in enqueueInsert.
			if ("com.solbezo.android.action.INSERT_GOOGLE_FIT_DATA".equals(action)) {
				try {
					// If the extra is not valid JSON, an empty object is passed on and
					// insertWorkout still runs.
					doneworkoutDetails = new JSONObject(intent.getStringExtra("com.solbezo.android.extra.DONE_WORKOUT_DETAILS"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				insertWorkout(doneworkoutDetails);
			}
		}
	}

	private class InsertDataTask extends AsyncTask<Object, Void, Void> {

		protected Void doInBackground(Object... params) {
			JSONObject workout = (JSONObject) params[0];
			int includeRest = 0;

			try {
				// Only the value 1 turns rest segments on; a missing key leaves 0 and therefore
				// false.
				includeRest = workout.getInt("includeRest");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Boolean boolIncludeRest = false;
			if (includeRest == 1) {
				boolIncludeRest = true;
			}
			if (debugLogging) {				
				Log.d(TAG, "includeRest =  " + includeRest);
			}

			// FIRST create the DataSets
			// ------------------------------------------------------------------------
			DataSet[] createdDataSets = createDataSets(workout, boolIncludeRest);
			DataSet dataSetActivity = createdDataSets[0];
      DataSet dataSetCalorie  = createdDataSets[1];
			DataSet dataSetBMR      = createdDataSets[2];
			// A workout without the times or name that createDataSets needs gives no data sets:
			// nothing is inserted and the waiting intent thread is released.
			if (dataSetActivity == null) {
				synchronized (lock) {
					lock.notifyAll();
				}
				return null;
			}

			// THEN perform the Insertion Requests for the DataSets.
			if (debugLogging) {
				Log.i(TAG, "Inserting the dataset in the History API");
			}
			// Each await may take up to one minute; the wait in insertWorkout covers all three.
			com.google.android.gms.common.api.Status activityInsertStatus = Fitness.HistoryApi.insertData(apiClient, dataSetActivity).await(1, TimeUnit.MINUTES);
			// The calorie and BMR statuses default to the activity status so a skipped insert does
			// not fail the combined success check below.
			com.google.android.gms.common.api.Status calorieInsertStatus = activityInsertStatus;
			com.google.android.gms.common.api.Status bmrInsertStatus = activityInsertStatus;
			
			// The BMR set is only considered when the calorie set has points; both are filled
			// together, and only when active calories are enabled.
			if (dataSetCalorie.isEmpty()){
				Log.i(TAG, "caloriesExpendedDataSet is empty! Skipping Expended Calories insertData...");
			} 
			else
			{
				Log.i(TAG, "caloriesExpendedDataSet is NOT empty! Inserting caloriesExpendedDataSet..");
				calorieInsertStatus = Fitness.HistoryApi.insertData(apiClient, dataSetCalorie).await(1, TimeUnit.MINUTES);
				
				Log.i(TAG, "Inserting BMRDataSet..");
				if (dataSetBMR.isEmpty()){
					Log.i(TAG, "dataSetBMR is empty! Skipping BMR insertData...");
				} 
				else
				{
					bmrInsertStatus = Fitness.HistoryApi.insertData(apiClient, dataSetBMR).await(1, TimeUnit.MINUTES);	
				}
			}
						
			// Before querying the data, check to see if the insertion activity
			// succeeded.
			if (activityInsertStatus.isSuccess() && calorieInsertStatus.isSuccess() && bmrInsertStatus.isSuccess()) {

				if (debugLogging) {
					Log.i(TAG, "Data insert was successful!");
				}

				if (lifecycleLogging) {
					Log.d(TAG, "insertFitnessDataTask complete!");
				}
				
				// READ the data that is inserted 
				
				if (debugLogging) {
					Log.e(TAG,
							"------------------DATA INSERTED----------------------");
				
					// Log the inserted data set
					logDataSet(dataSetActivity);
				
					Log.e(TAG,
							"------------------READ the DATA INSERTED----------------------");

					// Build data read request
					DataReadRequest readRequest = buildReadRequest();

					// log the read data
					DataReadResult dataReadResult = Fitness.HistoryApi.readData(
							apiClient, readRequest).await(1, TimeUnit.MINUTES);
					logReadResult(dataReadResult);
				}

				// Unlock other async task, if any
				synchronized (lock) {
					if (lifecycleLogging) {
						Log.d(TAG, "Releasing object lock..");
					}
					lock.notifyAll();
				}
			} else {
				if (debugLogging) {
					Log.i(TAG, "There was a problem inserting the dataset.");
				}

				// Unlock other async task, if any
				synchronized (lock) {
					if (lifecycleLogging) {
						Log.d(TAG, "Releaseing object lock..");
					}
					lock.notifyAll();
				}
			}

			return null;
		}

	}

	/**
	 * Creates the DataSets (Activity Segment, Calories Expended, BMR)
	 * that are pushed to Google Fit
	 */
	private DataSet[] createDataSets(JSONObject workout, Boolean includeRestSegments) {
		if (debugLogging){
			Log.i(TAG, "Creating a new data insert request");
		}

		long startTime = 0;
		long endTime = 0;
		DataSet dataSetActivity = null;
		DataSet dataSetCalorie = null;
		DataSet dataSetBMR = null;
	
		try {
			endTime = workout.getLong("endTime");
			startTime = workout.getLong("startTime");

			if (debugLogging) {
				Log.e(TAG, getPackageName());
			}

			// Define the Activity DataSource "Segment Source" (used for Total Workout Duration)
			DataSource dataSourceActivity = new DataSource.Builder()
					.setAppPackageName(getPackageName())
					.setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
					.setName(TAG + workout.getString("name"))
					.setType(DataSource.TYPE_RAW).build();
			dataSetActivity = DataSet.create(dataSourceActivity);			
			
			// Define the Calories Expended DataSource
			 DataSource dataSourceCalorie = new DataSource.Builder()
			 .setAppPackageName(getPackageName())
			 .setDataType(DataType.TYPE_CALORIES_EXPENDED)
			 .setName(TAG + workout.getString("name"))
			 .setType(DataSource.TYPE_RAW).build();
			 dataSetCalorie = DataSet.create(dataSourceCalorie);
			
			Log.d(TAG, "Also get the BMRDataSet based on the BMR which we used for calculation of Calories...");
				DataSource dataSourceBMR = new DataSource.Builder()
				.setAppPackageName(getPackageName())
				.setDataType(DataType.TYPE_BASAL_METABOLIC_RATE)
				.setType(DataSource.TYPE_DERIVED).build();
				dataSetBMR = DataSet.create(dataSourceBMR);
			
			////////////////////////////////////////////////////////////////////////////////////////////////
			// Add data points to the DataSets
			if (this.activeCaloriesEnabled) {
				DataPoint dataPointExpendedCalories;
				Log.d(TAG, "Estimate Active Calories is enabled");
				Log.d(TAG, "Getting active calories estimate for total workout ...");
				CalorieCalculator calorieCalculator = new CalorieCalculator();
				String [] calorieDetails = calorieCalculator.estimateCalories(workout, this.personalDetails);
				
				Float activeCalories    = Float.parseFloat(calorieDetails[0]);
				Log.i(TAG, "Active Calories Expended = " + activeCalories + "Cal");
				
				Float inActiveCalories  = Float.parseFloat(calorieDetails[1]);
				Log.i(TAG, "Inactive Calories Expended = " + inActiveCalories + "Cal");
				
				Float totalCalories 	= activeCalories + inActiveCalories;
				Log.i(TAG, "TOTAL Calories Expended = " + totalCalories + "Cal");
																
				// [START insert Calories Expended DataPoint]
				Log.i(TAG, "In case of Google Fit write total calories (since we need to also insert inactive calories)");
				// A single point covers the whole workout and holds active plus inactive calories.
				dataPointExpendedCalories = dataSetCalorie.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
				dataPointExpendedCalories.getValue(Field.FIELD_CALORIES).setFloat(totalCalories);
				dataSetCalorie.add(dataPointExpendedCalories);
				// [END insert Calories Expended DataPoint]
				
				// Add data Points to the DataSet dataSetBMR				
				DataPoint dataPointBMR = dataSetBMR
						.createDataPoint()
						.setTimestamp(startTime, TimeUnit.MILLISECONDS);
				
				float bmrPerDay = new CalorieCalculator().computeBmr(this.personalDetails);
				Log.d(TAG, "BMR = " + bmrPerDay + " Cal/day");
				
				dataPointBMR.getValue(Field.FIELD_CALORIES).setFloat(bmrPerDay);				
				dataSetBMR.add(dataPointBMR);
				
			}
			// [END insert  calories+BMR DataPoint]
			
			// Add data Points to the DataSet dataSetActivity (It contains the Activity Segments for each Round of the workout).
			int millisPerSecond = 1000;
			long workInterval = 0;
			long breakInterval = 0;
			int rounds = 0;

			// Get the work, break and round details
			if (!workout.getString("type").equals("timer")) {
				// Counter workouts measure work as counts times interval seconds; timer workouts
				// use the work value directly. Both convert seconds to milliseconds.
				workInterval = workout.getInt("counts")	* workout.getInt("interval") * millisPerSecond;
				breakInterval = workout.getInt("rest") * millisPerSecond;
				rounds = workout.getInt("rounds");
			} else {
				workInterval = workout.getInt("work") * millisPerSecond;
				breakInterval = workout.getInt("rest") * millisPerSecond;
				rounds = workout.getInt("rounds");
			}
			
			// Date Formatting
			Format formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			
			// Get the Activity Identifier
			Log.d(TAG, "Getting the Google Fit Activity Id");
			String activityId = ActivityTypeMapper.toGoogleFitActivity(workout.getString("activityType")); 
			for (int i = 0; i < rounds; i++) {
				// Rounds are spaced by work plus rest even when rest segments are not written. For
				// example, counts 8, interval 2 and rest 10 give 16000 ms work and 10000 ms rest,
				// so round 2 (i = 1) spans start+26000 to start+42000.
				long startTimeSegment  = startTime + (workInterval + breakInterval) * i;
				long endTimeSegment = startTimeSegment + workInterval;
				
				// [START Add a new segment to the dataSetActivity.]
				DataPoint segment = dataSetActivity.createDataPoint()
						.setTimeInterval(startTimeSegment, endTimeSegment,
								TimeUnit.MILLISECONDS);
				segment.getValue(Field.FIELD_ACTIVITY).setActivity(activityId);
				dataSetActivity.add(segment);				
				// [END Add a new segment to the dataSetActivity.]
				
				
				// Add a new rest segment.
				if (includeRestSegments){
					// The final round's work segment is already added; only its trailing rest
					// depends on lastRestEnabled.
					if(lastRestEnabled || i != rounds -1) {				
						long startTimeSegmentRest = endTimeSegment;
						long endTimeSegmentRest = startTimeSegmentRest + breakInterval;
						
						DataPoint segmentRest = dataSetActivity.createDataPoint()
								.setTimeInterval(startTimeSegmentRest, endTimeSegmentRest,
										TimeUnit.MILLISECONDS);
						// Rest segments carry the same activity as the work segments rather than a
						// separate rest activity.
						segmentRest.getValue(Field.FIELD_ACTIVITY).setActivity(activityId);
						dataSetActivity.add(segmentRest);
					} else {
						// No rest segment after the last round; this round is not logged either
						break;
					}
				}

				if (debugLogging) {
					Log.i(TAG,
							"\t---------------------------------------------------------");
					Log.i(TAG, "\tRound " + (i + 1));
					Log.i(TAG,
							"\tStart: "
									+ formatter.format(startTimeSegment));
					Log.i(TAG,
							"\tEnd: " + formatter.format(endTimeSegment));
				}
				
			}

	
		} catch (JSONException e) {
			e.printStackTrace();
	}
		
	// Fixed order: activity, calories, BMR. InsertDataTask reads the array by these indices. After
	// a JSONException, entries not yet created stay null, and InsertDataTask then inserts nothing.
	DataSet[] dataSets = new DataSet[3];
	dataSets[0] =  dataSetActivity;
	dataSets[1] =  dataSetCalorie;
	dataSets[2] =  dataSetBMR;
	
	return dataSets;

	} // END of createDataSets(JSONObject workout, Boolean includeRestSegments)

	// --------------------------- Fitness Data App ---------------------------
	/**
	 * Access Google Fit data.
	 */
	private void buildFitnessClient() {
		// Create the Google API Client
		if (this.debugLogging) {
			Log.d(TAG, "in native buildFitnessClient()");
		}

		// The client of an earlier workout, whose insert has ended, is disconnected first.
		if (apiClient != null) {
			apiClient.disconnect();
		}
		apiClient = new GoogleApiClient.Builder(this)
				.addApi(Fitness.HISTORY_API)				
				.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
						.addConnectionCallbacks(
								new GoogleApiClient.ConnectionCallbacks() {
									@Override
									public void onConnected(Bundle bundle) {
										Log.d(TAG,
												"mGoogleFitApiClient Connected!!!");
										// Execute Tasks
										new InsertDataTask()
												.execute(workoutDetails);

									}

									@Override
									public void onConnectionSuspended(int cause) {
										// If your connection to the sensor gets
										// lost at some point,
										// you'll be able to determine the
										// reason and react to it here.
										if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
											if (debugLogging) {
												Log.i(TAG,
														"Connection lost.  Cause: Network Lost.");
											}

										} else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
											if (debugLogging) {
												Log.i(TAG,
														"Connection lost.  Reason: Service Disconnected");
											}
										}
									}
								})
						.addOnConnectionFailedListener(
								// Called whenever the API client fails to
								// connect.
								new GoogleApiClient.OnConnectionFailedListener() {
									@Override
									public void onConnectionFailed(
											ConnectionResult result) {												
										if (debugLogging) {
											// Log the error
											Log.e(TAG,
													"Connection failed. Cause: "
															+ result.toString());
										}
										
										// Unlock other async task, if any
										synchronized (lock) {
											if (lifecycleLogging) {
												Log.d(TAG, "Releaseing object lock..");
											}
											lock.notifyAll();
										}
									}
								}).build();
	}

	
	/**
	 * Log a data set
	 */
	private void logDataSet(DataSet dataSet) {
		Log.i(TAG,
				"Data returned for Data type: "
						+ dataSet.getDataType().getName());

		// Date Formatting
		Format formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

		for (DataPoint dataPoint : dataSet.getDataPoints()) {

			// Calculate total seconds
			long startTime = dataPoint.getStartTime(TimeUnit.SECONDS);
			long endTime = dataPoint.getEndTime(TimeUnit.SECONDS);
			// Whole seconds only; sub-second parts of the interval are dropped.
			int duration = (int) (endTime - startTime);

			
			// Filter Still (PAUSES) data points here
			boolean doNotLogStillDataPoint = false;
			// Activity segments whose value is "still" are treated as pauses and left out of the
			// log.
			if (dataPoint.getDataType().equals(DataType.TYPE_ACTIVITY_SEGMENT)){

				for (Field field : dataPoint.getDataType().getFields()) {
					if (dataPoint.getValue(field).asActivity()
							.equals("still")) {
						doNotLogStillDataPoint = true;
					}

				}
			}
			
			// if this is a pause then skip (not added to the list)

			if (doNotLogStillDataPoint) {
				continue;
			}
			
			Log.d(TAG,
					"--------------------------------------------");
			Log.i(TAG, "Data point:");
			Log.i(TAG,
					"Data source: "
							+ dataPoint.getDataSource().getAppPackageName());
			Log.i(TAG, "\tType: " + dataPoint.getDataType().getName());
			Log.i(TAG, "\tStart: "
					+ formatter.format(dataPoint.getStartTime(TimeUnit.MILLISECONDS)));
			Log.i(TAG, "\tEnd: "
					+ formatter.format(dataPoint.getEndTime(TimeUnit.MILLISECONDS)));
			

			Log.i(TAG, "\tTotal Time: " + MyService.formatDuration(duration));

						
			for (Field field : dataPoint.getDataType().getFields()) {		
				if (field.equals(Field.FIELD_ACTIVITY)) {					
					Log.i(TAG,
							"\tField: "
									+ field.getName()
									+ " Value: "
									+ dataPoint.getValue(field).asActivity()
					);
				} else {
					Log.i(TAG,
							"\tField: " + field.getName() + " Value: "
									+ dataPoint.getValue(field));
				}
			}

						

		}
	}

	/**
	 * Log a record of the query result.
	 */
	private void logReadResult(DataReadResult dataReadResult) {
		// If the DataReadRequest object specified aggregated data, dataReadResult
		// will be returned as buckets containing DataSets, instead of just
		// DataSets.
		if (dataReadResult.getBuckets().size() > 0) {
			Log.i(TAG,
					"Number of returned buckets of DataSets is: "
							+ dataReadResult.getBuckets().size());
			for (Bucket bucket : dataReadResult.getBuckets()) {
				List<DataSet> dataSets = bucket.getDataSets();
				for (DataSet dataSet : dataSets) {
					logDataSet(dataSet);
				}
			}
		} else if (dataReadResult.getDataSets().size() > 0) {
			Log.i(TAG,
					"Number of returned DataSets is: "
							+ dataReadResult.getDataSets().size());
			int i = 0;
			for (DataSet dataSet : dataReadResult.getDataSets()) {
				Log.e(TAG,
						"DataSet: " + ++i + " (DataSource is: "
								+ dataSet.getDataSource().getAppPackageName()
								+ ")");
				logDataSet(dataSet);
			}
		}
	}

	/**
	 * Return a {@link DataReadRequest} for the last 3 days.
	 */
	private DataReadRequest buildReadRequest() {
		// Setting a start and end date using a range of 3 days
		// before this moment.
		Calendar cal = Calendar.getInstance();
		Date now = new Date();
		cal.setTime(now);
		long endTime = cal.getTimeInMillis();
		// Calendar.add rolls into the previous month or year as needed, so the range is always
		// three days back from now.
		cal.add(Calendar.DAY_OF_YEAR, -3);
		long startTime = cal.getTimeInMillis();

		Format formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

		if (this.debugLogging) {
			Log.i(TAG, "Range Start: " + formatter.format(startTime));
		}

		if (this.debugLogging) {
			Log.i(TAG, "Range End: " + formatter.format(endTime));
		}

		return new DataReadRequest.Builder()
				.read(DataType.TYPE_ACTIVITY_SEGMENT)
				.read(DataType.TYPE_CALORIES_EXPENDED)
				.read(DataType.TYPE_BASAL_METABOLIC_RATE)
				.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
				.build();
	}

	private void insertWorkout(JSONObject workout) {
		this.workoutDetails = workout;
		

		// Read the user settings
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
				"solbezo", Context.MODE_PRIVATE);
		
		try {
			// Without saved personal details no calories are estimated.
			String personalDetailsLocal = prefs.getString("personalDetailsLocal", null);
			this.personalDetails = personalDetailsLocal == null ? null : new JSONObject(personalDetailsLocal);
			this.lastRestEnabled = Boolean.parseBoolean(prefs.getString("enableLastRest", "false"));
			this.activeCaloriesEnabled = personalDetailsLocal != null && Boolean.parseBoolean(prefs.getString("enableActiveCalories", "false"));
			
			String activityType = workout.getString("activityType");
			Log.d(TAG,"activityType = " + activityType);
			// This must come after the preference read above, or the stored setting would override
			// it for these activity types.
			if (Arrays.asList(activityTypesWithoutCalorieEstimate).contains(activityType)){
			Log.d(TAG,"No estimating active calories for the activity = " + activityType);
			this.activeCaloriesEnabled = false;
			}
			
			Log.e(TAG, "mPersonalDetails = " + this.personalDetails);
			Log.e(TAG, "mEnableLastRest = " + this.lastRestEnabled);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Create a Google Fit Client object and connect to Google Fit
		// (Note: If the mGoogleFitApiClient is not connected nothing will
		// happen and the user won't be notified if there is an error )
		buildFitnessClient();
		// connect() returns at once; onConnected then starts InsertDataTask, while this thread
		// blocks on lock below to keep the service alive during the insert.
		apiClient.connect();
		
		// LOCK the thread to work on the InsertDataTask
		synchronized (lock) {
			try {
				if (lifecycleLogging) {
					Log.d(TAG, "Waiting on object..");
				}
				// The wait is capped at 4 minutes, the connection and the three inserts of up to a
				// minute each, so the intent thread always returns, after which IntentService may
				// stop and onDestroy disconnects the client. The notifyAll calls in InsertDataTask
				// and onConnectionFailed can end it early. A notify that fires before this wait
				// starts is not remembered, and the wait then runs its full 4 minutes.
				lock.wait(4 * 60000); // 4 minutes i.e. 4*60*1000
			} catch (InterruptedException ex) {
				if (lifecycleLogging) {
					Log.e("Message", "Interrupted Exception while getting lock" + ex.getMessage());
				}
			}
		}

	}

	/**
	 * Starts to insert the workout details to Google Fit
	 * 
	 * @param context
	 *            provides access to Application specific activities
	 */
	public static void enqueueInsert(Context context,
			JSONObject workoutDetails) {
		Intent intent = new Intent(context, GoogleFitIntentService.class);
		intent.setAction("com.solbezo.android.action.INSERT_GOOGLE_FIT_DATA");
		// The workout travels as a JSON string extra and is parsed back in onHandleIntent.
		intent.putExtra("com.solbezo.android.extra.DONE_WORKOUT_DETAILS", workoutDetails.toString());
		context.startService(intent);
	}
}
