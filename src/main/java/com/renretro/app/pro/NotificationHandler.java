/*
 * Shows and removes one ongoing status-bar notification for the app. Every call posts under the
 * same id, so a new message replaces the one shown and hideNotification removes whichever is
 * current.
 */
package com.renretro.app.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHandler {

    static final int NOTIFICATION_ID = 1;
    
    public static Notification showMainNotification(Context ctx) {
        return showNotification(ctx, "Select to open application");
    }

    public static Notification showStartedNotification(Context ctx) {
        return showNotification(ctx, "Workout in progress...");
    }
    
    public static void hideNotification(Context ctx) {
        NotificationManager noticeMgr = 
            (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        noticeMgr.cancel(NOTIFICATION_ID);
    }
 
    /**
     * Builds a notification with the given text, posts it and returns it to the caller.
     */
    public static Notification showNotification(Context ctx, CharSequence text) {
            CharSequence tickerText = null;
            int icon = R.drawable.ic_notification;
            CharSequence contentTitle = "Renretro";
        
            // Get the notification manager service
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager manager = (NotificationManager)ctx.getSystemService(ns);
            // Create a notification object and set icon and text
        Notification note = new Notification(icon, tickerText, System.currentTimeMillis());
            // The ongoing flag keeps the notification from being cleared by the user.
            note.flags = Notification.FLAG_ONGOING_EVENT;

            // Tapping it launches the intro screen as a launcher entry.
            Intent notificationIntent = new Intent(ctx, IntroActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
            // Add information to the notification bar window
            note.setLatestEventInfo(ctx, contentTitle, text, contentIntent);
            // Reusing NOTIFICATION_ID replaces any earlier notification from this class.
            manager.notify(NOTIFICATION_ID, note);
            
            return note;
    }    
}
