/*
 * Starts a Facebook sign-in as soon as the screen is created, asking for the email permission. It
 * then trades the access token for a server login by posting it with device details to the
 * users/auth endpoint. A true status in the server's JSON reply finishes with result code 1 and
 * the reply as the "user" extra. Every other outcome (rejection, exception, Facebook error, dialog
 * error or cancel) is logged and finishes without setting a result. onActivityResult must pass
 * results on to authorizeCallback, or the authorization flow cannot complete.
 */
package com.renretro.app.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFacebookActivity extends Activity {

	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private AsyncFacebookRunner mAsyncRunner;
	private Context ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_facebook);
		ctx = getApplicationContext();
		showFacebookLogin();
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
		// Facebook's authorize flow returns through this callback; without it, the DialogListener
		// below would never be called.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passing null means no listener hears whether the token refresh succeeded.
		facebook.extendAccessTokenIfNeeded(this, null);
	}

	private void showFacebookLogin() {
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		String[] permissions = { "email" };
		facebook.authorize(this, permissions, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// Read once authorization completes, so the token is the one just granted and is
				// captured for the request listener below.
				final String access_token = facebook.getAccessToken();

				// The "me" reply itself is never read; only its completion triggers the server
				// login, which sends the saved access token.
				mAsyncRunner.request("me",
						new AsyncFacebookRunner.RequestListener() {
							@Override
							public void onComplete(String response, Object state) {
								try {
									ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
									postParameters.add(new BasicNameValuePair("facebook_token", access_token));
									postParameters.add(new BasicNameValuePair("device", Utils.getDeviceSpecs(ctx).toString()));
									// Same endpoint as the email login, but with a facebook_token
									// field in place of email and password.
									String renretroResponse = CustomHttpClient.executeHttpPost(Utils.getServer(ctx) + "api/users/auth", postParameters).toString();
									JSONObject renretroJsonResponse = new JSONObject(renretroResponse);
									
									// A missing or non-boolean "status" throws JSONException,
									// which is logged and finishes without a result.
									if (renretroJsonResponse.getBoolean("status")) {
										Intent intent = new Intent();
										intent.putExtra("user", renretroJsonResponse.toString());
										setResult(1, intent);
										finish();
									} else {
										// A rejection, like the exception paths below, finishes
										// without setting a result.
										Utils.log("Renretro rejected facebook credentials: " + renretroResponse);
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Utils.log("Facebook login (json response) exception: " + e.toString());
									finish();
								} catch (Exception e) {
									e.printStackTrace();
									Utils.log("Facebook login exception: " + e.toString());
									finish();
								}
							}

							@Override
							public void onIOException(IOException e, Object state) {
								Utils.log("Facebook login exception: " + e.toString());
								finish();
							}

							@Override
							public void onFileNotFoundException(
									FileNotFoundException e, Object state) {
								Utils.log("Facebook login exception: " + e.toString());
								finish();
							}

							@Override
							public void onMalformedURLException(
									MalformedURLException e, Object state) {
								Utils.log("Facebook login exception: " + e.toString());
								finish();
							}

							@Override
							public void onFacebookError(FacebookError e,
									Object state) {
								Utils.log("Facebook login error (0): " + e.toString());
								finish();
							}
						});
			}

			@Override
			public void onFacebookError(FacebookError e) {
				Utils.log("Facebook login error (1): " + e.toString());
				finish();
			}

			@Override
			public void onError(DialogError e) {
				Utils.log("Facebook login error (2): " + e.toString());
				finish();
			}

			@Override
			public void onCancel() {
				Utils.log("Facebook login cancelled");
				finish();
			}
		});
	}
	
}
