package com.renretro.app.pro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the GPS provider and sends state changes through local broadcasts. State lives in static
 * fields, so it carries over when the service is recreated.
 */
public class GpsService extends Service {	
	private static final int GPS_TIMEOUT = 10;
	// max seconds since the last location change
	// before we should warn about lost signal
	private static int secondsSinceLastLocationChange;
	
	/**
	 * Made in onCreate; a cancelled Timer cannot be scheduled again, so each instance needs a
	 * new one.
	 */
	private static Timer timer;
	private static boolean isFirstLocationReceived = false;
    private static boolean isSignalLost = false;
    private static boolean isConnected = false;
    private static boolean isEnabled = false;
    
    private Context ctx;
    private LocationManager locationManager;
    private LocationListener locationListener;
    
	@Override
	public void onCreate() {
		super.onCreate();

        ctx = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Sends the current provider state at startup so listeners do not wait for an enable or
        // disable callback.
        isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (isEnabled)
        {
            Intent i = new Intent("onGpsProviderEnabled");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
        }
        else
        {
            Intent i = new Intent("onGpsProviderDisabled");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
        }

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                if (location != null)
                {
                	// Location found
                    // Post the intent as broadcast
                    if (isSignalLost) {
                        isSignalLost = false;
                        Intent i = new Intent("onGpsConnectionRestored");
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
                    }
                    if (!isConnected) {
                        isConnected = true;
                        Intent i = new Intent("onGpsConnectionAcquired");
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
                    }
                    
                    Intent locIntent = new Intent("onGpsLocationChanged");
                    locIntent.putExtra("location", location);
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(locIntent);
                    
                    // Resets the watchdog count that the timer increments every second.
                    secondsSinceLastLocationChange = 0;
                	isFirstLocationReceived = true;
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}
            
            public void onProviderEnabled(String provider) {
            	// GPS provider has been turned on
            	isFirstLocationReceived = false;
            	isEnabled = true;
            	
            	// Post the intent as broadcast
            	Intent i = new Intent("onGpsProviderEnabled");
            	LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
            }

            public void onProviderDisabled(String provider) {
            	// GPS provider has been turned off
            	isFirstLocationReceived = false;
            	isConnected = false;
            	isEnabled = false;
            	
            	// Post the intent as broadcast
            	Intent i = new Intent("onGpsProviderDisabled");
            	LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
            }
          };
          
          // Register the listener with the Location Manager to receive location updates
          locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
          
          timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
            	if (isFirstLocationReceived) {
            		// Uses == so the lost event fires exactly once, when 10 seconds pass without a
            		// fix; the count keeps rising afterwards without firing again.
            		if(++secondsSinceLastLocationChange == GPS_TIMEOUT)
                	{
                		isSignalLost = true;

                        // Post the intent as broadcast
                		Intent i = new Intent("onGpsConnectionLost");
                		LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
                	}
            	}
            }
        }, 1000L, 1000L);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public void onDestroy() {
		// Remove the listener you previously added
		locationManager.removeUpdates(locationListener);
		timer.cancel();
    }
}
