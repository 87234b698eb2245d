/*
 * Runs the main workout screen. It loads the saved user and chosen activity type, starts a GPS
 * service when that type uses GPS, and listens for the service's local broadcasts. Pressing start
 * creates a workout row and a one-second timer. Each accurate fix received while started is stored
 * as a checkpoint and may add to the distance. Pressing stop writes the totals back to the row and
 * opens the stats screen. workoutStatus, workoutID, workoutDistance, workoutDuration and
 * previousLocation are shared across these steps, so location updates only count between a start
 * and a stop.
 */
package com.renretro.app.pro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MainActivity extends android.app.Activity {

    /**
     * Currently chosen activity type. Its hasGps decides whether the GPS receivers and service
     * run.
     */
    private Activity activity;
    private final int ACTIVITY_RUNNING = 1;
    /**
     * Metres summed only from fixes at least checkpointDistance apart; cleared by resetMetrics
     * after a stop.
     */
    private float workoutDistance;
    /**
     * Row id returned by Workout.create in startActivity. Checkpoints, stopActivity and both
     * confirm dialogs use it.
     */
    private long workoutID;
    private int workoutStatus = WORKOUT_STATUS_STOPPED;
    /**
     * Elapsed seconds, raised by one on each timer tick and shown in txtTime.
     */
    private int workoutDuration = 0;
    /**
     * A fix must be at least this many metres from previousLocation before its distance is added.
     */
    private float checkpointDistance = 20;
    
    /**
     * Receive new gps coordinates
     */
    private BroadcastReceiver gpsLocationChange;
    private BroadcastReceiver gpsProviderEnabled;
    private BroadcastReceiver gpsProviderDisabled;
    private BroadcastReceiver gpsConnectionAcquired;
    private BroadcastReceiver gpsConnectionLost;
    private BroadcastReceiver gpsConnectionRestored;

    /**
     * Fixes whose reported accuracy radius exceeds this many metres are ignored by
     * locationChanged.
     */
    private float minAccuracy = 40;
    /**
     * Last fix that counted toward distance, not simply the last one received. Null means the next
     * accepted fix becomes the starting point.
     */
    private Location previousLocation;

    static final int REQUEST_ACTIVITY = 1;

    /**
     * Static fields are set in onCreate, so their values exist only after this screen has been
     * created.
     */
    public static Context ctx;
    public static DatabaseHandler db;
    protected static SettingsHandler appSettings;
    public static int userID = 0;
    public static User user;
    
    /**
     * Lets onActivityResult start GPS only when it is off and stop it only when it is on, so
     * receivers are never registered twice.
     */
    private boolean gpsStarted = false;
    /**
     * Static, so the disabled-GPS prompt appears at most once per process, even if this screen is
     * recreated.
     */
    private static boolean showGpsDisabledWarning = true;

    private TextView txtTime;
    private TextView txtSpeed;
    private TextView txtDistance;

    /**
     * GPS_INACTIVE and GPS_ACTIVE are image levels for imgGps. The GPS_STATUS codes are the states
     * that setGpsStatus maps onto them.
     */
    static final int GPS_INACTIVE = 0;
    static final int WORKOUT_STATUS_STOPPED = 1;
    static final int WORKOUT_STATUS_STARTED = 2;
    static final int WORKOUT_STATUS_PAUSED = 3;
    static final int GPS_STATUS_DISABLED = 1;
    static final int GPS_STATUS_SEARCHING = 2;
    static final int GPS_STATUS_MODERATE = 3;
    static final int GPS_STATUS_GOOD = 4;
    static final int GPS_ACTIVE = 1;

    /**
     * Created anew on each start. A cancelled java.util.Timer cannot be rescheduled.
     */
    private Timer timer;
    /**
     * Runs on the UI thread through timerMethod. It advances the duration and redraws it.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            workoutDuration++;
            // The limit is 99*3600 + 59*60 + 59 = 356399 seconds, which is 99:59:59. One tick past
            // it shows the infinity sign and stops the timer, so the clock never needs a third
            // hour digit.
            if (workoutDuration > (99 * 3600) + (59 * 60) + 59) {
                txtTime.setText("∞");
                timer.cancel();
            } else {
                txtTime.setText(Utils.formatDuration(workoutDuration));
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        // Before Honeycomb there is no action bar, so a custom title bar with its own menu button
        // opens the options menu instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // The window feature must be requested before setContentView, and setFeatureInt can
            // only follow it.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.activity_main);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

            final ImageButton menu = (ImageButton) findViewById(R.id.titlebarMenu);
            menu.setVisibility(ImageView.VISIBLE);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOptionsMenu();
                }
            });
        } else {
            setContentView(R.layout.activity_main);
        }

        // Posts the idle ongoing notification as soon as the screen opens; onDestroy removes it.
        NotificationHandler.showMainNotification(this);
        db = DatabaseHandler.getInstance(this);
        appSettings = new SettingsHandler(getApplicationContext());

        // A missing User.id gives 0. Only positive ids are treated as logged in below.
        userID = appSettings.getInt("User.id", 0);
        user = new User();
        user.setID(userID);
        user.setHeight(appSettings.getFloat("User.height", 0.0F));
        user.setWeight(appSettings.getFloat("User.weight", 0.0F));
        user.setBirthDate(appSettings.getString("User.birthDate"));
        user.setGender(appSettings.getString("User.gender"));
        // Hides the logged-out label for a logged-in user.
        if (userID > 0) {
            TextView txtLoggedState = ((TextView) findViewById(R.id.txtLoggedState));
            txtLoggedState.setVisibility(TextView.GONE);
        }
        txtTime     = (TextView) findViewById(R.id.txtTime);
        txtSpeed    = (TextView) findViewById(R.id.txtSpeed);
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        // Falls back to activity id 1 when none has been saved.
        activity    = Activities.getByID(appSettings.getInt("activityID", 1));

        // Syncs stored workouts on a plain background thread so network work never blocks
        // onCreate. It only runs for a logged-in user with a network.
        if (userID > 0 && Utils.isNetworkAvailable(this)) {
            Runnable syncTask = new Runnable() {
                public void run() {
                    Workout.syncAll(userID);
                }
            };
            (new Thread(syncTask)).start();
        }

        bindControlEvents();

        // The GPS receivers must exist before any location broadcast can reach locationChanged.
        if (activity.hasGps()) {
            startGPS();
        }

        if (Utils.isDebugMode(this)) {
            this.setTitle("[TEST]");
        }

    }

    /**
     * Inflate menu bar items
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Menu bar actions
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The default branch asks super again. Every handled item overrides the result with true.
        boolean processed = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                processed = true;
                break;

            case R.id.menu_exit:
                // Exiting or logging out during a running workout goes through a dialog, because
                // confirming discards the workout.
                if (workoutStatus == WORKOUT_STATUS_STARTED ) {
                    showExitConfirmDuringWorkout();                    
                } else {
                    this.finish();
                }
                processed = true;
                break;
                
            case R.id.menu_workouts:
                Intent i = new Intent(this, WorkoutListActivity.class);
                i.putExtra("user_id", this.userID);
                this.startActivity(i);
                processed = true;
                break;
                
            case R.id.menu_logout:
                if (workoutStatus == WORKOUT_STATUS_STARTED ) {
                    showLogoutConfirmDuringWorkout();                    
                } else {
                    logout();
                }
                processed = true;
                break;

            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    /**
     * Bind click events
     */
    private void bindControlEvents() {
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(v);
            }
        });
        findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopActivity(v);
            }
        });
        findViewById(R.id.lstActivity).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showActivityChooser(v);
            }
        });
    }

    /**
     * Redraws the selector on every resume, including the return from the activity chooser.
     */
    public void onResume() {
        super.onResume();
        setActivityElementValue(activity.getId());
    }

    @Override
    public void onDestroy() {
        // Unregisters all six receivers and stops both services, so no broadcast reaches a
        // destroyed screen. It also cancels any running timer.
        super.onDestroy();
        NotificationHandler.hideNotification(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsLocationChange);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsProviderEnabled);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsProviderDisabled);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsConnectionAcquired);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsConnectionLost);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsConnectionRestored);
        stopService(new Intent(this, GpsService.class));        
        stopService(new Intent(this, RunningService.class));        
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Show the given activity in the activity selector
     */
    private void setActivityElementValue(int activityID) {
        ActivitySelect lstActivity = (ActivitySelect)findViewById(R.id.lstActivity);
        lstActivity.setActivity(activityID);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not key repeats, is intercepted during a workout. Returning
        // true consumes it so the screen stays open until the dialog decides.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 ) {
            if (workoutStatus == WORKOUT_STATUS_STARTED) {
                showExitConfirmDuringWorkout();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);    
    }

    private void showExitConfirmDuringWorkout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_quit_title)
             .setMessage(R.string.alert_quit_text)
             .setCancelable(false);
        // Confirming deletes the unfinished workout row before closing, so no half-recorded
        // workout is kept.
        builder.setPositiveButton(R.string.alert_quit_yes, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    Workout.delete(workoutID);                                
                    finish();
               }
        });
        // The neutral button does nothing itself. The dialog closes and the workout keeps running.
        builder.setNeutralButton(R.string.alert_quit_no, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
               }
        });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    private void showLogoutConfirmDuringWorkout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_logout_title)
             .setMessage(R.string.alert_logout_text)
             .setCancelable(false);
        builder.setPositiveButton(R.string.alert_logout_yes, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    // Deletes the unfinished workout before logout so it isn't left under the
                    // departing user.
                    Workout.delete(workoutID);                                
                    logout();
               }
        });
        builder.setNeutralButton(R.string.alert_logout_no, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
               }
        });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Start activity, called from click event
     */
    public void startActivity(View view) {
        startService(new Intent(this, RunningService.class));
        final Button btnStop = (Button)findViewById(R.id.btnStop);
        btnStop.setVisibility(Button.VISIBLE);
        final Button btnStart = (Button)findViewById(R.id.btnStart);
        btnStart.setVisibility(Button.INVISIBLE);

        // Create workout entry in database
        String datetime  = Utils.getUtcDatetime();        
        Workout workout = new Workout();
        workout.setUuid(UUID.randomUUID().toString());
        workout.setUserID(userID);
        workout.setActivityID(activity.getId());
        workout.setSynced(false);
        // Stored as crashed from the start. Only stopActivity clears the flag, so a row that still
        // has it was never stopped through this screen.
        workout.setCrashed(true);
        workout.setStartDate(datetime);
        workout.setCreated(datetime);
        // workoutID must be set before workoutStatus becomes started, because locationChanged tags
        // every checkpoint with it.
        workoutID = workout.create();
        workoutStatus = WORKOUT_STATUS_STARTED;

        timer = new Timer();
        // Ticks every 1000 ms after a 1000 ms delay on the timer's own thread; timerMethod hands
        // each tick to the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() { public void run() { timerMethod(); } }, 1000, 1000);
    }

    /**
     * Needs a prior startActivity, which creates the timer and the workout row read here.
     */
    public void stopActivity(View view) {
        final Button btnStart = (Button)findViewById(R.id.btnStart);
        btnStart.setVisibility(Button.VISIBLE);
        final Button btnStop = (Button)findViewById(R.id.btnStop);
        btnStop.setVisibility(Button.INVISIBLE);

        workoutStatus = WORKOUT_STATUS_STOPPED;
        // Cancelling first freezes workoutDuration before it is used in the average below.
        timer.cancel();
        
        Workout workout = Workout.get(workoutID);
        workout.setActivityID(activity.getId());
        workout.setEndDate(Utils.getUtcDatetime());        
        workout.setDistance((int) workoutDistance);
        workout.setMaxSpeed(Checkpoint.getMaxSpeed(workoutID));
        // Average speed in metres per second. For example, 3000 m over 1200 s gives 2.5.
        workout.setAvgSpeed(workoutDistance/workoutDuration);
        workout.setAvgAltitude(Checkpoint.getAvgAltitude(workoutID));
        workout.setCalories(CaloriesHandler.calculateBurnedCalories(workout, user));
        workout.setCrashed(false);
        workout.update();
        
        // Start stats activity
        final Intent i = new Intent(view.getContext(), StatsActivity.class);
        i.putExtra("workout_id", workoutID);
        startActivity(i);
        
        // Clears distance, duration and the reference fix only after they have been written to the
        // workout, so the next start begins at zero.
        resetMetrics();
        stopService(new Intent(this, RunningService.class));
        NotificationHandler.showMainNotification(this);
    }

    /**
     * Start activity chooser dialog from click event
     */
    public void showActivityChooser(View view) {
        // Passes the current activity id, and the request code lets onActivityResult recognise the
        // reply.
        final Intent i = new Intent(view.getContext(), ActivityListActivity.class);
        i.putExtra("activity_id", activity.getId());
        startActivityForResult(i, REQUEST_ACTIVITY);
    }

    /**
     * If activity has changed, reinit gps start/stop state and 
     * save the activity id chosen
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser changes nothing.
        if (resultCode != RESULT_CANCELED) {
            switch(requestCode) {
                case (REQUEST_ACTIVITY):
                    if (data.hasExtra("activity_id")) {
                        // A missing id falls back to 0 before lookup. The choice is saved so the
                        // next onCreate restores it.
                        activity = Activities.getByID(data.getIntExtra("activity_id", 0));
                        appSettings.setInt("activityID", activity.getId());
                        
                        // Switching to a GPS type turns GPS on, and switching to a non-GPS type
                        // turns it off. Switching between two types of the same kind leaves it
                        // alone.
                        if (activity.hasGps() && !gpsStarted) {
                            startGPS();
                        } else if (!activity.hasGps() && gpsStarted) {
                            stopGPS();
                        }
                    }
                    break;
            }
        }
    }
    
    public void logout() {
        // Clears the login flag and replaces this screen with the intro screen.
        appSettings.setBoolean("User.loggedIn", false);
        startActivity(new Intent(MainActivity.this, IntroActivity.class));
        finish();
    }

    /**
     * Update timer display value on the UI thread
     */
    private void timerMethod() {
        // The timer thread may not touch views, so the tick is posted to the UI thread.
        runOnUiThread(Timer_Tick);
    }

    /**
     * Resets the display and counters. Nulling previousLocation makes the next workout's first fix
     * its starting point instead of measuring from the last workout.
     */
    private void resetMetrics() {
        txtTime.setText("00:00:00");
        txtDistance.setText("0");
        txtSpeed.setText("0");
        workoutDistance = 0;
        workoutDuration = 0;
        previousLocation = null;
    }

    /**
     * Register all gps related broadcast receivers
     */
    private void startGPS() {
        Utils.log("GPS started");
        gpsStarted = true;
        startService(new Intent(this, GpsService.class));
        
        // Creates fresh receiver objects on every start. Each pairs one broadcast action name with
        // a status change or a location update.
        gpsLocationChange = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                locationChanged((Location) intent.getParcelableExtra("location"));
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsLocationChange, 
                    new IntentFilter("onGpsLocationChanged"));

        gpsProviderEnabled = new BroadcastReceiver() {
             @Override
             public void onReceive(Context context, Intent intent) {
                 setGpsStatus(GPS_STATUS_SEARCHING);
             }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsProviderEnabled, 
                    new IntentFilter("onGpsProviderEnabled"));         

        gpsProviderDisabled = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setGpsStatus(GPS_STATUS_DISABLED);
                // Only the first disabled broadcast in the process shows the prompt. Later ones
                // just update the icon.
                if (showGpsDisabledWarning) {
                    showGpsDisabledWarning = false;
                    showGpsIsDisabledAlert();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsProviderDisabled, 
                    new IntentFilter("onGpsProviderDisabled"));

        gpsConnectionAcquired = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setGpsStatus(GPS_STATUS_GOOD);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsConnectionAcquired,
                    new IntentFilter("onGpsConnectionAcquired"));

        gpsConnectionLost = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setGpsStatus(GPS_STATUS_SEARCHING);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsConnectionLost,
                    new IntentFilter("onGpsConnectionLost"));

        gpsConnectionRestored = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setGpsStatus(GPS_STATUS_GOOD);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsConnectionRestored,
                    new IntentFilter("onGpsConnectionRestored"));

    }
    
    /**
     * Removes the same six receivers startGPS registered and stops the GPS service.
     */
    private void stopGPS() {
        Utils.log("GPS stopped");
        gpsStarted = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsLocationChange);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsProviderEnabled);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsProviderDisabled);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsConnectionAcquired);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsConnectionLost);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsConnectionRestored);
        stopService(new Intent(this, GpsService.class));        
    }

    /**
     * Main gps event when new gps location event 
     * is received when workout is in active state
     */
    public void locationChanged(Location location) {
        // Fixes are dropped unless a workout is running and the accuracy radius is 40 m or better.
        // For example, a 55 m fix is ignored.
        if (workoutStatus != WORKOUT_STATUS_STARTED ||
            location.getAccuracy() > minAccuracy)
        {
            return;
        }
        
        boolean showOnMap = false;
        // Rounds coordinates to six decimals before storing. For example, 52.1234567 becomes
        // 52.123457.
        location.setLatitude(Math.round(location.getLatitude() * 1e6) / 1e6);
        location.setLongitude(Math.round(location.getLongitude() * 1e6) / 1e6);

        Checkpoint checkpoint = Checkpoint.createFromLocation(location);
        checkpoint.setWorkoutID(workoutID);

        // Every accepted fix is stored as a checkpoint. Only the first one and those that moved at
        // least 20 m are marked for the map and counted.
        if (previousLocation == null) {
            previousLocation = location;
            showOnMap = true;
        } else {
            // Distance is measured from the last counted fix, so slow drift can add up across
            // several small fixes until it passes 20 m.
            float distance = previousLocation.distanceTo(location);
            if (distance >= checkpointDistance) {
                previousLocation = location;
                workoutDistance += distance;
                showOnMap = true;
            }
        }
        checkpoint.setShowOnMap(showOnMap);
        checkpoint.create();
        
        // Converts m/s to km/h. For example, 5 m/s shows as 18.0.
        double speed = location.getSpeed() * 3.6;
        txtSpeed.setText(Utils.roundWithDecimals(speed, 1));
        // Shows the distance in kilometres with two decimals. For example, 1534 m is passed as
        // 1.534.
        txtDistance.setText(Utils.roundWithDecimals(workoutDistance/1000, 2));
    }

    /**
     * Update gps status image
     */
    public void setGpsStatus(int state) {
        // Maps four states onto two image levels: disabled and searching show inactive, moderate
        // and good show active. Any other value leaves the image unchanged.
        ImageView img = (ImageView)findViewById(R.id.imgGps);
        switch (state) {
            case GPS_STATUS_DISABLED:
                img.setImageLevel(GPS_INACTIVE);
                break;
            case GPS_STATUS_SEARCHING:
                img.setImageLevel(GPS_INACTIVE);
                break;
            case GPS_STATUS_MODERATE:
                img.setImageLevel(GPS_ACTIVE);
                break;
            case GPS_STATUS_GOOD:
                img.setImageLevel(GPS_ACTIVE);
                break;
        }
    }

    /**
     * Prompt user to enable gps
     */
    private void showGpsIsDisabledAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_gps_title)
             .setMessage(R.string.alert_gps_text)
             .setCancelable(false);
        builder.setPositiveButton(R.string.alert_gps_yes, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    // Opens the system location settings so the user can turn GPS on.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
               }
        });
        builder.setNegativeButton(R.string.alert_gps_no, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
               }
        });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
}
