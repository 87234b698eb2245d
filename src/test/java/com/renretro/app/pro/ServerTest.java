/*
 * Runs the app against the local server that AppTest sets up. It covers sign-up, email and
 * Facebook login, workout sync in both directions, and a refused auth token. Server calls run off
 * the main thread, so each step uses waitFor until a visible result appears, such as a toast, a
 * visible button or a finishing screen. settle also waits until no thread runs Workout code. post
 * calls the same server directly to create accounts and read back what the app sent.
 */
package com.renretro.app.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerTest extends AppTest {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static SettingsHandler settings() {
        return new SettingsHandler(RuntimeEnvironment.getApplication());
    }

    /** Waits until no other thread is in the app's workout sync or server calls. */
    private static void settle() throws Exception {
        // The short sleep gives a sync thread that was just launched time to enter Workout code,
        // so the stack scan below can see it; without it the scan could pass before that thread
        // starts.
        Thread.sleep(50);
        // The prefix match covers Workout, its nested classes and any other class whose name
        // starts the same way, such as WorkoutAdapter.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> Arrays.stream(frames)
                .anyMatch(frame -> frame.getClassName().startsWith(Workout.class.getName()))));
    }

    private static SignupActivity signUp(IntroActivity intro, String name, String email) throws Exception {
        intro.findViewById(R.id.txtSignup).performClick();
        SignupActivity signup = next(intro, SignupActivity.class);
        type(signup, R.id.editName, name);
        type(signup, R.id.editEmail, email);
        type(signup, R.id.editPassword, "secret");
        signup.findViewById(R.id.imgSignup).performClick();
        View button = signup.findViewById(R.id.imgSignup);
        // The button is read again inside the wait, which ends when imgSignup is visible again or
        // when an alert dialog appears.
        waitFor(() -> button.getVisibility() == View.VISIBLE || ShadowAlertDialog.getLatestAlertDialog() != null);
        return signup;
    }

    /** Logs in through LoginActivity; returns it once the server has answered. */
    private static LoginActivity logIn(IntroActivity intro, String email, String password) throws Exception {
        intro.findViewById(R.id.imgLogin).performClick();
        LoginActivity login = next(intro, LoginActivity.class);
        type(login, R.id.editEmail, email);
        type(login, R.id.editPassword, password);
        login.findViewById(R.id.imgLogin).performClick();
        // The wait ends either with the screen finishing, after a login is accepted, or with
        // imgLogin visible again, after it is refused.
        waitFor(() -> login.isFinishing() || login.findViewById(R.id.imgLogin).getVisibility() == View.VISIBLE);
        return login;
    }

    private static MainActivity loggedIn(IntroActivity intro, android.app.Activity login) throws Exception {
        // Handing the login screen's result to the intro makes it start MainActivity. settle then
        // waits until Workout code started by that screen has left every thread.
        returnResult(intro, login);
        MainActivity main = next(intro, MainActivity.class);
        settle();
        return main;
    }

    private static JSONArray serverWorkouts() throws Exception {
        // An empty exclude list asks the server for every workout of the token's user.
        return post("workouts/getall", "auth_token", settings().getString("User.authToken"), "exclude", "")
                .getJSONArray("data");
    }

    @Test
    public void signUpLogsTheNewUserIn() throws Exception {
        IntroActivity intro = launch();
        SignupActivity signup = signUp(intro, "Ann", "ann@example.com");
        // The sign-up screen is finishing only after this dialog is confirmed.
        WorkoutTest.confirm();
        assertTrue(signup.isFinishing());
        MainActivity main = loggedIn(intro, signup);
        // txtLoggedState is hidden for a real account but shown for the no-login path, as
        // IntroTest checks.
        assertEquals(View.GONE, main.findViewById(R.id.txtLoggedState).getVisibility());
        // Logging in again on the server gives the same id and token that the app stored, so the
        // app saved the server's values unchanged.
        JSONObject user = post("users/auth", "email", "ann@example.com", "password", "secret");
        assertEquals(user.getInt("id"), settings().getInt("User.id", 0));
        assertEquals(user.getString("auth_token"), settings().getString("User.authToken"));
        assertEquals("default", settings().getString("User.loginType"));
    }

    @Test
    public void signUpRefusalsShowTheirReason() throws Exception {
        // The account is created first through post, so the app's own sign-up with the same email
        // is refused and the sign-up screen stays open.
        post("users/auth", "registration", "1", "name", "Cy", "email", "cy@example.com", "password", "x");
        IntroActivity intro = launch();
        SignupActivity signup = signUp(intro, "Cy", "cy@example.com");
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(signup.isFinishing());

        // An empty name is refused before any network call, so the spinner stays invisible.
        // Clearing the active network then makes the next attempt stop at the connectivity check.
        type(signup, R.id.editName, "");
        signup.findViewById(R.id.imgSignup).performClick();
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, signup.findViewById(R.id.pbSpinner).getVisibility());

        ConnectivityManager network = (ConnectivityManager) signup.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        signup.findViewById(R.id.imgSignup).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailLoginChecksThePasswordAndRemembersTheEmail() throws Exception {
        JSONObject user = post("users/auth", "registration", "1", "name", "Bo", "email", "bo@example.com", "password", "pw");
        IntroActivity intro = launch();
        LoginActivity login = logIn(intro, "nobody@example.com", "pw");
        assertEquals("No account has this email", ShadowToast.getTextOfLatestToast());
        // Each refused login leaves the LoginActivity intent in the intro's queue, and it is
        // removed here so the next call to logIn finds the new one.
        shadowOf(intro).getNextStartedActivity();

        login = logIn(intro, "bo@example.com", "wrong");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // A wrong password also clears the password field.
        assertEquals("", ((EditText) login.findViewById(R.id.editPassword)).getText().toString());
        shadowOf(intro).getNextStartedActivity();

        login = logIn(intro, "bo@example.com", "pw");
        assertTrue(login.isFinishing());
        loggedIn(intro, login);
        assertEquals(user.getInt("id"), settings().getInt("User.id", 0));
        // A new LoginActivity fills in the last email that logged in successfully.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("bo@example.com", ((EditText) again.findViewById(R.id.editEmail)).getText().toString());

        intro = launch(); // a profile with no height or weight keeps their zero defaults
        intro.findViewById(R.id.imgLogin).performClick();
        login = next(intro, LoginActivity.class);
        // A handmade result with code 1 checks how the profile is read without the server: a null
        // height and an empty weight leave 0 stored.
        login.setResult(1, new Intent().putExtra("user", "{\"id\":3,\"height\":null,\"weight\":\"\"}"));
        loggedIn(intro, login);
        assertEquals(3, settings().getInt("User.id", 0));
        assertEquals(0, settings().getFloat("User.height", -1), 0);
    }

    @Test
    public void facebookLoginFindsTheSameUserAgain() throws Exception {
        int firstID = 0;
        // The first round logs out and the second logs in again. Both rounds must store the same
        // positive User.id, so the server matched the Facebook account to the user it already had.
        for (int round = 0; round < 2; round++) {
            IntroActivity intro = launch();
            intro.findViewById(R.id.imgFacebook).performClick();
            LoginFacebookActivity facebook = next(intro, LoginFacebookActivity.class);
            waitFor(facebook::isFinishing);
            MainActivity main = loggedIn(intro, facebook);
            assertEquals("facebook", settings().getString("User.loginType"));
            assertTrue(settings().getInt("User.id", 0) > 0);
            if (round == 0) {
                firstID = settings().getInt("User.id", 0);
                shadowOf(main).clickMenuItem(R.id.menu_logout);
            }
        }
        assertEquals(firstID, settings().getInt("User.id", 0));
    }

    @Test
    public void syncPushesLocalAndPullsRemoteWorkouts() throws Exception {
        post("users/auth", "registration", "1", "name", "Di", "email", "di@example.com", "password", "pw");
        IntroActivity intro = launch();
        MainActivity main = loggedIn(intro, logIn(intro, "di@example.com", "pw"));
        int userID = settings().getInt("User.id", 0);

        // A workout recorded for 1100 and saved with Done reaches the server. Once the sync has
        // settled, no unsynced workout is left on the device.
        WorkoutTest.record(main, 1100).findViewById(R.id.btnDone).performClick();
        waitFor(() -> serverWorkouts().length() == 1);
        settle();
        assertTrue(Workout.getAllUnsynced(userID).isEmpty());

        // The second recording is left unsynced, and the third workout exists only on the server.
        // A new MainActivity uploads one and downloads the other, leaving three on each side.
        WorkoutTest.record(main, 0);
        assertEquals(1, Workout.getAllUnsynced(userID).size());
        post("workouts/create", "auth_token", settings().getString("User.authToken"), "uuid", "from-the-web",
                "activity_id", "16", "distance", "0", "max_speed", "0", "avg_speed", "0", "avg_altitude", "0",
                "calories", "90", "start_date", "2024-01-01 10:00:00", "end_date", "2024-01-01 11:00:00",
                "checkpoints", "[]");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(Workout.getAllUnsynced(userID).isEmpty());
        assertEquals(3, serverWorkouts().length());
        assertEquals(3, Workout.getWorkoutsCount(userID));

        shadowOf(main).clickMenuItem(R.id.menu_workouts);
        ListView list = next(main, WorkoutListActivity.class).getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is the workout created through post, shown with the icon of activity 16. Deleting
        // it through the row's delete control and confirming also removes it from the server.
        View web = list.getAdapter().getView(2, null, list);
        assertEquals(Activities.getByID(16).getIcon(), ((WorkoutListItem) list.getAdapter().getItem(2)).icon);
        ((WorkoutAdapter.ItemHolder) web.getTag()).elDelete.performClick();
        WorkoutTest.confirm();
        waitFor(() -> serverWorkouts().length() == 2);
    }

    @Test
    public void refusedTokenEndsTheLogin() throws Exception {
        post("users/auth", "registration", "1", "name", "Ed", "email", "ed@example.com", "password", "pw");
        IntroActivity intro = launch();
        loggedIn(intro, logIn(intro, "ed@example.com", "pw"));
        assertTrue(settings().getBoolean("User.loggedIn"));
        // The server does not know this token, so the next MainActivity's call is refused and
        // User.loggedIn is cleared.
        settings().setString("User.authToken", "expired");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !settings().getBoolean("User.loggedIn"));
    }
}
