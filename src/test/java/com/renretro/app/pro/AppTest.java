package com.renretro.app.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.ApiServer;

/**
 * Runs the app under Robolectric from its launcher screen, with the server replacement on this
 * machine behind the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static ApiServer server;

    @Before
    public void resetApp() throws Exception {
        if (server == null) {
            server = startServer();
        }
        // The app keeps these for its one process; each test is a fresh install.
        setStatic(DatabaseHandler.class, "mInstance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(MainActivity.class, "showGpsDisabledWarning", true);
        for (String flag : new String[] { "isFirstLocationReceived", "isSignalLost", "isConnected" }) {
            setStatic(GpsService.class, flag, false);
        }
    }

    /** Starts the server replacement and points the app's calls at it. */
    static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer(0);
        int port = server.start();
        for (String scheme : new String[] { "http", "https" }) { // no call leaves this machine
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        return server;
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static IntroActivity launch() {
        return Robolectric.buildActivity(IntroActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Builds the activity that from started last, checking that it is of the class expected. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> expected) {
        return start(from, expected).get();
    }

    static <T extends android.app.Activity> ActivityController<T> start(android.app.Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void returnResult(android.app.Activity caller, android.app.Activity finished) {
        ShadowActivity callee = shadowOf(finished);
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), callee.getResultCode(),
                callee.getResultIntent());
    }

    static MainActivity skipLogin() {
        return skipLoginController().get();
    }

    static ActivityController<MainActivity> skipLoginController() {
        IntroActivity intro = launch();
        intro.findViewById(R.id.txtNoLogin).performClick();
        return start(intro, MainActivity.class);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, for work on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Calls the server as the app does. */
    static JSONObject post(String call, String... pairs) throws Exception {
        ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return new JSONObject(CustomHttpClient.executeHttpPost(
                Utils.getServer(RuntimeEnvironment.getApplication()) + "api/" + call, form));
    }
}
