package com.renretro.app.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while a workout is recorded, keeping the "Workout in progress..." notification up.
 */
public class RunningService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(NotificationHandler.NOTIFICATION_ID, NotificationHandler.showStartedNotification(this));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// The notification stays: MainActivity has shown its own under the same id by now.
		stopForeground(false);
		super.onDestroy();
	}
}
