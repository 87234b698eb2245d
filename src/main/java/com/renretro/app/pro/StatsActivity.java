/*
 * Shows the summary of one saved workout, picked by the "workout_id" long in the launching
 * intent's extras, and lets the user close it or delete the workout. onCreate builds the title
 * area to suit the platform level, loads the workout and its activity type into the two fields,
 * and only then fills the views and wires the buttons, since both steps read those fields. Closing
 * with Done may start a background sync first, while the delete icon goes through a confirmation
 * dialog. Analytics tracking is started and stopped with the activity's visible lifetime.
 */
package com.renretro.app.pro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class StatsActivity extends android.app.Activity {
  /**
   * Set once in onCreate and read later by setWorkoutData and the click listeners.
   */
  private Workout  workout;
  private Activity activity;
  
  @SuppressLint("NewApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Before Honeycomb there is no action bar, so a custom title bar is used; requestWindowFeature
    // must be called before setContentView, and setFeatureInt after it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      setContentView(R.layout.activity_stats);
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
    } else {
      // From Honeycomb on, the action bar's home icon acts as "up" and is handled in
      // onOptionsItemSelected.
      ActionBar actionBar = getActionBar();
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      
      setContentView(R.layout.activity_stats);
    }
    
    // Get workout ID and data
    Bundle extras = getIntent().getExtras();
    
    // Without extras there is no workout to show; the return stops onCreate before anything reads
    // the missing workout.
    if (extras == null) {
      finish();
      return;
    }
    
    // getLong yields 0 when the extras lack the "workout_id" key.
    workout  = Workout.get(extras.getLong("workout_id"));
    // The activity type comes from the loaded workout, so this must follow the load.
    activity = Activities.getByID(workout.getActivityID());
    
    Utils.log("Workout #" + workout.getID() + " (" + workout.getUuid() + ") opened");

    setWorkoutData();
    bindControlEvents();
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
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    super.onOptionsItemSelected(item);
    
    switch(item.getItemId()) {
      // The home/up icon simply closes this screen.
      case android.R.id.home:
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    
    return result;
  }
  
  private void bindControlEvents() {
    findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showMainActivity(v);
      }
    });
    findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showDeleteConfirm();
      }
    });
  }

  private void setWorkoutData() {
    TextView txtActivity = (TextView) findViewById(R.id.txtActivity);
    txtActivity.setText(activity.getTitle());
    
    TextView txtTime = (TextView) findViewById(R.id.txtTime);
    txtTime.setText(Utils.formatDuration(workout.getDuration()));
    
    TextView txtCalories = (TextView) findViewById(R.id.txtCalories);
    txtCalories.setText(String.valueOf(workout.getCalories()));
    
    // Only outdoor activities show distance and speeds; for example, a distance of 5432 becomes
    // 5432 / 1000.0 = 5.432, shown as "5.43", and a speed of 2.5 becomes 2.5 * 3.6 = 9.0, shown as
    // "9.0".
    if (activity.isOutdoor()) {
      TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
      TextView txtMaxSpeed = (TextView) findViewById(R.id.txtMaxSpeed);
      TextView txtAvgSpeed = (TextView) findViewById(R.id.txtAvgSpeed);
      
      txtDistance.setText(Utils.roundWithDecimals((workout.getDistance() / 1000.0),     2));
      txtMaxSpeed.setText(Utils.roundWithDecimals((workout.getMaxSpeed() *    3.6),     1));
      txtAvgSpeed.setText(Utils.roundWithDecimals((workout.getAvgSpeed() *    3.6),     1));
    } else {
      // Other activities hide the three rows entirely, so they take no space in the layout.
      RelativeLayout rowDistance = (RelativeLayout) findViewById(R.id.rowDistance);
      RelativeLayout rowMaxSpeed = (RelativeLayout) findViewById(R.id.rowMaxSpeed);
      RelativeLayout rowAvgSpeed = (RelativeLayout) findViewById(R.id.rowAvgSpeed);

      rowDistance.setVisibility(View.GONE);
      rowMaxSpeed.setVisibility(View.GONE);
      rowAvgSpeed.setVisibility(View.GONE);
    }
  }
  
  /**
   * Starts a sync only for a workout with a positive user ID that is not yet synced, and only
   * while a network is reported. The sync runs on its own thread and is not awaited, so the
   * activity finishes at once.
   */
  private void showMainActivity(View view) {
    // Sync workout in the background before closing the activity
    if (workout.getUserID() > 0 && !workout.isSynced() && Utils.isNetworkAvailable(this)) {
      Runnable runnable = new Runnable() {
        public void run() {
          workout.sync();
        }
      };
      new Thread(runnable).start();
    }
    
    finish();
  }
  
  private void showDeleteConfirm() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Not cancelable, so the back key cannot dismiss the dialog; only its buttons can.
    builder.setTitle(R.string.alert_delete_title)
      .setMessage(R.string.alert_delete_text)
      .setCancelable(false);
    
    // Deleting also closes the screen, since there is no workout left to show.
    builder.setPositiveButton(R.string.alert_delete_yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        workout.delete();
        finish();
      }
    });
    
    // Dialog buttons dismiss the dialog on their own, so an empty listener is enough.
    builder.setNeutralButton(R.string.alert_delete_no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // Simply hide the dialog (do nothing)
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }
}
