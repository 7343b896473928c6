/*
 * Final step of driver signup: it takes the registration details handed over in the launching
 * intent and, when the entry button is pressed with a network available, posts them to the
 * registration endpoint on a background task. The task's onPreExecute shows a blocking progress
 * dialog held in pDialog, doInBackground sends the request and records the outcome in flag, and
 * onPostExecute dismisses the dialog and reads flag. On a success value of 1 the registered state
 * is saved, the driver main screen is started with the phone number, and this activity finishes.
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

import com.bridavia.taximan.drivermain.DriverMainActivity;
import com.bridavia.taximan.verificationkey.VerificationPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverSignupLinkData extends Activity {
	Button signin;
	Button login;
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	private static String url = "https://api.example/save_driver_registration.php";
	/**
	 * Outcome shared between doInBackground and onPostExecute: 0 when accepted, 1 when the server
	 * returned a success other than 1 or the reply was not valid JSON; the connection-failure path
	 * leaves it unchanged.
	 */
	int flag = 0;
	private static final String TAG_SUCCESS = "success";
	String user_fullname;
	String user_phone_number;
	String user_carnumber;
	String user_type;
	String user_public_key;
	String user_country;
	String user_country_code;
	String user_country_currency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Disk and network access on the main thread is only logged (penaltyLog), so violations
		// are reported without stopping the app.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_data_link);

		// get data from user check activity
		Intent intent = getIntent();
		// Each value stays null when its extra is missing; the keys match the ones
		// DriverSignupVerification puts on the intent it starts.
		if (intent != null) {
			user_fullname = intent.getStringExtra("FullName");
			user_phone_number = intent.getStringExtra("Phone");
			user_carnumber = intent.getStringExtra("CarNumber");
			user_type = intent.getStringExtra("UserType");
			user_country = intent.getStringExtra("Country");
			user_country_code = intent.getStringExtra("CountryCODE");
			user_country_currency = intent.getStringExtra("Currency");
			user_public_key = intent.getStringExtra("PublicKey");
		}
		signin = (Button) findViewById(R.id.link_entry);
		signin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOnline(DriverSignupLinkData.this)) {
					Toast.makeText(DriverSignupLinkData.this,
							"No network connection", Toast.LENGTH_LONG).show();
				} else {
					new SignupDataSync().execute();
				}
			}

			private boolean isOnline(Context mContext) {
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				// Online means an active network exists and is connected or connecting; with no
				// active network getActiveNetworkInfo gives null and this returns false.
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					return true;
				}
				return false;

			}
		});
	}

	/*
	 * Save user registration preference
	 */
	public void SaveCompleteRegistrationPreference() {
		// save registration state
		VerificationPreference.writeString(
				DriverSignupLinkData.this,
				"is_user_registered",
				"Yes_Registered");
	}

	/**
	 * The callbacks run in order: dialog on the UI thread, request on a worker thread, then result
	 * handling back on the UI thread.
	 */
	class SignupDataSync extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread prepare the Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DriverSignupLinkData.this);
			pDialog.setMessage("Please wait ...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user can't dismiss it while the request runs; only the task's
			// own dismiss calls close it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * Sending registration data
		 * */
		@Override
		protected String doInBackground(String... args) {

			// flag = 0 if all ok from the server
			// flag = 1 , wrong
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Field names are the keys the registration endpoint reads; values are the intent
			// extras captured in onCreate.
			params.add(new BasicNameValuePair("UserSignupName", user_fullname));
			params.add(new BasicNameValuePair("UserSignupPhoneNumber",
					user_phone_number));
			params.add(new BasicNameValuePair("UserSignupCarNumber",
					user_carnumber));
			params.add(new BasicNameValuePair("UserSignupCountry",
					user_country));
			params.add(new BasicNameValuePair("UserSignupCountryCode",
					user_country_code));
			params.add(new BasicNameValuePair("UserSignupCurrency",
					user_country_currency));
			params.add(new BasicNameValuePair("UserPublic", user_public_key));

			// making HTTP request
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

			// If makeHttpRequest gives null, json.toString() throws NullPointerException, which is
			// handled below as a failed connection.
			try {
			// check log cat fro response
			Log.d("Create Response", json.toString());

			// check for success tag
				int success = json.getInt(TAG_SUCCESS);

				// Example: a reply of {"success":1} sets flag 0, marks the device registered and
				// opens the main screen; {"success":0} sets flag 1 and onPostExecute asks for
				// correct information; a reply without the success key throws JSONException, also
				// giving flag 1.
				if (success == 1) {
					flag = 0;
					SaveCompleteRegistrationPreference();

					// jump to mainactivity upon complete data saved
					Intent i = new Intent(
							getApplicationContext(),
							DriverMainActivity.class);
					// sending sent mobile number to the next view
					i.putExtra("mobile_number", user_phone_number);
					startActivity(i);
					// Finishing removes this screen from the back stack, so going back from the
					// main screen does not return to signup.
					finish();
				} else {
					flag = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				flag = 1;
			} catch (NullPointerException e) {
				// unable to connect
				e.printStackTrace();
				// Dismisses early and posts the toast to the UI thread because this runs in the
				// background; flag is untouched here, so the correction message appears only if an
				// earlier run left flag at 1.
				pDialog.dismiss();
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(getApplicationContext(),
						"ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
				}});
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			// dismiss the dialog and report rejected data
			pDialog.dismiss();
			if (flag == 1) {
				Toast.makeText(DriverSignupLinkData.this,
						"Please Enter Correct informations", Toast.LENGTH_LONG)
						.show();
			}
		}

	}

}
