/*
 * Typed access to the private "settings" preferences file, keyed by plain strings. When a key is
 * absent, getBoolean gives false, getString the empty string, and getInt and getFloat the caller's
 * default.
 */
package com.renretro.app.pro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Each set is written at once, so a later SettingsHandler or the next
 * start reads it.
 */
public class SettingsHandler {
	private SharedPreferences preferences;

	public SettingsHandler(Context ctx) {
		preferences = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	public void setBoolean(String key, boolean value) {
		// Each setter opens its own edit and commit blocks until the write is done, so setting
		// three keys means three separate writes.
		preferences.edit().putBoolean(key, value).commit();
	}

	public void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void setFloat(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}
}
