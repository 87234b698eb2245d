/*
 * Copies GPS fixes into rows of the checkpoints table and reads them back. A fix is taken from a
 * Location by createFromLocation, tied to a workout by setWorkoutID and written by create. getAll,
 * deleteAll and the two aggregates select rows by that workout id. Every database call gets the
 * shared handle through DatabaseHandler.getDatabase(null), passing null rather than a context.
 */
package com.renretro.app.pro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * One GPS fix of a workout: a row of the checkpoints table.
 */
public class Checkpoint {

	/**
	 * Stays 0 until setWorkoutID is called, because createFromLocation never sets it.
	 */
	private long    workoutID;
	private double  latitude;
	private double  longitude;
	private double  speed;
	private double  altitude;
	private double  accuracy;
	private long    timestamp;
	private boolean showOnMap;

	/**
	 * The result has workoutID 0 and showOnMap false, so a caller must set both before create or
	 * the row is filed under workout 0 and hidden from the map.
	 */
	public static Checkpoint createFromLocation(Location location) {
		Checkpoint checkpoint = new Checkpoint();

		checkpoint.latitude = location.getLatitude();
		checkpoint.longitude = location.getLongitude();
		// Location.getSpeed gives metres per second as a float and reports 0 for a fix without
		// speed, so getMaxSpeed is also in m/s.
		checkpoint.speed = location.getSpeed();
		checkpoint.altitude = location.getAltitude();
		checkpoint.accuracy = location.getAccuracy();
		checkpoint.timestamp = location.getTime();

		return checkpoint;
	}

	public void setWorkoutID(long workoutID) {
		this.workoutID = workoutID;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getSpeed() {
		return speed;
	}

	public double getAltitude() {
		return altitude;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean getShowOnMap() {
		return showOnMap;
	}

	public void setShowOnMap(boolean showOnMap) {
		this.showOnMap = showOnMap;
	}

	// Creates the checkpoint in local database, returns the new row id

	public long create() {
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);
		ContentValues values = new ContentValues();

		values.put("workout_id", workoutID);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("speed", speed);
		values.put("altitude", altitude);
		values.put("accuracy", accuracy);
		values.put("timestamp", timestamp);
		// The boolean is stored in SQLite as 1 or 0, which getAll turns back into a boolean.
		values.put("show_on_map", showOnMap);

		// insert returns -1 when the row cannot be written instead of throwing, so callers must
		// check the id.
		return db.insert("checkpoints", null, values);
	}

	// Gets all checkpoints of a workout in the order they were saved

	public static List<Checkpoint> getAll(long workoutID) {
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);
		List<Checkpoint> checkpointList = new ArrayList<Checkpoint>();

		Cursor cur = db.rawQuery("SELECT * FROM checkpoints WHERE workout_id = ? ORDER BY id", new String[] { String.valueOf(workoutID) });

		while (cur.moveToNext()) {
			Checkpoint checkpoint = new Checkpoint();

			checkpoint.workoutID = cur.getLong(cur.getColumnIndex("workout_id"));
			checkpoint.latitude = cur.getDouble(cur.getColumnIndex("latitude"));
			checkpoint.longitude = cur.getDouble(cur.getColumnIndex("longitude"));
			checkpoint.speed = cur.getDouble(cur.getColumnIndex("speed"));
			checkpoint.altitude = cur.getDouble(cur.getColumnIndex("altitude"));
			checkpoint.accuracy = cur.getDouble(cur.getColumnIndex("accuracy"));
			checkpoint.timestamp = cur.getLong(cur.getColumnIndex("timestamp"));
			// Only a stored 1 reads as shown; any other value, including NULL read as 0, gives
			// false.
			checkpoint.showOnMap = cur.getInt(cur.getColumnIndex("show_on_map")) == 1;

			checkpointList.add(checkpoint);
		}

		// The cursor is closed only after every row is copied into plain objects, so the returned
		// list does not depend on it.
		cur.close();

		return checkpointList;
	}

	// Deletes all checkpoints of a workout

	public static void deleteAll(long workoutID) {
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);
		db.delete("checkpoints", "workout_id = ?", new String[] { String.valueOf(workoutID) });
	}

	// Highest speed of a workout in m/s, 0 without checkpoints

	public static double getMaxSpeed(long workoutID) {
		return aggregate("MAX(speed)", workoutID);
	}

	// Average altitude of a workout in metres, 0 without checkpoints

	public static double getAvgAltitude(long workoutID) {
		return aggregate("AVG(altitude)", workoutID);
	}

	private static double aggregate(String function, long workoutID) {
		SQLiteDatabase db = DatabaseHandler.getDatabase(null);
		// The function text is pasted into the SQL and only the two fixed expressions above reach
		// it; the workout id goes in as a bound argument.
		Cursor cur = db.rawQuery("SELECT " + function + " FROM checkpoints WHERE workout_id = ?", new String[] { String.valueOf(workoutID) });

		// An aggregate with no GROUP BY always yields one row, so moveToFirst succeeds even for a
		// workout with no checkpoints. The value is then NULL, and getDouble reads it as 0.
		cur.moveToFirst();
		double value = cur.getDouble(0);
		cur.close();

		return value;
	}
}
