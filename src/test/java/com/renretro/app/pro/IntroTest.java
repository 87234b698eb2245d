/*
 * Checks IntroActivity's three launch paths. A fresh install shows the four ways in and starts
 * nothing. A stored User.loggedIn makes it finish straight into MainActivity. The no-login control
 * opens MainActivity and stores a placeholder identity.
 */
package com.renretro.app.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IntroTest extends AppTest {

    @Test
    public void startOffersTheFourWaysIn() {
        IntroActivity intro = launch();
        for (int id : new int[] { R.id.imgLogin, R.id.txtSignup, R.id.imgFacebook, R.id.txtNoLogin }) {
            assertEquals(View.VISIBLE, intro.findViewById(id).getVisibility());
        }
        // A null next activity shows that the intro started nothing by itself on a fresh install.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void loggedInStartGoesStraightToMain() {
        // The setting is written before launch so IntroActivity reads it while it is created.
        new SettingsHandler(RuntimeEnvironment.getApplication()).setBoolean("User.loggedIn", true);
        IntroActivity intro = launch();
        assertTrue(intro.isFinishing());
        next(intro, MainActivity.class);
    }

    @Test
    public void skipLoginOpensMainAsNobody() {
        MainActivity main = skipLogin();
        assertEquals("Running", ((TextView) main.findViewById(R.id.txtActivity)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtLoggedState).getVisibility());
        SettingsHandler settings = new SettingsHandler(main);
        // Skipping login stores the all-zero token, type "nologin", id 0 and loggedIn true.
        // Because loggedIn is true, the next launch goes straight to MainActivity, as the test
        // above shows.
        assertEquals("00000000000000000000000000000000", settings.getString("User.authToken"));
        assertEquals("nologin", settings.getString("User.loginType"));
        assertEquals(0, settings.getInt("User.id", -1));
        assertTrue(settings.getBoolean("User.loggedIn"));
    }
}
