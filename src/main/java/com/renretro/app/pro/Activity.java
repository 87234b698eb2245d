package com.renretro.app.pro;

/**
 * One kind of workout in Activities.list: its stored id, title, icon, and whether it records GPS
 * and counts as outdoor (distance and speed shown).
 */
public class Activity {
	private int id;
	private String title;
	private int icon;
	private boolean gps;
	private boolean outdoor;

	public Activity(int id, String title, int icon, boolean hasGps, boolean isOutdoor) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.gps = hasGps;
		this.outdoor = isOutdoor;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public boolean hasGps() {
		return gps;
	}

	public boolean isOutdoor() {
		return outdoor;
	}
}
