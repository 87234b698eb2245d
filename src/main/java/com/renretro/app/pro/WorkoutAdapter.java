/*
 * Builds list rows from WorkoutListItem objects and reuses row views through an ItemHolder kept as
 * each row's tag. Each row and its delete icon get the workout id as their view id, and the click
 * listeners read it back. A row click opens StatsActivity for that workout. A delete click asks
 * for confirmation, then removes the workout from storage, from the backing list and from the
 * screen.
 */
package com.renretro.app.pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Custom class to hold workout info
 * Sends workout id to onClick and onDelete events
 */

public class WorkoutAdapter extends ArrayAdapter<WorkoutListItem>{
    
    private Context context;
    private int layoutResourceId;    
    /**
     * The same list passed to the ArrayAdapter constructor; deleteWorkout removes from it directly
     * and then calls notifyDataSetChanged.
     */
    private ArrayList<WorkoutListItem> data;
    
    public WorkoutAdapter(Context context, int layoutResourceId, ArrayList<WorkoutListItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	View row = convertView;
        
    	ItemHolder holder;
    	WorkoutListItem workoutListItem;    	
    	
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if(row == null){
        	
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new ItemHolder();
            
            holder.elDelete = (ImageView)row.findViewById(R.id.item_delete);            
            holder.elIcon = (ImageView)row.findViewById(R.id.item_icon);
            holder.elName = (TextView)row.findViewById(R.id.item_name);
            holder.elDate = (TextView)row.findViewById(R.id.item_date);
            
            row.setTag(holder);
            
        } else {        	 
        	holder =(ItemHolder)row.getTag();            
        }
        
        workoutListItem = data.get(position);
        
        holder.elIcon.setImageResource(workoutListItem.icon);
        holder.elName.setText(workoutListItem.name);
        holder.elDate.setText(workoutListItem.date);
        
        // Set workout ID
        holder.elDelete.setId(workoutListItem.id);
        row.setId(workoutListItem.id);
        
        row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

		        Intent intent = new Intent(v.getContext(), StatsActivity.class);				
				// The id was stored as an int view id and is widened here to a long extra named
				// workout_id.
				intent.putExtra("workout_id", (long) v.getId());		
				
				context.startActivity(intent);
			}
		});        
        
        holder.elDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteWorkout(context, v.getId());
			}
		});        
        
        return row;
    }
    
    private void deleteWorkout(Context ctx, final int workoutID) {    	
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setTitle(R.string.alert_delete_title)
		       .setMessage(R.string.alert_delete_text)
		       .setCancelable(false);
		
		builder.setPositiveButton(R.string.alert_delete_yes, new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialoginterface, int i) {
				
				int pos = 0;
				
				for(WorkoutListItem workoutListItem: WorkoutAdapter.this.data) {
					
					if (workoutListItem.id == workoutID) {

						// Removes the local row, its checkpoints and the server copy before the
						// item leaves the list.
						Workout.delete(workoutID);						
						// Removing during the for-each works only because the loop breaks right
						// after, before the iterator advances again.
						WorkoutAdapter.this.data.remove(pos);
						
						// Tell adapter things changed, so ListView can be
						// updated
						WorkoutAdapter.this.notifyDataSetChanged();
						
						Utils.log("Workout #" + workoutID + " (position: " + pos + ") deleted");
						
						// Break, so we don't bother fetching other array items
						break;

					// Track the position of the item to remove
					} else {
						pos = pos+1;
					}
				}
				
			}
		});
		
		builder.setNeutralButton(R.string.alert_delete_no, new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int id) { }
		});
		
		AlertDialog alert = builder.create();	        		
		alert.show();
    }
    
    static class ItemHolder {
    	
    	ImageView elIcon;    	
        ImageView elDelete;
        
        TextView elName;
        TextView elDate;
    }
}
