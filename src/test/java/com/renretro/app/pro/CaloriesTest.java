/*
 * Checks CaloriesHandler's burned-calorie figures for each activity id and profile, its fallback
 * weight and age for missing values, and User.getAge's whole-year count. Workouts are built in
 * memory with a fixed one-hour span. Birth dates are built relative to today, so the expected ages
 * hold on any day the suite runs.
 */
package com.renretro.app.pro;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CaloriesTest extends AppTest {

    private static Workout workout(int activityID, int distance, double avgSpeed) {
        Workout workout = new Workout();
        workout.setActivityID(activityID);
        workout.setDistance(distance);
        workout.setAvgSpeed(avgSpeed);
        workout.setStartDate("2024-01-01 10:00:00");
        workout.setEndDate("2024-01-01 11:00:00");
        return workout;
    }

    /**
     * A positive days value moves the date forward: yearsAgo(40, 1) is a birthday that comes
     * tomorrow, so the age is 39, while yearsAgo(40, -1) passed yesterday and gives 40.
     */
    private static String yearsAgo(int years, int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -years);
        date.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
    }

    private static User user(float weight, String gender, String birthDate) {
        User user = new User();
        user.setWeight(weight);
        user.setGender(gender);
        user.setBirthDate(birthDate);
        return user;
    }

    @Test
    public void caloriesFollowTheStoredProfile() {
        // skipLogin builds MainActivity, which fills the static MainActivity.user. With nothing
        // stored, the run is priced at 70 kg, as the comment below says.
        skipLogin();
        Workout run = workout(1, 3218, 0);
        assertEquals(231, CaloriesHandler.calculateBurnedCalories(run, MainActivity.user)); // 2 miles at 70 kg

        SettingsHandler settings = new SettingsHandler(MainActivity.ctx);
        settings.setFloat("User.weight", 80);
        settings.setString("User.gender", "female");
        settings.setString("User.birthDate", yearsAgo(40, 0));
        // A freshly built MainActivity reloads MainActivity.user from the three settings just
        // written, so the same 3218 m run now gives 264 instead of 231.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(264, CaloriesHandler.calculateBurnedCalories(run, MainActivity.user));
        assertEquals(458, CaloriesHandler.calculateBurnedCalories(workout(16, 0, 0), MainActivity.user));
    }

    @Test
    public void eachActivityHasItsFormula() {
        // Weight 0, an empty gender and an empty birth date leave every input to CaloriesHandler's
        // fallbacks.
        User nobody = user(0, "", "");
        assertEquals(82, CaloriesHandler.calculateBurnedCalories(workout(3, 1609, 0), nobody));
        assertEquals(133, CaloriesHandler.calculateBurnedCalories(workout(5, 1600, 0), nobody));
        // Ids 2, 4 and 6 share one speed-based formula: 6.7056 m/s held for the one-hour span
        // gives 305 for each of them.
        for (int cycling : new int[] { 2, 4, 6 }) {
            assertEquals(305, CaloriesHandler.calculateBurnedCalories(workout(cycling, 0, 6.7056), nobody)); // 15 mph, 1 h
        }
        assertEquals(300, CaloriesHandler.calculateBurnedCalories(workout(8, 0, 0), nobody));
        // Only the gender differs from the line above, yet the result moves from 300 to 474, so
        // activity 8's formula depends on gender.
        assertEquals(474, CaloriesHandler.calculateBurnedCalories(workout(8, 0, 0), user(0, "female", "")));
        assertEquals(315, CaloriesHandler.calculateBurnedCalories(workout(7, 0, 0), user(0, "male", yearsAgo(40, 0))));
    }

    @Test
    public void missingProfileValuesFallBackToAverages() {
        // Weights of 0, -1 and NaN fall back by gender: 75 for male, 65 for female and 70
        // otherwise. A positive 82 is kept as given.
        assertEquals(75, CaloriesHandler.getWeight(user(0, "male", "")), 0);
        assertEquals(65, CaloriesHandler.getWeight(user(-1, "female", "")), 0);
        assertEquals(70, CaloriesHandler.getWeight(user(Float.NaN, "", "")), 0);
        assertEquals(82, CaloriesHandler.getWeight(user(82, "female", "")), 0);
        // An empty or unparsable birth date makes User.getAge return 0, which CaloriesHandler
        // replaces with 30.
        assertEquals(30, CaloriesHandler.getAge(user(0, "", "")));
        assertEquals(30, CaloriesHandler.getAge(user(0, "", "someday")));
    }

    @Test
    public void ageCountsWholeYearsToToday() {
        assertEquals(40, user(0, "", yearsAgo(40, 0)).getAge());
        assertEquals(39, user(0, "", yearsAgo(40, 1)).getAge());
        assertEquals(40, user(0, "", yearsAgo(40, -1)).getAge());
        assertEquals(0, user(0, "", "").getAge());
        // The parser is not lenient, so month 13 is rejected rather than rolled into the next
        // year, and the age is 0.
        assertEquals(0, user(0, "", "1990-13-45").getAge());
    }
}
