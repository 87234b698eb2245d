/*
 * Static helpers shared across the app, covering stream reading, UTC date-time formatting and
 * conversion, number and duration formatting, network and debug checks, debug logging, device
 * details as JSON, and list joining. Every method is stateless and builds its formatters fresh on
 * each call. isDebugMode feeds getServer, which picks between two server base addresses.
 */
package com.renretro.app.pro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
  // UTILITY METHODS
  public static String convertStreamToString(java.io.InputStream is) throws Exception {
    // InputStreamReader without a charset decodes with the platform default.
    java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
    StringBuilder sb = new StringBuilder();
    String line;

    try {
      // readLine strips line terminators, so the lines are joined with no separator between them.
      while ((line = reader.readLine()) != null)
        sb.append(line);
    } finally {
      // The stream is closed in finally, even when reading throws.
      is.close();
    }

    return sb.toString();
  }
  
  // Returns current time in UTC, format: yyyy-MM-dd HH:mm:ss
  public static String getUtcDatetime() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    
    return dateFormat.format(new Date());
  }
  
  public static String convertDatetimeToLocal(String utcDatetime) {
    return convertDatetimeToLocal(utcDatetime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
  }
  
  /**
   * Parses the input as UTC and formats it in the device's default zone; for example, 12:00 UTC
   * becomes 14:00 in a UTC+2 zone. If parsing fails, the original string is returned unchanged.
   */
  public static String convertDatetimeToLocal(String utcDatetime, String informat, String outformat) {
    SimpleDateFormat inputFormat  = new SimpleDateFormat(informat);
    SimpleDateFormat outputFormat = new SimpleDateFormat(outformat);
    
    try {
      inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      
      Date localDatetime = inputFormat.parse(utcDatetime);
      
      outputFormat.setTimeZone(TimeZone.getDefault());
      utcDatetime = outputFormat.format(localDatetime);
    } catch(ParseException e) {
      e.printStackTrace();
    }
    
    return utcDatetime;
  }
  
  // Round a number and optionally keep the decimals
  public static String roundWithDecimals(double number, int decimals) {
    if(decimals < 1) {
      return String.valueOf(Math.round(number));
    } else {
      // A new char array is filled with '\0', so replacing those characters yields one "0" per
      // decimal; with 2 decimals the pattern is "#0.00".
      char[] desim = new char[decimals];
      String formatstring = "#0." + new String(desim).replace("\0", "0");
      
      // DecimalFormat built from a pattern uses the default locale's decimal separator.
      return new DecimalFormat(formatstring).format(number);
    }
  }
  
  public static boolean isNetworkAvailable(Context ctx) {
    ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    
    // True whenever an active network is reported, without checking its connection state.
    return activeNetworkInfo != null;
  }
  
  public static void debugWorkout(Workout workout) {
    // Print detailed report of workout data
    log(">>> Workout #" + workout.getID() + " >>>");
    log("uuid:" + workout.getUuid());
    log("user_id:" + workout.getUserID());
    log("activity_id:" + workout.getActivityID());
    log("start_date:" + workout.getStartDate());
    log("end_date:" + workout.getEndDate());
    log("distance:" + workout.getDistance());
    log("max_speed:" + workout.getMaxSpeed());
    log("avg_speed:" + workout.getAvgSpeed());
    log("synced:" + workout.isSynced());
    log("crashed:" + workout.isCrashed());
    log("created:" + workout.getCreated());
    log("<<< Workout end <<<");
  }
  
  public static void log(String s) {
    Log.d("trc", s);
  }
  
  public static JSONObject getDeviceSpecs(Context context) {
    JSONObject specs;
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

    // Add some interesting info from android.os.Build
    specs = new JSONObject();

    try {
      specs.put("manufacturer", android.os.Build.MANUFACTURER);
      specs.put("model", android.os.Build.MODEL);
      specs.put("fingerprint", android.os.Build.FINGERPRINT);
      specs.put("sdk_version", android.os.Build.VERSION.SDK_INT);
      specs.put("screen_density", metrics.densityDpi);
      specs.put("screen_width", metrics.widthPixels);
      specs.put("screen_height", metrics.heightPixels);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return specs;
  }
  
  // Format a duration in seconds to time format (hh:mm:ss)
  public static String formatDuration(int seconds) {
    // Hours are taken modulo 100 so they always fit two digits; for example, 3725 seconds gives
    // 01:02:05.
    return String.format("%02d:%02d:%02d", (seconds / 3600) % 100, (seconds / 60) % 60, seconds % 60);
  }
  
  public static String getServer(Context ctx) {
    // The address depends only on whether the package is debuggable.
    return isDebugMode(ctx) ? "http://test.fitlog.example/" : "https://fitlog.example/";
  }
  
  // Debug mode indicates whether the app is debuggable (from package manager)
  public static boolean isDebugMode(Context ctx) {
    PackageInfo pInfo;
    
    try {
      pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      
      // If the package lookup fails, debug mode is treated as off, so getServer returns the
      // non-debug address.
      return false;
    }
    
    int flags = pInfo.applicationInfo.flags;
    return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }
  
  // Recreate the PHP implode() function, with support for an empty list
  public static String implode(List<String> input, String glue) {
    // A null list throws NullPointerException here.
    int len = input.size();
    
    // Empty list: return nothing
    if (len < 1) {
      return "";
    }
    
    StringBuilder output = new StringBuilder();
    // The first element goes in without glue, so glue appears only between elements; for example,
    // ["a","b","c"] with "," gives "a,b,c".
    output.append(input.get(0));
    
    for (int i = 1; i < len; i++) {
      output.append(glue).append(input.get(i));
    }
    
    return output.toString();
  }
}
