/*
 * Drives MainActivity through its controls and lifecycle using AppTest's helpers. It covers
 * choosing an activity in ActivityListActivity, logout, exit and back, leaving during a workout,
 * and the ongoing notification. Started and stopped services are read one entry at a time from the
 * application shadow's queues. Each check therefore consumes one entry and sees only what happened
 * after the previous read.
 */
package com.renretro.app.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    /** Opens the picker from MainActivity, checks its rows and picks the activity titled so. */
    private static void pick(ActivityController<MainActivity> main, int currentID, String title) {
        // The click must start ActivityListActivity; next() asserts that and builds the picker
        // from the same intent.
        main.get().findViewById(R.id.lstActivity).performClick();
        ActivityListActivity picker = next(main.get(), ActivityListActivity.class);
        ListView rows = picker.getListView();
        // There must be one row per entry of Activities.list. Each row's "check" value is a
        // drawable id as a string, with the checkmark only on the row whose id equals currentID.
        assertEquals(Activities.list.length, rows.getAdapter().getCount());
        int position = -1;
        for (int i = 0; i < Activities.list.length; i++) {
            Map<?, ?> row = (Map<?, ?>) rows.getItemAtPosition(i);
            boolean current = Activities.list[i].getId() == currentID;
            assertEquals(String.valueOf(current ? R.drawable.checkmark : R.drawable.blank), row.get("check"));
            if (row.get("name").equals(title)) {
                position = i;
            }
        }
        // Clicking the row and handing the picker's result back plays the part of the system's
        // result delivery. The pause and resume then make MainActivity show the new title.
        shadowOf(rows).performItemClick(position);
        returnResult(main.get(), picker);
        main.pause().resume();
        assertEquals(title, text(main.get(), R.id.txtActivity));
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each call pops one entry and returns its short class name, such as ".GpsService", or null
     * when nothing is queued.
     */
    private static String nextService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return service == null ? null : service.getComponent().getShortClassName();
    }

    private static String nextStoppedService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        return service == null ? null : service.getComponent().getShortClassName();
    }

    @Test
    public void chosenActivityIsShownKeptAndSwitchesGps() {
        ActivityController<MainActivity> main = skipLoginController();
        // Running (id 1) starts GpsService. Switching to the cycling activity stores id 2 and
        // stops nothing.
        assertEquals(".GpsService", nextService());
        pick(main, 1, "Cycling, sport");
        assertEquals(2, new SettingsHandler(main.get()).getInt("activityID", 0));
        assertNull(nextStoppedService());

        // A new MainActivity shows the stored choice and starts GpsService again. Picking Yoga
        // stops that service, and the MainActivity built after it starts none.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Cycling, sport", text(again.get(), R.id.txtActivity));
        assertEquals(".GpsService", nextService());
        pick(again, 2, "Yoga");
        assertEquals(".GpsService", nextStoppedService());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextService());
    }

    @Test
    public void logoutReturnsToIntroForGood() {
        MainActivity main = skipLogin();
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        // Logout finishes MainActivity, opens IntroActivity and clears User.loggedIn, so the next
        // launch stays on the intro instead of finishing.
        assertTrue(main.isFinishing());
        next(main, IntroActivity.class);
        assertFalse(new SettingsHandler(main).getBoolean("User.loggedIn"));
        assertFalse(launch().isFinishing());
    }

    @Test
    public void exitAndBackLeaveAtOnceWhenNoWorkoutRuns() {
        MainActivity main = skipLogin();
        shadowOf(main).clickMenuItem(R.id.menu_exit);
        assertTrue(main.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back is sent as a down event and then an up event through dispatchKeyEvent, the way a
        // real key press arrives.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingDuringAWorkoutAsksAndDeletesIt() throws Exception {
        ActivityController<MainActivity> controller = skipLoginController();
        MainActivity main = controller.get();
        // Once btnStart has begun a workout, back shows a dialog instead of finishing, and the
        // neutral button dismisses it and keeps the screen open.
        main.findViewById(R.id.btnStart).performClick();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.menu_exit);
        // Exit during the workout waits for the confirmation dialog. After it, the workouts table
        // is empty, so the started workout was deleted rather than saved.
        WorkoutTest.confirm();
        assertTrue(main.isFinishing());
        assertEquals(0, DatabaseHandler.getDatabase(null).rawQuery("SELECT id FROM workouts", null).getCount());
        controller.pause().stop().destroy();
        // Waiting just over a second and running the looper would move a live clock by one tick,
        // so txtTime staying at zero shows the clock stopped.
        Thread.sleep(1100);
        idle();
        assertEquals("00:00:00", text(main, R.id.txtTime)); // the clock stopped with the screen
    }

    @Test
    public void notificationLastsWhileMainLives() {
        ActivityController<MainActivity> main = skipLoginController();
        NotificationManager manager = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // While MainActivity lives, the notification under NOTIFICATION_ID is ongoing, and tapping
        // it opens IntroActivity with ACTION_MAIN. Destroying MainActivity removes it.
        Notification note = shadowOf(manager).getNotification(NotificationHandler.NOTIFICATION_ID);
        assertEquals("Select to open application", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, tap.getAction());

        main.pause().stop().destroy();
        assertNull(shadowOf(manager).getNotification(NotificationHandler.NOTIFICATION_ID));
    }
}
