/*
 * Entry screen that either sends an already logged-in user straight to MainActivity or offers
 * email login, signup, Facebook login and a no-login option. The first three launch other screens
 * for a result and get back a JSON user as a string in the "user" extra. All four paths end in
 * loginUser, which copies the user fields into SettingsHandler, sets the "User.loggedIn" flag read
 * at the next start, and replaces this screen with MainActivity.
 */
package com.renretro.app.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends android.app.Activity {

    protected SettingsHandler appSettings;

    /**
     * Request codes that tell onActivityResult which screen answered; signup and email login both
     * record the "default" login type.
     */
    private static final int REQUEST_EMAIL_LOGIN = 1;
    private static final int REQUEST_FACEBOOK_LOGIN = 2;
    private static final int REQUEST_SIGNUP = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_intro);

        appSettings = new SettingsHandler(getApplicationContext());

        boolean loggedIn = appSettings.getBoolean("User.loggedIn");
        if (loggedIn) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // finish does not return from onCreate, so the buttons are still bound in the moment
            // before this screen closes.
            finish();
        }

        bindControlEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any code other than RESULT_CANCELED, a custom one included, counts as success, and the
        // "user" extra is read.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_SIGNUP:
                try {
                    // A malformed JSON string is only logged, so the user stays on this screen and
                    // nothing is saved.
                    JSONObject user = new JSONObject(data.getStringExtra("user"));
                    loginUser(user, "default");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case REQUEST_EMAIL_LOGIN:
                try {
                    JSONObject user = new JSONObject(data.getStringExtra("user"));
                    loginUser(user, "default");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case REQUEST_FACEBOOK_LOGIN:
                try {
                    JSONObject user = new JSONObject(data.getStringExtra("user"));
                    loginUser(user, "facebook");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void bindControlEvents() {
        findViewById(R.id.imgLogin).setOnClickListener(new View.OnClickListener() { // Login button
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LoginActivity.class);
                startActivityForResult(intent, REQUEST_EMAIL_LOGIN);
            }
        });
        findViewById(R.id.txtSignup).setOnClickListener(new View.OnClickListener() { // Sign Up button
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SignupActivity.class);
                startActivityForResult(intent, REQUEST_SIGNUP);
            }
        });
        findViewById(R.id.txtNoLogin).setOnClickListener(new View.OnClickListener() { // Don't want to login button
            public void onClick(View v) {
                try {
                    // Builds a user that carries only auth_token, so id, gender, height, weight
                    // and birth date keep their zero or empty defaults. The literal is fixed valid
                    // JSON, so the empty catch is not expected to run.
                    JSONObject user = new JSONObject("{\"auth_token\":\"00000000000000000000000000000000\"}");
                    loginUser(user, "nologin");
                } catch (JSONException e) { }
            }
        });
        findViewById(R.id.imgFacebook).setOnClickListener(new View.OnClickListener() { // Facebook login button
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LoginFacebookActivity.class);
                startActivityForResult(intent, REQUEST_FACEBOOK_LOGIN);
            }
        });
    }

    private void loginUser(JSONObject user, String loginType) {

        // These defaults stay for any field the JSON lacks. For example,
        // {"id":5,"gender":"female"} saves id 5, gender "female", height and weight 0, and an
        // empty token and birth date.
        String authToken = "";
        int userID = 0;
        String userGender = "";
        float userHeight = 0;
        float userWeight = 0;
        String userBirthDate = "";

        try {
            if (user.has("auth_token")) {
                authToken = user.getString("auth_token");
            }
            // getInt throws when a present id cannot be read as a number, and the catch then
            // returns before any setting is written, so no partial login is stored.
            if (user.has("id")) {
                userID = user.getInt("id");
            }
            if (user.has("gender")) {
                userGender = user.getString("gender");
            }
            if (user.has("height")) {
                // Height and weight may come as numbers or numeric strings; null or any other
                // value keeps the zero default.
                userHeight = (float) user.optDouble("height", 0);
            }
            if (user.has("weight")) {
                userWeight = (float) user.optDouble("weight", 0);
            }
            if (user.has("birthdate")) {
                userBirthDate = user.getString("birthdate");
            }
        } catch (JSONException e) {
            e.printStackTrace();

            return;
        }

        // Authorize the user
        appSettings.setInt("User.id", userID);
        appSettings.setString("User.gender", userGender);
        appSettings.setFloat("User.height", userHeight);
        appSettings.setFloat("User.weight", userWeight);
        appSettings.setString("User.birthDate", userBirthDate);
        appSettings.setString("User.authToken", authToken);
        appSettings.setString("User.loginType", loginType);
        // Written after every other field; this flag alone decides at the next onCreate whether
        // this screen is skipped.
        appSettings.setBoolean("User.loggedIn", true);

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so Back from MainActivity does not return to it.
        finish();
    }
}
