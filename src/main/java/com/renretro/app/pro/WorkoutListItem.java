/*
 * Holds one list row's workout id, icon, title and date.
 */
package com.renretro.app.pro;

public class WorkoutListItem {
	public int id;
	public int icon;
	public String name;
	public String date;
}
