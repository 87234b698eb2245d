package com.renretro.app.pro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The README's start command: runs the server replacement, launches IntroActivity under
 * Robolectric as the launcher would, and prints what the screen shows. -DloggedIn=true starts
 * with the setting User.loggedIn. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        ApiServer server = AppTest.startServer();
        if (Boolean.getBoolean("loggedIn")) {
            new SettingsHandler(RuntimeEnvironment.getApplication()).setBoolean("User.loggedIn", true);
        }
        android.app.Activity screen = AppTest.launch();
        if (screen.isFinishing()) {
            screen = AppTest.next(screen, MainActivity.class);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            String name = view.getResources().getResourceEntryName(view.getId());
            CharSequence shown = view instanceof TextView ? ((TextView) view).getText()
                    : view instanceof ImageView ? "[image: " + view.getContentDescription() + "]" : "";
            System.out.println("  " + name + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
