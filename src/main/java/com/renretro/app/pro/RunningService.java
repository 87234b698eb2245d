package com.renretro.app.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while a workout is recorded and shows the "Workout in progress..." notification; after the
 * workout MainActivity brings its own notification back under the same id.
 */
public class RunningService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		NotificationHandler.showStartedNotification(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
