/*
 * Collects an email and password, checks that both are filled in and that a network is available,
 * then posts them with device details to the server's users/auth endpoint from a background task.
 * The JSON reply drives the screen. A false status shows a toast chosen by the reason and brings
 * the button back. A true status saves the email in settings for prefilling next time and finishes
 * with result code 1, passing the reply as the "user" extra. The login button and spinner swap
 * visibility, so only one of them shows while a request is running.
 */
package com.renretro.app.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	ImageView imgLogo, btnLogin;
	EditText editEmail, editPassword;
	ProgressBar pbSpinner;
	protected SettingsHandler appSettings;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        
        appSettings = new SettingsHandler(getApplicationContext());
        
        pbSpinner = (ProgressBar) findViewById(R.id.pbSpinner);
        btnLogin = (ImageView) findViewById(R.id.imgLogin);
        
        editEmail = (EditText) findViewById(R.id.editEmail);
        editPassword = (EditText) findViewById(R.id.editPassword);
        
        // The key is the same one written after a successful login, so this reads back the last
        // email that logged in.
        String email = appSettings.getString("User.email");// Get previous email
        
        // When a saved email exists, only the password is left to type, so focus moves straight to
        // that field.
        if (email.length() > 0) {
        	editEmail.setText(email);
        	editPassword.requestFocus();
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
    
    private void bindControlEvents() {
    	
    	btnLogin.setOnClickListener(new View.OnClickListener () {
    		public void onClick(View v) {
    			login(v);
    		}
    	});
    	
    	editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	        // The visibility check stops the keyboard's Done key from sending a second request
    	        // while the spinner is showing.
    	        if (actionId == EditorInfo.IME_ACTION_DONE && btnLogin.getVisibility() == View.VISIBLE) {
    	        	login(v);
    	        }
    	        // Returning false leaves the event unconsumed, so the keyboard still does its
    	        // default Done handling.
    	        return false;
    	    }
    	});
    	
    }
    
    /**
     * Checks the email first and stops at the first empty field, so at most one toast shows per
     * call and focus lands on that field.
     */
    private boolean validateForm() {
    	boolean isValid = false;
    	
    	if (editEmail.getText().length() == 0) {
    		editEmail.requestFocus();
    		showToast(R.string.error_empty_email);
    	} else if (editPassword.getText().length() == 0) {
    		editPassword.requestFocus();
    		showToast(R.string.error_empty_password);
    	} else {
    		isValid = true;
    	}
    	
    	return isValid;
    }
    
    public void login(View view) {

		// The network is checked before the form, so with no connection the user sees only the
		// network toast, even if fields are empty.
		if (!Utils.isNetworkAvailable(LoginActivity.this)) {
			showToast(R.string.network_unavailable);
			return;
		}
    	
    	/**
    	 * Attempt to validate form first
    	 */
    	if (validateForm()) {
    		// Hiding the button here also blocks the Done key path until the reply comes back and
    		// toggleLoginProgress(false) runs.
    		toggleLoginProgress(true);
    		
    		// Set POST data
    		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        	postData.add(new BasicNameValuePair("email", editEmail.getText().toString()));
        	postData.add(new BasicNameValuePair("password", editPassword.getText().toString()));
        	postData.add(new BasicNameValuePair("device", Utils.getDeviceSpecs(getApplicationContext()).toString()));
        	
        	// Perform default login
    		PerformDefaultLogin task = new PerformDefaultLogin();
            // The task reads its parameters by position, URL first and then the POST list, so this
            // order must match doInBackground.
            task.execute(Utils.getServer(LoginActivity.this) + "api/users/auth", postData);
    	}
    }
    
    private void toggleLoginProgress(boolean showSpinner) {
    	if (showSpinner) {
    		
    		btnLogin.setVisibility(View.INVISIBLE);
    		pbSpinner.setVisibility(View.VISIBLE);
    		
    	} else {
    		
    		btnLogin.setVisibility(View.VISIBLE);
    		pbSpinner.setVisibility(View.INVISIBLE);
    		
    	}
    }
    
    /**
     * Runs the HTTP POST off the main thread and hands the parsed reply to onPostExecute, which
     * runs on the UI thread and may touch views.
     */
    private class PerformDefaultLogin extends AsyncTask<Object, Void, JSONObject> {
    	
        @SuppressWarnings("unchecked")
		@Override
        protected JSONObject doInBackground(Object... params) {
        	
        	final String url = (String) params[0];
        	final ArrayList<NameValuePair> postParameters = (ArrayList<NameValuePair>) params[1];
        	
        	JSONObject response;
        	
        	// Any failure, whether network, HTTP or parsing, becomes an empty JSONObject.
        	// onPostExecute then fails on getBoolean("status") and shows the generic
        	// incorrect-login toast.
        	try {
        		final String result = CustomHttpClient.executeHttpPost(url, postParameters).toString();
        		response = new JSONObject(result);
        	} catch (Exception e) {
        		response = new JSONObject();
        	}
        	
            return response;
            
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            
        	try {
    			// A missing or non-boolean "status" throws JSONException and goes to the catch
    			// below, which shows a toast and restores the login button.
    			boolean error = !response.getBoolean("status");
        		
    			if (error) {
    				// Handle specific messages
    				String reason = response.getString("reason");
    				
    				// Only these two reason strings get field-specific handling; any other reason
    				// falls through to the generic toast.
    				if (reason.equals("incorrect_email")) {
    					showToast(R.string.incorrect_email);
    					editEmail.requestFocus();
    				} else if (reason.equals("incorrect_password")) {
    					showToast(R.string.incorrect_password);
    					// A wrong password is cleared so the user retypes it, while a wrong email
    					// is kept for editing.
    					editPassword.setText("");
    					editPassword.requestFocus();
    				} else {
    					showToast(R.string.incorrect_login);
    				}
    				
    				// Runs for every error reason, so the button always returns after a rejection.
    				toggleLoginProgress(false);
    			} else {
    				/**
					 * At this point, user has logged in successfully
					 * Save email for auto-population purposes
					 */
    				appSettings.setString("User.email", editEmail.getText().toString());
    				// Result code 1 with the raw JSON reply under "user" is what the calling
    				// activity receives; the Facebook login screen returns the same shape.
    				Intent intent = new Intent();
    				intent.putExtra("user", response.toString());
    				setResult(1, intent);
    				finish();
    			}
    			
    		} catch (JSONException e) {
    			e.printStackTrace();
    			showToast(R.string.incorrect_login);
    			toggleLoginProgress(false);
    		}
            
        }
    	
    }
    
    private void showToast(int text) {
    	Toast t = Toast.makeText(LoginActivity.this, text, Toast.LENGTH_SHORT);
		// Shows the toast near the top, 50 pixels down, so the on-screen keyboard does not cover
		// it.
		t.setGravity(Gravity.TOP, 0, 50);
		t.show();
    }
    
}
