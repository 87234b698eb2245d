/*
 * Represents one recorded workout and moves it between an in-memory object, the local SQLite
 * "workouts" table and a remote server reached by HTTP POST. createFromCursor turns rows into
 * objects, and create and update write them back. Checkpoints live in their own table and are tied
 * to a workout through its local row id. Syncing uploads unsynced rows with their checkpoints,
 * marks them synced locally, then downloads the user's server workouts whose UUIDs are not already
 * on the device. getAll, getAllUUIDs, getWorkoutsCount, getLastWorkout and getAllUnsynced all skip
 * rows flagged as crashed.
 */
package com.renretro.app.pro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Workout {
	
	/**
	 * Local SQLite row id, set only through setID or createFromCursor; create returns the new id
	 * without storing it here.
	 */
	private long    id;
	/**
	 * Key used in every server call here (upload, exclude list, delete), where the local id is not
	 * sent.
	 */
	private String  uuid;
	private int     activityID;
	private int     userID;
	/**
	 * True once the server has accepted the workout, or when it was downloaded from the server;
	 * getAllUnsynced selects rows where it is stored as 0.
	 */
	private boolean synced;
	/**
	 * Rows with this set are left out of the per-user queries; fixAllCrashed repairs their end
	 * date but leaves the flag set.
	 */
	private boolean crashed;
	/**
	 * Held as strings in the yyyy-MM-dd HH:mm:ss form that getDuration parses; they are stored and
	 * sent unchanged.
	 */
	private String  startDate;
	private String  endDate;
	private String  created;
	private int     distance;
	private double  avgSpeed;
	private double  maxSpeed;
	private double  avgAltitude;
	private int     calories;
	
	public long getID() {
		return this.id;
	}

	public void setID(long id) {
		this.id = id;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public int getUserID() {
		return this.userID;
	}
	
	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getActivityID() {
		return this.activityID;
	}
	
	public void setActivityID(int activityID) {
		this.activityID = activityID;
	}

	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	public boolean isCrashed() {
		return crashed;
	}

	public void setCrashed(boolean crashed) {
		this.crashed = crashed;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public double getAvgSpeed() {
		return this.avgSpeed;
	}
	
	public void setAvgSpeed(double avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
	
	public double getMaxSpeed() {
		return this.maxSpeed;
	}
	
	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	
	public double getAvgAltitude() {		
		return avgAltitude;
	}

	public void setAvgAltitude(double avgAltitude) {
		this.avgAltitude = avgAltitude;
	}

	public int getCalories() {
		return this.calories;
	}
	
	public void setCalories(int calories) {
		this.calories = calories;
	}
	
	/**
	 * Returns the elapsed seconds from start to end, or 0 when the end is not after the start or
	 * either string fails to parse. For a start at 10:00:00 and an end at 10:05:30 on the same
	 * day, the difference is 330000 ms, which gives 330.
	 */
	public int getDuration() {
		
		int duration = 0;
		
		String startDate = getStartDate();
		String endDate = getEndDate();
		
		if (endDate != "") {		
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
			
			try {
				
				long date1 = inputFormat.parse(startDate).getTime();
				long date2 = inputFormat.parse(endDate).getTime();
				
				if (date1 < date2) {				
					// Integer division drops leftover milliseconds, so 1999 ms counts as 1 second.
					duration = (int) ((date2 - date1) / 1000);				
				}			
				
			} catch (ParseException e) { }
		}
		
		return duration;
	}
	
	// Syncs a workout with server
	
	public void sync() {
		// Sends every field and all checkpoints in one POST to api/workouts/create; on success the
		// synced flag is written back with update, so getAllUnsynced stops returning this workout.
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		
		JSONArray json_data;
		JSONArray json_checkpoints = new JSONArray();
		
		List<Checkpoint> checkpoints;
		
		// Prepare the form data
		
		postData.add(new BasicNameValuePair("auth_token", MainActivity.appSettings.getString("User.authToken")));
		postData.add(new BasicNameValuePair("uuid", this.getUuid()));
		postData.add(new BasicNameValuePair("activity_id", String.valueOf(this.getActivityID())));		
		postData.add(new BasicNameValuePair("distance", String.valueOf(getDistance())));
		postData.add(new BasicNameValuePair("max_speed", String.valueOf(getMaxSpeed())));
		postData.add(new BasicNameValuePair("avg_speed", String.valueOf(getAvgSpeed())));
		postData.add(new BasicNameValuePair("avg_altitude", String.valueOf(getAvgAltitude())));		
		postData.add(new BasicNameValuePair("calories", String.valueOf(getCalories())));
		postData.add(new BasicNameValuePair("start_date", getStartDate()));
		postData.add(new BasicNameValuePair("end_date", getEndDate()));
		
		// Transform all checkpoints into a single JSON array
		
		checkpoints = Checkpoint.getAll(this.getID());
		
		// Each checkpoint becomes a seven-element array in a fixed order: latitude, longitude,
		// speed, altitude, accuracy, timestamp, then showOnMap as 1 or 0. No keys are sent, so
		// reordering these puts changes the meaning of each value in the payload.
		for (Checkpoint checkpoint: checkpoints) {
			
			json_data = new JSONArray();
			
			try {
				
				json_data.put(checkpoint.getLatitude());
				json_data.put(checkpoint.getLongitude());
				json_data.put(checkpoint.getSpeed());		
				json_data.put(checkpoint.getAltitude());
				json_data.put(checkpoint.getAccuracy());
				json_data.put(checkpoint.getTimestamp());
				
				// Get the showOnMap value, transforming it to integer		
				int showOnMap = checkpoint.getShowOnMap() ? 1 : 0;		
				json_data.put(showOnMap);
				
				// Add array to a JSON array
				json_checkpoints.put(json_data);
				
			} catch (JSONException e) {
				// A checkpoint whose values JSONArray rejects (such as a NaN double) is dropped
				// before it is added, and the remaining checkpoints are still sent.
				e.printStackTrace();
			}		
		}
		
		// Add checkpoints array into POST request
		postData.add(new BasicNameValuePair("checkpoints", json_checkpoints.toString()));
			
		// Network errors, a non-JSON reply and a missing status or reason key all land in the
		// catch below and are only logged, leaving synced false so the next syncAll tries again.
		try {
					
			// Execute the HTTP POST request		
			String response = CustomHttpClient.executeHttpPost(Utils.getServer(MainActivity.ctx)+"api/workouts/create", postData).toString();
			
			// Convert JSONResponse to JSONObject
			JSONObject json = new JSONObject(response);
				
			// Check server response
			if (json.getBoolean("status")) {
				// Workout successfully created, update "synced" field
				this.setSynced(true);
				// Writes by local id, so this object must carry its row id, as objects built by
				// createFromCursor do.
				this.update();
				
				Utils.log("Workout #" + this.getID() +" (" + this.getUuid() + ") synced with server");
						
			} else {
				
				Utils.log("Workout #" + this.getID() + " (" + this.getUuid() + ") was not synced with server: " + response);
			
				// If the error was because of invalid auth_token
				// switch the logged-in flag off
				if (json.getString("reason").equals("invalid_auth_token")) {
					// An invalid token only clears the logged-in flag; the workout stays unsynced.
					MainActivity.appSettings.setBoolean("User.loggedIn", false);
				}							
			}

		} catch (Exception e) {		
			Utils.log("Workout #" + this.getID() + " (" + this.getUuid() + ") synced failed with exception: " + e.toString());
		}
	}
	
	// Syncs all unsynced local workouts with server, then fetches remote ones
	
	public static void syncAll(long userID) {
		
		// Sync local workouts
		List<Workout> workouts = getAllUnsynced(userID);			
		// Uploading first means freshly uploaded workouts already have local rows, so
		// syncAllRemote puts their UUIDs in the exclude list and does not download them back as
		// duplicates.
		for(Workout workout : workouts) {
			workout.sync();
		}
		
		// Sync remote workouts
		syncAllRemote(userID);
	}
	
	// Syncs remote workouts to the local device
	
	public static void syncAllRemote(long userID) {
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		// UUIDs of every non-crashed local workout for the user are passed to Utils.implode with a
		// comma separator and sent as the exclude field.
		List<String> existingUUIDs = Workout.getAllUUIDs(userID);

		postData.add(new BasicNameValuePair("auth_token", MainActivity.appSettings.getString("User.authToken")));
		postData.add(new BasicNameValuePair("exclude", Utils.implode(existingUUIDs, ",")));
		
		try {
			
			// Send request to server
			
			String response = CustomHttpClient.executeHttpPost(Utils.getServer(MainActivity.ctx)+"api/workouts/getall", postData).toString();
			JSONObject json = new JSONObject(response);
			
			// Check server response
			
			if (json.getBoolean("status")) {
				
				// The data field is read as a string and then parsed again into an array.
				JSONArray remoteWorkouts = new JSONArray(json.getString("data"));
				JSONObject remoteWorkout;
				
				// Process all workouts fetched from the server
				// creating them on the local smartphone as well
				
				for (int i = 0; i < remoteWorkouts.length(); i++) {
					
					// A missing key or wrong type in any element throws and ends the loop;
					// workouts created before that element stay in the local table.
					remoteWorkout = remoteWorkouts.getJSONObject(i);
											
					Workout workout = new Workout();		
					
					workout.setUuid(remoteWorkout.getString("uuid"));
					workout.setUserID(remoteWorkout.getInt("user_id"));
					workout.setActivityID(remoteWorkout.getInt("activity_id"));
					workout.setDistance(remoteWorkout.getInt("distance"));
					workout.setMaxSpeed(remoteWorkout.getDouble("max_speed"));
					workout.setAvgSpeed(remoteWorkout.getDouble("avg_speed"));
					workout.setAvgAltitude(remoteWorkout.getDouble("avg_altitude"));
					workout.setCalories(remoteWorkout.getInt("calories"));
					workout.setStartDate(remoteWorkout.getString("start_date"));
					workout.setEndDate(remoteWorkout.getString("end_date"));
					workout.setCreated(remoteWorkout.getString("created"));
					workout.setCrashed(false);
					// Marked synced so getAllUnsynced will not upload it again; its local id comes
					// from the insert in create.
					workout.setSynced(true);
									
					workout.create();
				}
				
			} else {
				
				// If the server refused the request, log it
				// and switch the logged-in flag off if auth_token is invalid

				Utils.log("Workout syncAllRemote failed with status=0");

				if (json.getString("reason").equals("invalid_auth_token")) {				
					MainActivity.appSettings.setBoolean("User.loggedIn", false);
				}
			}
			
		} catch (Exception e) {
			Utils.log("Workout syncAllRemote failed with exception: " + e.toString());
		}
	}
	
	// Creates a workout in local database
	
	public long create() {

		long row_id;
		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);
		ContentValues values = new ContentValues();
		
		values.put("uuid", this.getUuid());
		values.put("user_id", this.getUserID());
		values.put("activity_id", this.getActivityID());	
		values.put("distance", this.getDistance());
		values.put("max_speed", this.getMaxSpeed());
		values.put("avg_speed", this.getAvgSpeed());
		values.put("avg_altitude", this.getAvgAltitude());		
		values.put("calories", this.getCalories());
		// Booleans are stored as 1 or 0, which matches the == 1 checks in createFromCursor and the
		// synced = 0 and crashed = 0 filters.
		values.put("synced", this.isSynced());
		values.put("crashed", this.isCrashed());
		values.put("start_date", this.getStartDate());
		values.put("end_date", this.getEndDate());
		values.put("created", this.getCreated());	
		
		// insert returns the new row id, or -1 if the row could not be written; the caller gets
		// this value, and the id field is left unchanged.
		row_id = db.insert("workouts", null, values);	
		db.close();
		
		return row_id;
	}
	
	// Gets a local workout by id

	public static Workout get(long id) {	
		
		Workout workout = null;
		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);	
		Cursor cur = db.rawQuery("SELECT * FROM workouts WHERE id = " + id, null);
		
		if (cur != null) {
			
			cur.moveToFirst();			
			workout = createFromCursor(cur);
			
			cur.close();
		}
		
		return workout;
	}	
	
	// Gets workout UUID by id
	
	public static String getUUIDbyID(long id) {
		
		String uuid = null;
		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);	
		// delete uses this to get the server key while the local row still exists.
		Cursor cur = db.rawQuery("SELECT uuid FROM workouts WHERE id = " + id, null);
		
		if (cur != null) {
			
			cur.moveToFirst();			
			uuid = cur.getString(cur.getColumnIndex("uuid"));
			cur.close();
		}
		
		return uuid;
	}	
	
	// Gets the last local workout for user
	
	public static Workout getLastWorkout(int userID) {
		
		Workout workout = null;
		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);	
		// Picks the newest row by comparing created as text, which matches time order when created
		// uses a fixed-width, year-first form.
		Cursor cur = db.rawQuery("SELECT * FROM workouts WHERE user_id = " + userID + " AND crashed = 0 ORDER BY created DESC LIMIT 1", null);
		
		if (cur != null) {
			
			// moveToFirst is false on an empty result, so null is returned when the user has no
			// non-crashed workouts.
			if (cur.moveToFirst()) {
				workout = createFromCursor(cur);
			}
			cur.close();
		}
		
		return workout;
	}
	
	// Gets all local workouts for user
		
	public static List<Workout> getAll(int userID, String order) {
		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);		
		List<Workout> workoutList = new ArrayList<Workout>();
		
		// order is placed after ORDER BY start_date as raw SQL, so it is meant to be ASC or DESC;
		// WorkoutListActivity passes DESC to get the newest first.
		Cursor cur = db.rawQuery("SELECT * FROM workouts WHERE user_id = " + String.valueOf(userID) + " AND crashed = 0 ORDER BY start_date " + order, null);		
		
		while (cur.moveToNext()) {		
			workoutList.add(createFromCursor(cur));
		}
		
		cur.close();
		
		return workoutList;
	}
	
	// Gets all workouts UUIDs for user
		
	public static List<String> getAllUUIDs(long userID) {
		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);		
		List<String> uuidList = new ArrayList<String>();
		
		Cursor cur = db.rawQuery("SELECT uuid FROM workouts WHERE user_id = " + String.valueOf(userID) + " AND crashed = 0", null);		
		
		while (cur.moveToNext()) {		
			uuidList.add(cur.getString(cur.getColumnIndex("uuid")));
		}
		
		cur.close();
		
		return uuidList;
	}
	
	// Counts the number of workouts for user

	public static int getWorkoutsCount(int userID) {
		
		String countQuery;
		int workoutsCount = 0;
		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);	
		
		// Counts by fetching the matching rows and taking the cursor's row count, using the same
		// filter as getAll.
		countQuery = "SELECT * FROM workouts WHERE user_id = " + String.valueOf(userID) + " AND crashed = 0";
		
		Cursor cur = db.rawQuery(countQuery, null);		
		workoutsCount = cur.getCount();
		
		cur.close();
		
		return workoutsCount;
	}
		
	// Updates current workout at local database
	
	public void update() {		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);		
		ContentValues values = new ContentValues();
		
		values.put("uuid", this.getUuid());
		values.put("user_id", this.getUserID());
		values.put("activity_id", this.getActivityID());
		values.put("start_date", this.getStartDate());
		values.put("end_date", this.getEndDate());
		values.put("distance", this.getDistance());
		values.put("max_speed", this.getMaxSpeed());
		values.put("avg_speed", this.getAvgSpeed());		
		values.put("avg_altitude", this.getAvgAltitude());		
		values.put("calories", this.getCalories());
		values.put("synced", this.isSynced());
		values.put("crashed", this.isCrashed());
		values.put("created", this.getCreated());
		
		// Every column is overwritten from this object's fields, so an object that is only partly
		// filled would replace stored values with its defaults. Load it with get or
		// createFromCursor first. If no row has this id, nothing changes.
		db.update("workouts", values, "id = ?", new String[] { String.valueOf(this.getID()) });
	}
	
	// Deletes current workout from local database
	
	public void delete() {
		Workout.delete(this.getID());
	}
	
	// Deletes a local workout by id
	
	public static void delete(long ID) {
		
		// Delete workout from server
		deleteFromServer(Workout.getUUIDbyID(ID));

		// Delete it from local SQLite database
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);		
		// The UUID was read above, before this row is removed, because getUUIDbyID queries this
		// same row. The server request runs on its own thread and may finish after this local
		// delete.
		db.delete("workouts", "id = ?", new String[] { String.valueOf(ID) });
		db.close();
		
		// Delete all checkpoints for the workout
		Checkpoint.deleteAll(ID);
	}
	
	// Deletes a workout from server by uuid
	
	public static void deleteFromServer(String uuid) {

		// Copied into a final local so the anonymous Runnable can capture it.
		final String ruuid = uuid;
		
		final Runnable sync = new Runnable() {
	    	
	    	public void run() {
	    			    		
	    		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();

	    		postData.add(new BasicNameValuePair("auth_token", MainActivity.appSettings.getString("User.authToken")));
	    		postData.add(new BasicNameValuePair("uuid", ruuid));
    			
    			try {
    					
    				// Send request to server
    				
    				String response = CustomHttpClient.executeHttpPost(Utils.getServer(MainActivity.ctx)+"api/workouts/delete", postData).toString();
    				JSONObject json = new JSONObject(response);
    				
    				// Check server response
    				
    				if (json.getBoolean("status")) {
    					Utils.log("Workout #" + ruuid + ") deleted from server");
    				} else {
    					Utils.log("Workout #" + ruuid + ") was not deleted from server: " + response);
    				}
    				
    			} catch (Exception e) {
    				Utils.log("Workout #" + ruuid + ") delete failed with exception: " + e.toString());
    			}		    			
	    	}
	    };
	    
	    // The request runs on a new thread, so the caller returns at once and failures only reach
	    // the log, with no retry.
	    new Thread(sync).start();
	}	
	
	// Prints all workouts to LogCat
	
	public static void debugAll() {
		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);
		// Covers every user and includes crashed rows, unlike the per-user queries.
		Cursor cur = db.rawQuery("SELECT * FROM workouts ORDER BY start_date DESC", null);		
		
		while (cur.moveToNext()) {		
			Utils.debugWorkout(createFromCursor(cur));		
		}
		
		cur.close();
	}
	
	// Fixes all crashed workouts by setting end_date as start_date
	
	public static void fixAllCrashed() {
		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);
		Cursor cur = db.rawQuery("SELECT * FROM workouts WHERE crashed = 1", null);			

		while (cur.moveToNext()) {
			
			Workout workout = createFromCursor(cur);
			// Setting end equal to start makes getDuration return 0. update writes the crashed
			// flag back unchanged as 1, so these rows stay hidden from the per-user lists.
			workout.setEndDate(workout.getStartDate());
			workout.update();

			Utils.debugWorkout(workout);
		}

		cur.close();
	}

	// Gets all local workouts that were not synced to server yet
	
	public static List<Workout> getAllUnsynced(long userID) {
		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);	
		List<Workout> workoutList = new ArrayList<Workout>();
		
		// Oldest first by start_date, which sets the upload order in syncAll.
		Cursor cur = db.rawQuery("SELECT * FROM workouts WHERE synced = 0 AND user_id = " + userID + " AND crashed = 0 ORDER BY start_date", null);		
		
		while (cur.moveToNext()) {		
			workoutList.add(createFromCursor(cur));
		}
		
		cur.close();
		
		return workoutList;
	}		
	
	// Gets all checkpoints for a workout
	
	public List<Checkpoint> getCheckpoints() {		
		return Checkpoint.getAll(this.getID());
	}
	
	// Deletes all checkpoints for a workout
	
	public void deleteCheckpoints() {
		Checkpoint.deleteAll(this.getID());
	}
	
	// Adds a checkpoint for a workout
	
	public long addCheckpoint(Checkpoint checkpoint) {
		
		// Links the checkpoint by local row id, so this workout needs its id set first, either by
		// setID after create or by loading it from the table.
		checkpoint.setWorkoutID(this.getID());
		
		return checkpoint.create();
	}
	
	// Creates a workout object from a cursor
	
	private static Workout createFromCursor(Cursor c) {
		
		Workout workout = new Workout();
		
		// The caller must have moved the cursor onto a row; the id is read as an int and widened
		// to long.
		workout.setID(c.getInt(c.getColumnIndex("id")));
		workout.setUuid(c.getString(c.getColumnIndex("uuid")));
		workout.setUserID(c.getInt(c.getColumnIndex("user_id")));
		workout.setActivityID(c.getInt(c.getColumnIndex("activity_id")));
		workout.setStartDate(c.getString(c.getColumnIndex("start_date")));
		workout.setEndDate(c.getString(c.getColumnIndex("end_date")));
		workout.setDistance(c.getInt(c.getColumnIndex("distance")));
		workout.setMaxSpeed(c.getDouble(c.getColumnIndex("max_speed")));
		workout.setAvgSpeed(c.getDouble(c.getColumnIndex("avg_speed")));
		workout.setAvgAltitude(c.getDouble(c.getColumnIndex("avg_altitude")));
		workout.setCalories(c.getInt(c.getColumnIndex("calories")));
		// Only a stored value of exactly 1 counts as true.
		workout.setSynced(c.getInt(c.getColumnIndex("synced")) == 1);	
		workout.setCrashed(c.getInt(c.getColumnIndex("crashed")) == 1);
		workout.setCreated(c.getString(c.getColumnIndex("created")));
		
		return workout;
	}
	
	// Changes user_id on all workouts with user_id=0
	
	public static void recoverAnon(int user_id) {
		
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);		
		ContentValues values = new ContentValues();
		
		values.put("user_id", user_id);
		
		// Moves every row with user_id 0 to the given user, crashed and synced ones included; rows
		// that are still unsynced will then be picked up by getAllUnsynced for that user.
		db.update("workouts", values, "user_id = ?", new String[] { "0" });
	}
}
