package com.renretro.app.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOffersTheFourWaysIn() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int id : new int[] { R.id.imgLogin, R.id.txtSignup, R.id.imgFacebook, R.id.txtNoLogin }) {
            assertEquals(View.VISIBLE, intro.findViewById(id).getVisibility());
        }
        assertEquals("Skip login", ((TextView) intro.findViewById(R.id.txtNoLogin)).getText().toString());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }
}
