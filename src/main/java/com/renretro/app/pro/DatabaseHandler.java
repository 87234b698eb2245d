/*
 * Opens the app's SQLite database through one shared helper and builds its schema by replaying
 * numbered steps. A fresh install runs every step from 1 up to DATABASE_VERSION. An existing
 * database runs only the steps above its stored version, so both cases end with the same tables.
 */
package com.renretro.app.pro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "renretro";
	/**
	 * Built on first use with the application context, so it does not keep a reference to the
	 * Activity that first asked for it.
	 */
	private static DatabaseHandler mInstance = null;
	
	public static DatabaseHandler getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new DatabaseHandler(ctx.getApplicationContext());
		}
		
		return mInstance;
	}

	public static SQLiteDatabase getDatabase(Context ctx) {
		return DatabaseHandler.getInstance(ctx).getReadableDatabase();
	}
	
	private DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqlitedb) {
		Utils.log("DB create from version " + DATABASE_VERSION);

		// Passing 0 as the old version makes the upgrade loop run steps 1 to 3 in order.
		onUpgrade(sqlitedb, 0, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		Utils.log("DB upgraded from version " + oldVer + " to version " + newVer);

		// Runs each step from oldVer+1 through newVer inclusive; upgrading from 1 to 3 runs
		// sqlVersion2 and then sqlVersion3. A new schema change needs a new case here and a raised
		// DATABASE_VERSION.
		for (int ver = oldVer + 1; ver < newVer + 1; ver++) {
			switch (ver) {
			case 1:
	            sqlVersion1(db);
	            break;

			case 2:
                sqlVersion2(db);
                break;

            case 3:
                sqlVersion3(db);
                break;
                
            default:
                break;
			}
		}
	}

	private void sqlVersion1(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE workouts ("
				+ "  id INTEGER PRIMARY KEY,"
				+ "  uuid TEXT,"
				+ "  user_id INTEGER,"
				+ "  activity_id INTEGER,"
				+ "  start_date TEXT,"
				+ "  end_date TEXT,"
				+ "  distance INTEGER,"
				+ "  max_speed REAL,"
				+ "  avg_speed REAL,"
				+ "  synced INTEGER,"
				+ "  crashed INTEGER,"
				+ "  created TEXT);");

		db.execSQL("CREATE TABLE checkpoints ("
				+ "  id INTEGER PRIMARY KEY,"
				+ "  workout_id INTEGER,"
				+ "  latitude REAL,"
				+ "  longitude REAL,"
				+ "  speed REAL,"
				+ "  altitude REAL,"
				+ "  accuracy REAL,"
				+ "  timestamp REAL,"
				+ "  show_on_map INTEGER);");

		db.execSQL("CREATE INDEX user_id ON workouts(user_id);");
		db.execSQL("CREATE INDEX activity_id ON workouts(activity_id);");
		db.execSQL("CREATE INDEX workout_id ON checkpoints(workout_id);");
	}
	
	private void sqlVersion2(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE workouts ADD COLUMN avg_altitude REAL;");
	}

    private void sqlVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE workouts ADD COLUMN calories INTEGER;");
    }
}
