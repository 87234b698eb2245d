/*
 * Drives workout recording the way a user would and checks what the main screen, the notification,
 * the stats screen and the stored Workout show. The services the app asks to start are built by
 * hand from the queued intents. Simulated GPS fixes are fed through the shadow LocationManager,
 * and the main looper is advanced between them. The managers are looked up before each test.
 * record() and confirm() are package-visible so WorkoutStoreTest can reuse them.
 */
package com.renretro.app.pro;

import static com.renretro.app.pro.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class WorkoutTest extends AppTest {

    private Application app;
    private LocationManager locations;
    private NotificationManager notes;

    @Before
    public void findServices() {
        // Both managers come from the Robolectric application, so the shadows used in the helpers
        // act on the same instances the app uses.
        app = RuntimeEnvironment.getApplication();
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Creates the service that the app last asked to start, as Android would. */
    private <T extends android.app.Service> ServiceController<T> startedService(Class<T> expected) {
        // Takes the oldest queued start request, so callers must ask for services in the order the
        // app started them: GpsService at launch, then RunningService after Start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Runs create and then startCommand (flags 0, startId 1) the way Android would, then idles
        // so work the service posts gets done.
        ServiceController<T> service = Robolectric.buildService(expected, intent).create().startCommand(0, 1);
        idle();
        return service;
    }

    private void fix(double latitude, float accuracy, float speed, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        // Longitude stays fixed, so only latitude moves. 0.003 degrees of latitude is about 333 m.
        location.setLongitude(13.0);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // GpsService asks for a fix each 2 s
        // The fix's elapsed time is read after the looper has moved on 2 s, so each fix is stamped
        // later than the one before.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        idle();
    }

    private String noteText() {
        // Reads the text of the app's ongoing notification; this fails if none has been posted.
        return shadowOf(notes).getNotification(NotificationHandler.NOTIFICATION_ID).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static void confirm() {
        // Presses the positive button of the newest alert dialog, then idles so the click's effect
        // runs before any assertions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Records a workout of the stored activity from MainActivity and returns its stats screen. */
    static StatsActivity record(MainActivity main, long millis) throws Exception {
        main.findViewById(R.id.btnStart).performClick();
        // Real time passes between Start and Stop; callers here pass 0.
        Thread.sleep(millis);
        idle();
        main.findViewById(R.id.btnStop).performClick();
        return next(main, StatsActivity.class);
    }

    @Test
    public void recordingFollowsGpsAndEndsInStats() throws Exception {
        MainActivity main = skipLogin();
        // GpsService is already queued from launch, before Start is pressed.
        ServiceController<GpsService> gps = startedService(GpsService.class);
        main.findViewById(R.id.btnStart).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnStop).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnStart).getVisibility());
        // Pressing Start queues RunningService, which posts the in-progress notification.
        ServiceController<RunningService> running = startedService(RunningService.class);
        assertEquals("Workout in progress...", noteText());

        fix(52.0, 10, 3, 100);
        fix(52.003, 10, 5, 110);   // 333 m on
        fix(52.00305, 10, 4, 120); // under 20 m: kept, not counted
        fix(52.006, 80, 9, 999);   // too inaccurate: dropped
        // 333 m shows as 0.33 km; the fixes that were kept or dropped add nothing.
        assertEquals("0.33", text(main, R.id.txtDistance));
        // 4 m/s × 3.6 = 14.4 km/h, from the last accepted fix; the dropped fix's 9 m/s is never
        // shown.
        assertEquals("14.4", text(main, R.id.txtSpeed));
        // Real time passes so the on-screen timer reaches one second.
        Thread.sleep(1100);
        idle();
        assertEquals("00:00:01", text(main, R.id.txtTime));

        main.findViewById(R.id.btnStop).performClick();
        // Destroying RunningService puts the notification back to its idle text.
        running.destroy();
        assertEquals("Select to open application", noteText());
        StatsActivity stats = next(main, StatsActivity.class);
        assertEquals("Running", text(stats, R.id.txtActivity));
        assertEquals("0.33", text(stats, R.id.txtDistance));
        // 5 m/s × 3.6 = 18.0 km/h, the fastest fix that was accepted.
        assertEquals("18.0", text(stats, R.id.txtMaxSpeed));
        assertEquals("1201.7", text(stats, R.id.txtAvgSpeed)); // 333.8 m in the 1 s counted
        assertEquals("24", text(stats, R.id.txtCalories)); // 1.65 kcal/kg/mile, 70 kg, 333 m
        // Either one or two seconds, depending on how long the run actually took.
        assertTrue(text(stats, R.id.txtTime).matches("00:00:0[12]"));
        // Stopping resets the main screen's distance.
        assertEquals("0", text(main, R.id.txtDistance));

        Workout workout = Workout.getLastWorkout(0);
        assertEquals(333, workout.getDistance());
        // (100 + 110 + 120) / 3 = 110; the 999 m altitude of the dropped fix is left out.
        assertEquals(110, workout.getAvgAltitude(), 0.001);
        List<Checkpoint> checkpoints = workout.getCheckpoints();
        // Three fixes were accepted, including the short step that is not counted toward distance.
        assertEquals(3, checkpoints.size());
        assertTrue(checkpoints.get(1).getShowOnMap());
        assertFalse(checkpoints.get(2).getShowOnMap());
        assertEquals(52.003, checkpoints.get(1).getLatitude(), 1e-9);

        main.findViewById(R.id.btnStart).performClick(); // the next workout starts from its own first fix
        fix(52.01, 10, 0, 0);
        // The first fix of the new workout is far from the previous workout's last point, yet it
        // adds no distance.
        assertEquals("0.00", text(main, R.id.txtDistance));
        gps.destroy();
    }

    @Test
    public void gpsStatusShowsOnMain() throws Exception {
        MainActivity main = skipLogin();
        ServiceController<GpsService> gps = startedService(GpsService.class);
        ImageView status = (ImageView) main.findViewById(R.id.imgGps);
        fix(52.0, 10, 0, 0);
        // A fix turns the status icon to its active level.
        assertEquals(MainActivity.GPS_ACTIVE, status.getDrawable().getLevel());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(MainActivity.GPS_INACTIVE, status.getDrawable().getLevel());
        // Turning the provider off shows a dialog; confirming it opens the location settings
        // screen.
        confirm();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        // Turning the provider off a second time shows no second dialog: one dialog in total has
        // been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(52.0, 10, 0, 0);
        assertEquals(MainActivity.GPS_ACTIVE, status.getDrawable().getLevel());
        waitFor(() -> status.getDrawable().getLevel() == MainActivity.GPS_INACTIVE); // 10 s with no fix
        // A new fix makes the icon active again after the timeout.
        fix(52.0, 10, 0, 0);
        assertEquals(MainActivity.GPS_ACTIVE, status.getDrawable().getLevel());
        gps.destroy();
    }

    @Test
    public void indoorWorkoutRecordsWithoutGpsAndHidesDistance() throws Exception {
        // Activity 16 is stored before launch. The test then expects "Yoga" and no GpsService
        // queued.
        new SettingsHandler(app).setInt("activityID", 16);
        MainActivity main = skipLogin();
        assertNull(shadowOf(app).getNextStartedService());
        StatsActivity stats = record(main, 0);
        assertEquals("Yoga", text(stats, R.id.txtActivity));
        for (int row : new int[] { R.id.rowDistance, R.id.rowMaxSpeed, R.id.rowAvgSpeed }) {
            assertEquals(View.GONE, stats.findViewById(row).getVisibility());
        }
        // Calories still show for an indoor workout, while the distance and speed rows are gone.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.txtCalories).getVisibility());
    }

    @Test
    public void statsDeleteAsksThenRemovesTheWorkout() throws Exception {
        MainActivity main = skipLogin();
        StatsActivity stats = record(main, 0);
        stats.findViewById(R.id.imgDelete).performClick();
        // The neutral button cancels the delete, so the workout stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(1, Workout.getWorkoutsCount(0));
        stats.findViewById(R.id.imgDelete).performClick();
        confirm();
        // Confirming the delete finishes the stats screen and removes the stored workout.
        assertTrue(stats.isFinishing());
        assertEquals(0, Workout.getWorkoutsCount(0));
    }
}
