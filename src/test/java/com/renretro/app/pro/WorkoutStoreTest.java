/*
 * Checks how workouts and their checkpoints are stored, queried per user, shown in the history
 * list and carried through database upgrades. Two helpers write rows directly: workout() saves a
 * finished workout lasting five minutes, and checkpoint() saves a GPS Location as a checkpoint of
 * a given workout. Most tests call skipLogin() first and then read back through static Workout and
 * Checkpoint queries. The duration test uses an unsaved Workout. The upgrade test builds its own
 * in-memory databases.
 */
package com.renretro.app.pro;

import static com.renretro.app.pro.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WorkoutStoreTest extends AppTest {

    /**
     * The end date swaps ":00:" for ":05:", so "2024-01-01 10:00:00" ends at "2024-01-01
     * 10:05:00", a span of 300 s that later assertions rely on.
     */
    private static Workout workout(int userID, String uuid, String start, boolean crashed) {
        Workout workout = new Workout();
        workout.setUuid(uuid);
        workout.setUserID(userID);
        workout.setActivityID(1);
        workout.setStartDate(start);
        workout.setEndDate(start.replace(":00:", ":05:"));
        workout.setCreated(start);
        workout.setCrashed(crashed);
        // The value returned by create() becomes the ID, which Workout.get and Checkpoint queries
        // are later keyed on.
        workout.setID(workout.create());
        return workout;
    }

    /**
     * Only speed and altitude are set, because the checkpoint assertions read nothing else;
     * latitude and longitude stay at their Location defaults.
     */
    private static long checkpoint(Workout workout, float speed, double altitude) {
        Location location = new Location("gps");
        location.setSpeed(speed);
        location.setAltitude(altitude);
        return workout.addCheckpoint(Checkpoint.createFromLocation(location));
    }

    @Test
    public void historyListsOpensAndDeletesWorkouts() throws Exception {
        MainActivity main = skipLogin();
        // A workout recorded with no wait, then closed with Done. It is the newest row, so it
        // lists above the 2020 one added next.
        WorkoutTest.record(main, 0).findViewById(R.id.btnDone).performClick();
        workout(0, "older", "2020-01-02 23:00:00", false);
        shadowOf(main).clickMenuItem(R.id.menu_workouts);
        WorkoutListActivity history = next(main, WorkoutListActivity.class);
        ListView list = history.getListView();
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Running", ((TextView) newest.findViewById(R.id.item_name)).getText().toString());
        View older = list.getAdapter().getView(1, null, list);
        // The expected date goes through the same conversion as the list, so the assertion holds
        // in any time zone even though 23:00 may fall on another local day.
        assertEquals(Utils.convertDatetimeToLocal("2020-01-02 23:00:00", "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy"),
                ((TextView) older.findViewById(R.id.item_date)).getText().toString());

        older.performClick();
        StatsActivity stats = next(history, StatsActivity.class);
        // Five minutes, from the end date the helper derives.
        assertEquals("00:05:00", text(stats, R.id.txtTime));

        ((WorkoutAdapter.ItemHolder) older.getTag()).elDelete.performClick();
        WorkoutTest.confirm();
        assertEquals(1, list.getAdapter().getCount());
        // Only the recorded workout remains, so it is both the last workout and the only uuid for
        // user 0.
        assertEquals(Arrays.asList(Workout.getLastWorkout(0).getUuid()), Workout.getAllUUIDs(0));
    }

    @Test
    public void storeKeepsWorkoutsPerUser() {
        skipLogin();
        // A user with no rows gives null rather than throwing.
        assertNull(Workout.getLastWorkout(5));
        Workout first = workout(5, "a", "2024-01-01 10:00:00", false);
        workout(5, "b", "2024-02-01 10:00:00", false);
        workout(5, "crashed", "2024-03-01 10:00:00", true);
        workout(6, "other", "2024-04-01 10:00:00", false);

        // The crashed row and user 6's row are both left out. DESC orders by start, so February's
        // "b" comes before January's "a".
        List<Workout> all = Workout.getAll(5, "DESC");
        assertEquals("b", all.get(0).getUuid());
        assertEquals(2, all.size());
        // Crashed workouts are not counted either: three rows for user 5, but a count of 2.
        assertEquals(2, Workout.getWorkoutsCount(5));
        assertEquals("b", Workout.getLastWorkout(5).getUuid());
        assertEquals(Arrays.asList("a", "b"), Workout.getAllUUIDs(5));

        first.setSynced(true);
        first.setDistance(1200);
        first.update();
        assertEquals(1200, Workout.get(first.getID()).getDistance());
        // After "a" is marked synced, only "b" is still unsynced.
        assertEquals(1, Workout.getAllUnsynced(5).size());
        assertEquals(300, Workout.get(first.getID()).getDuration());

        // fixAllCrashed sets the crashed row's end date back to its start date (10:05:00 becomes
        // 10:00:00). The row is read with raw SQL, and afterwards the count is still 2.
        Workout.fixAllCrashed();
        Cursor crashed = DatabaseHandler.getDatabase(null).rawQuery("SELECT * FROM workouts WHERE uuid = 'crashed'", null);
        crashed.moveToFirst();
        assertEquals("2024-03-01 10:00:00", crashed.getString(crashed.getColumnIndex("end_date")));
        assertEquals(2, Workout.getWorkoutsCount(5));

        workout(0, "anonymous", "2024-05-01 10:00:00", false);
        Workout.recoverAnon(6);
        // recoverAnon moves user 0's rows to user 6. The uuids list in start order, so April's
        // "other" comes before May's "anonymous".
        assertEquals(Arrays.asList("other", "anonymous"), Workout.getAllUUIDs(6));
        // No assertion follows; the call only has to complete without throwing.
        Workout.debugAll();
    }

    @Test
    public void checkpointsBelongToTheirWorkout() {
        skipLogin();
        Workout workout = workout(1, "w", "2024-01-01 10:00:00", false);
        Workout other = workout(1, "x", "2024-01-01 11:00:00", false);
        assertTrue(checkpoint(workout, 2.5f, 100) > 0);
        checkpoint(workout, 4.0f, 120);
        checkpoint(other, 9.0f, 500);

        assertEquals(2, workout.getCheckpoints().size());
        assertEquals(2.5, workout.getCheckpoints().get(0).getSpeed(), 1e-6);
        // The maximum of 2.5 and 4.0; the 9.0 stored on the other workout must not leak in.
        assertEquals(4.0, Checkpoint.getMaxSpeed(workout.getID()), 1e-6);
        // (100 + 120) / 2 = 110; the other workout's 500 is excluded.
        assertEquals(110.0, Checkpoint.getAvgAltitude(workout.getID()), 1e-6);
        // An ID with no checkpoints gives 0.0.
        assertEquals(0.0, Checkpoint.getMaxSpeed(99), 0);

        workout.deleteCheckpoints();
        assertTrue(workout.getCheckpoints().isEmpty());
        // Deleting checkpoints touches only the workout it is called on.
        assertEquals(1, other.getCheckpoints().size());
        other.delete();
        // Deleting a workout removes its checkpoints as well.
        assertTrue(Checkpoint.getAll(other.getID()).isEmpty());
        assertEquals(Arrays.asList("w"), Workout.getAllUUIDs(1));
    }

    @Test
    public void durationNeedsTwoReadableDatesInOrder() {
        Workout workout = new Workout();
        workout.setStartDate("2024-01-01 10:00:00");
        workout.setEndDate("2024-01-01 10:05:30");
        // 10:00:00 to 10:05:30 is 330 s.
        assertEquals(330, workout.getDuration());
        workout.setEndDate("2024-01-01 09:00:00");
        // An end before the start gives 0, not a negative duration, and an unparsable end gives 0
        // too.
        assertEquals(0, workout.getDuration());
        workout.setEndDate("soon");
        assertEquals(0, workout.getDuration());
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<String>();
        // table_info returns one row per column, in declared order, with the name in result column
        // 1. That order makes the list comparisons below sensitive to column order too.
        Cursor cur = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cur.moveToNext()) {
            names.add(cur.getString(1));
        }
        cur.close();
        return names;
    }

    @Test
    public void upgradesFromEachVersionEndInTheSameSchema() {
        DatabaseHandler handler = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        // The schema the handler creates directly is the reference that every upgrade path must
        // reproduce.
        List<String> fresh = columns(handler.getReadableDatabase(), "workouts");
        assertTrue(fresh.containsAll(Arrays.asList("avg_altitude", "calories")));
        for (int version = 1; version <= 2; version++) {
            SQLiteDatabase db = SQLiteDatabase.create(null);
            // Upgrading an empty in-memory database from 0 builds the schema as it stood at that
            // version, which has no calories column yet.
            handler.onUpgrade(db, 0, version);
            assertFalse(columns(db, "workouts").contains("calories"));
            // Finishing the upgrade to 3 from either starting point must give exactly the fresh
            // column lists for both tables.
            handler.onUpgrade(db, version, 3);
            assertEquals(fresh, columns(db, "workouts"));
            assertEquals(columns(handler.getReadableDatabase(), "checkpoints"), columns(db, "checkpoints"));
            db.close();
        }
    }
}
