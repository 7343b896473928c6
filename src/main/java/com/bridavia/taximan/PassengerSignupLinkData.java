/*
 * Final signup step: takes the user's details from Intent extras, posts them to the registration
 * endpoint when the button is tapped, then records the user as registered and opens the passenger
 * main screen. onCreate copies the extras into fields. The click listener checks connectivity and
 * then starts SignupDataSync, whose worker thread reads those fields. The shared field flag
 * carries the outcome from doInBackground to onPostExecute. pDialog is created in onPreExecute and
 * dismissed in onPostExecute.
 */
package com.bridavia.taximan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bridavia.taximan.passengermain.PassengerMainActivity;
import com.bridavia.taximan.verificationkey.VerificationPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerSignupLinkData extends Activity {
	
	/**
	 * Registration endpoint that SignupDataSync posts to.
	 */
	private static String url = "https://api.example/save_registration.php";
	
	private ProgressDialog pDialog;
	/**
	 * Called from the worker thread with the URL, method and form fields; it returns the reply as
	 * a JSONObject, which may be null.
	 */
	JSONParser jsonParser = new JSONParser();
		
	Button signin, login;
	String user_fullname;
	String user_phone_number;
	String user_type;
	String user_country_code;
	String user_country;
	String user_country_currency;
	String user_public_key;
	/**
	 * Outcome of the last request: 0 after success, 1 after a non-1 success value or a JSON parse
	 * error. The NullPointerException path leaves it as it was. onPostExecute reads it.
	 */
	int flag = 0;
	/**
	 * Key of the integer in the server's JSON reply; a value of 1 means the registration was
	 * saved.
	 */
	private static final String TAG_SUCCESS = "success";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Disk and network access on the main thread is only logged, because penaltyLog is the
		// sole penalty.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
        .detectDiskWrites()
        .detectNetwork()
        .penaltyLog()
        .build();
		StrictMode.setThreadPolicy(policy); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_data_link);
		Intent intent = getIntent();
        // Any missing extra leaves its field null, and that null is passed unchanged into the
        // request parameters.
        if (intent != null){
        	user_fullname=intent.getStringExtra("FullName");
        	user_phone_number=intent.getStringExtra("Phone");
        	user_type=intent.getStringExtra("UserType");
        	user_country=intent.getStringExtra("Country");
        	user_country_code=intent.getStringExtra("CountryCODE");
        	user_country_currency=intent.getStringExtra("Currency");
        	user_public_key=intent.getStringExtra("PublicKey");
        }
		signin=(Button)findViewById(R.id.link_entry);

		signin.setOnClickListener(new View.OnClickListener() {

		@Override
			public void onClick(View view) {
				// Connectivity is checked before starting the task, so a tap while offline shows a
				// toast instead of sending a request.
				if (!isOnline(PassengerSignupLinkData.this)){
					Toast.makeText(PassengerSignupLinkData.this, 
					"No network connection",
					Toast.LENGTH_LONG)
					.show();
				}else{
					new SignupDataSync().execute();
				}
			}
					
			// A null NetworkInfo means there is no active network and counts as offline; a
			// connecting network counts as online.
			private boolean isOnline(Context mContext) {
				ConnectivityManager cm = 
				(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				return netInfo != null && netInfo.isConnectedOrConnecting();
			}
		});
	}
	
	
	/**
	 * Called only after the server reports success, so the "is_user_registered" marker is written
	 * only once the registration is saved.
	 */
	public void SaveCompleteRegistrationPreference(){
		VerificationPreference.writeString(PassengerSignupLinkData.this, "is_user_registered", "Yes_Registered");
	}
	
	
	/**
	 * execute() is called with no arguments and doInBackground always returns null, so the type
	 * parameters carry no data; results travel through flag instead.
	 */
	class SignupDataSync extends AsyncTask<String, String, String> {

		/**
		* Shows the progress dialog while the request runs
		* */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(PassengerSignupLinkData.this);
			pDialog.setMessage("Please wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		* Sends the registration data to the server
		* */
		protected String doInBackground(String... args) {
		// Check for success tag
		int success;
		// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Each value captured in onCreate becomes one POST form field under these names.
			params.add(new BasicNameValuePair("UserSignupName", user_fullname));
			params.add(new BasicNameValuePair("UserSignupPhoneNumber", user_phone_number));
			params.add(new BasicNameValuePair("UserSignupCountry", user_country));
			params.add(new BasicNameValuePair("UserSignupCountryCode", user_country_code));
			params.add(new BasicNameValuePair("UserSignupCurrency", user_country_currency));
			params.add(new BasicNameValuePair("UserPublic", user_public_key));

			// making HTTP request
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
		
		// If the parser returns null, json.toString() throws NullPointerException; the second
		// catch handles that by dismissing the dialog and showing a toast on the UI thread.
		try {
			// check your log for json response
			Log.d("Create Response", json.toString());
			// check for success tag
			success = json.getInt(TAG_SUCCESS);
			// The registered marker is saved before the main screen starts. finish() removes this
			// screen, so Back does not return to it. The phone number is passed along as
			// "mobile_number".
			if (success == 1) {
			// registration saved
				flag = 0;
				SaveCompleteRegistrationPreference();
				Intent i = new Intent(getApplicationContext(), PassengerMainActivity.class);
				i.putExtra("mobile_number", user_phone_number);
				startActivity(i);
				finish();
			} else {
				// A reply such as {"success":0} sets flag, so onPostExecute shows the failure
				// toast.
				flag = 1;
				// registration failed
			}
		} catch (JSONException e) {
			e.printStackTrace();
			flag = 1;
		}catch (NullPointerException ex) {
			ex.printStackTrace();
			pDialog.dismiss();
			runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(getApplicationContext(), ("ERROR: couldn't connect "),
				Toast.LENGTH_SHORT).show();
			}});
			}

			return null;
		}

		/**
		* After completing background task Dismiss the progress dialog
		* **/
		@Override
		protected void onPostExecute(String file_url) {
		// dismiss the dialog once done
			pDialog.dismiss();
			// flag is 1 both for a non-1 success value and for a reply that could not be parsed.
			if(flag==1){
				Toast.makeText(PassengerSignupLinkData.this, "ERROR: Registration unsuccessful ", Toast.LENGTH_LONG).show();
			}
		}
		}
	}
