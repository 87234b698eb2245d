/*
 * Shows every catalogue entry as a row with its icon, its title and a checkmark on the current
 * choice, and returns the tapped entry's id to the caller. The caller passes the current choice in
 * the "activity_id" extra. A tap sends back result code 1 with the chosen id under the same key
 * and closes the screen.
 */
package com.renretro.app.pro;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityListActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Bundle.getInt yields 0 when the key is absent, and no catalogue id is 0, so in that case
        // no row is checked.
        int activityID = extras.getInt("activity_id");

        ArrayList<HashMap<String, String>> activitiesList = new ArrayList<HashMap<String, String>>();

        for (Activity activity : Activities.list) {
	        HashMap<String, String> map = new HashMap<String, String>();
	        map.put("id", String.valueOf(activity.getId()));
            map.put("name", activity.getTitle());
	        map.put("icon", String.valueOf(activity.getIcon()));

            // The check column holds a drawable resource id as text. SimpleAdapter binds string
            // values to image views by treating them as resource ids, and the icon column is shown
            // the same way.
            if (activity.getId() == activityID)
                map.put("check", String.valueOf(R.drawable.checkmark));
            else
                map.put("check", String.valueOf(R.drawable.blank));

	        activitiesList.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, activitiesList, R.layout.activity_list_item,
                new String[] { "icon", "name", "check" }, new int[] { R.id.item_icon, R.id.item_name, R.id.item_check });

        setListAdapter(adapter);

        final ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				@SuppressWarnings("unchecked")
				HashMap<String, String> o = (HashMap<String, String>) lv
						.getItemAtPosition(position);

                Intent intent = new Intent();
                // The row map stores the id as a string, so it is parsed back to an int for the
                // reply.
                intent.putExtra("activity_id", Integer.valueOf(o.get("id")));
                setResult(1, intent);
				finish();
			}
		});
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
}
