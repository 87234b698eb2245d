/*
 * Runs the signup screen. It checks that the network is up and that the name, email and password
 * fields are not empty. It then posts them, with the string form of Utils.getDeviceSpecs, to the
 * server's users/auth path on an AsyncTask, showing a spinner in place of the button meanwhile. On
 * success the returned user JSON becomes the activity result and a dialog closes the screen.
 * Otherwise the server's reason picks a toast and a field to focus. Analytics tracking is started
 * and stopped with the activity's visible lifetime.
 */
package com.renretro.app.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class SignupActivity extends Activity {

    ProgressBar pbSpinner;
    ImageView btnSignup;
    EditText editName;
    EditText editEmail;
    EditText editPassword;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup);
        
        pbSpinner = (ProgressBar)findViewById(R.id.pbSpinner);
        btnSignup = (ImageView)findViewById(R.id.imgSignup);
        editName = (EditText)findViewById(R.id.editName);
        editEmail = (EditText)findViewById(R.id.editEmail);
        editPassword = (EditText)findViewById(R.id.editPassword);
		
        // Listeners are bound only after the fields are looked up, because signup and validateForm
        // read those fields.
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
    	
    	//Sign up button
    	findViewById(R.id.imgSignup).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			signup(v);
    		}
    	});
    	
    	//On enter press in the password field do signup
		EditText editPassword = (EditText) findViewById(R.id.editPassword);
		// Only IME_ACTION_DONE triggers signup. Returning false leaves the editor's default
		// handling of the action in place.
		editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {		    
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		            signup(v);
		        }
		        return false;
		    }
		});
    }
    
    /**
     * Checks run in order name, email, password, and only the first empty field gets focus and a
     * toast. Only length is tested, so a name of three spaces passes.
     */
    private boolean validateForm() {
    	boolean result = false;
    	if(editName.getText().length() == 0) {
			editName.requestFocus();
    		showToast(R.string.error_empty_name);
		} else if(editEmail.getText().length() == 0) {
			editEmail.requestFocus();
    		showToast(R.string.error_empty_email);
		} else if(editPassword.getText().length() == 0) {
			editPassword.requestFocus();
    		showToast(R.string.error_empty_password);
		} else {
			result = true;
		}
    	return result;
    }
    
    public void signup(View view) {
    	
    	// When offline, the form is not validated and no request is sent.
    	if(!Utils.isNetworkAvailable(this)) {
			showToast(R.string.network_unavailable);
		}
    	else if(validateForm()) {
    		// The button stays hidden until onPostExecute restores it on failure. On success it
    		// stays hidden until the dialog finishes the activity, which blocks double submission.
    		toggleSignupProgress(true);
    		
    		//Do signup
    	    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
    	    // The registration flag is sent with every signup, ahead of the user's fields.
    	    postParameters.add(new BasicNameValuePair("registration", "1"));
    	    postParameters.add(new BasicNameValuePair("name", editName.getText().toString()));
    	    postParameters.add(new BasicNameValuePair("email", editEmail.getText().toString()));
    	    postParameters.add(new BasicNameValuePair("password", editPassword.getText().toString()));
    	    postParameters.add(new BasicNameValuePair("device", Utils.getDeviceSpecs(getApplicationContext()).toString()));
    	     
    	    PerformDefaultSignup task = new PerformDefaultSignup();
    	    // The path is appended directly, so the server string must already end with its
    	    // separator. The order of these arguments, url first and list second, is what
    	    // doInBackground casts by index.
    	    task.execute(Utils.getServer(this) + "api/users/auth", postParameters);
    	}
    }

    private void toggleSignupProgress(boolean on) {
    	if(on) {
			btnSignup.setVisibility(View.INVISIBLE);
			pbSpinner.setVisibility(View.VISIBLE);
		} else {
			btnSignup.setVisibility(View.VISIBLE);
			pbSpinner.setVisibility(View.INVISIBLE);
		}
    }
    
    private void showToast(String text) {
    	Toast t = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		// Places the toast at the top, offset 50 pixels down, so the on-screen keyboard does not
		// cover it.
		t.setGravity(Gravity.TOP, 0, 50);
		t.show();
    }
    
    private void showToast(int resId) {
    	Toast t = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.TOP, 0, 50);
		t.show();
    }
    
    private void showSuccessMessage() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.alert_signup_title)
			   .setMessage(R.string.alert_signup_text)
			   .setCancelable(false);
		
		builder.setPositiveButton(R.string.alert_signup_yes, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				   finish();
			   }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    private class PerformDefaultSignup extends AsyncTask<Object, Void, JSONObject> {
    	
        @Override
        protected JSONObject doInBackground(Object... params) {
        	JSONObject json;
        	String url = (String) params[0];
        	// This is an unchecked cast that relies on signup passing the list as the second
        	// argument.
        	ArrayList<NameValuePair> postParameters = (ArrayList<NameValuePair>) params[1];
        	try {
				// Any failure, network or parsing, becomes an empty object; it has no "status", so
				// onPostExecute ends in its JSONException branch, which shows a toast and restores
				// the button.
				json = new JSONObject(CustomHttpClient.executeHttpPost(url, postParameters).toString());
			} catch (Exception e) {
				json = new JSONObject();
			}
			return json;
        }

        protected void onPostExecute(JSONObject response) {
			try {
				// getBoolean throws JSONException when status is missing or not a boolean, which
				// sends control to the catch block.
				if(response.getBoolean("status")) {
					Intent intent = new Intent();
					intent.putExtra("user", response.toString());
					// Result code 1 with the user JSON under "user" is set before the dialog, so
					// it is in place when finish runs.
					setResult(1, intent);
					showSuccessMessage();
				} else {
					// A missing reason throws and falls to the catch block. Unknown reasons are
					// shown verbatim, and an empty one shows no toast.
					String reason = response.getString("reason");
					if(reason.equals("empty_name")) {
			    		showToast(R.string.error_empty_name);
						editName.requestFocus();
					} else if(reason.equals("empty_email")) {
			    		showToast(R.string.error_empty_email);
						editEmail.requestFocus();
					} else if(reason.equals("empty_password")) {
			    		showToast(R.string.error_empty_password);
						editPassword.requestFocus();
					} else if(reason.equals("email_taken")) {
			    		showToast(R.string.error_email_taken);
						editEmail.requestFocus();
					} else if(reason.length() > 0) {
						showToast(reason);
					}
					// Every non-success reason, including an empty one, restores the button so the
					// user can retry.
					toggleSignupProgress(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.log("Signup failed with exception: " + e.toString());
				showToast(R.string.sign_up_failed);
				toggleSignupProgress(false);
			}
        }
    }
}
