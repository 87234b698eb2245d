/*
 * A layout that shows the name of the selected activity and remembers its id; only the attribute
 * constructor inflates R.layout.activity_select.
 */
package com.renretro.app.pro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivitySelect extends RelativeLayout {
	private TextView txtActivity;
	private int activityID = 0;

	public ActivitySelect(Context context) {
		super(context);

		loadViews();
	}

	public ActivitySelect(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.activity_select, this);

		loadViews();
	}

	private void loadViews() {
		txtActivity = (TextView) this.findViewById(R.id.txtActivity);
	}

    public void setActivity(int id) {
        // The text changes only when the id changes, so with the starting value of 0,
        // setActivity(0) leaves the text untouched.
        if (activityID != id) {
            activityID = id;

            Activity activity = Activities.getByID(id);
            setActivityName(activity.getTitle());
        }
    }

	public int getActivity() {
		return activityID;
	}

	public void setActivityName(String newName) {
		txtActivity.setText(newName);
	}
}
