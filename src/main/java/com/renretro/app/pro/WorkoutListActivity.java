/*
 * Shows one user's workouts as a list, newest start date first, and animates rows in with a short
 * fade and slide. The user id comes from the launching intent. The list is rebuilt from the local
 * table in every onStart, so changes made elsewhere appear when the screen comes back into view.
 */
package com.renretro.app.pro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ListActivity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class WorkoutListActivity extends ListActivity {

	private Activity[] activitiesList;
	private int userID;
	private ArrayList<WorkoutListItem> items;
	private WorkoutAdapter adapter;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup custom title bar below API 11, action bar otherwise
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.workout_list);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		} else {
		  ActionBar actionBar = getActionBar();
		  actionBar.setHomeButtonEnabled(true);
		  actionBar.setDisplayHomeAsUpEnabled(true);

		  setContentView(R.layout.workout_list);
		}

		Bundle extras = getIntent().getExtras();

		// Without extras there is no user id, so the screen closes at once.
		if (extras == null) {
			finish();
			return;
		}

		// If the extras exist but lack user_id, getInt returns 0.
		this.userID = extras.getInt("user_id");
		this.activitiesList = Activities.list;
		this.items = new ArrayList<WorkoutListItem>();
		// The adapter keeps the list created here; onStart later changes its contents only through
		// adapter.clear and insert.
		this.adapter = new WorkoutAdapter(this, R.layout.workout_list_item, items);

		// The animations that apply to each row when they first appear
		ListView lv = getListView();
		lv.setAdapter(this.adapter);

		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(75);
		set.addAnimation(animation);

		// Each row slides in from 20% of its own width to the right while it fades in.
		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
				
		animation.setDuration(75);
		set.addAnimation(animation);

		LayoutAnimationController controller =
		        new LayoutAnimationController(set, 0.5f);
		lv.setLayoutAnimation(controller);
	}

    @Override
    public void onStop() {
      super.onStop();
      
      // Stop the analytics tracking
      EasyTracker.getInstance().activityStop(this);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		boolean result = false;
		
		// Handle item selection
	    switch (item.getItemId()) {
	        // The action bar's up arrow simply closes this screen.
	        case android.R.id.home:
		        finish();
		        result = true;
	            break;

        default:
            return super.onOptionsItemSelected(item);
        }    	
		
	    return result;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		int position = 0;
		List<Workout> workouts;

		workouts = Workout.getAll(this.userID, "DESC");
		// This new list only stages the items; the adapter still holds the list from onCreate,
		// which is refilled below.
		this.items = new ArrayList<WorkoutListItem>();
		
		// Generate workout list
		
		for (Workout workout : workouts) {

			Activity activity = Activities.getByID(this.activitiesList, workout.getActivityID());
			// Only the day is shown, converted from the stored start string to dd-MM-yyyy.
			String date = Utils.convertDatetimeToLocal(workout.getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy");		

			WorkoutListItem item = new WorkoutListItem();

			// Narrowed to int because the adapter carries the id as a view id.
			item.id = (int) workout.getID();
			item.name = activity.getTitle();
			item.date = date;
			item.icon = activity.getIcon();
			
			this.items.add(item);
		}
		
		// Refill the adapter with the fresh list
		adapter.clear();
		
		for (WorkoutListItem workoutItem : this.items) {

			// Add item to bottom of the list
			this.adapter.insert(workoutItem, position++);
		}

		this.adapter.notifyDataSetChanged();
		
	    // Start the analytics tracking
	    EasyTracker.getInstance().activityStart(this);			
	}
}
