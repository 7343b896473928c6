/*
 * Lets a passenger edit the saved first and last name and send the change to the server. onCreate
 * turns the shared signup layout into an edit form, fills it from SignupPreferences and
 * VerificationPreference, and warns when there is no network. A tap on the update button runs
 * validator, then isOnline, then UpdateAccount to store the names locally, then
 * AccountEditAsyncTaskAccess to POST them. doInBackground reports its outcome to onPostExecute
 * through the flag field, and on a success reply it saves the names again and opens
 * DriverMainActivity.
 */
package com.bridavia.taximan.editaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridavia.taximan.JSONParser;
import com.bridavia.taximan.R;
import com.bridavia.taximan.SignupPreferences;
import com.bridavia.taximan.drivermain.DriverMainActivity;
import com.bridavia.taximan.verificationkey.VerificationPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity is its own click listener, and onClick reacts only to the update_account_button id.
 */
public class EditDriverAccount extends Activity implements View.OnClickListener {

	/**
	 * SignupPhoneNumber is bound but hidden; the stored number is shown read-only in
	 * SignupPhoneNumberView instead.
	 */
	public EditText SignupFirstName, SignupLastName, SignupPhoneNumber,
			SignupCarNumber;

	private Button UpdateAccount, ChangeAccountPhone, SubmitButton;
	private TextView Agree, TnC, SignupPhoneNumberView;
	private LinearLayout ChangePhoneNumberLinearLayout, DetailsHead,
			PhoneEntryLinearLayout;
	final Context context = this;

	/**
	 * matches() must cover the whole text: one run of ASCII letters, or two runs split by exactly
	 * one whitespace character. For example "Van Dyke" passes, while "O'Neil", "Van  Dyke" (two
	 * spaces) and an empty field fail.
	 */
	Pattern valname = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");
	Pattern carnumber = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");
	/**
	 * Loaded from SignupPreferences in onCreate; user_phone_number is later sent unchanged as
	 * OldUserSignupPhoneNumber.
	 */
	String userfirstname, userlastname, user_phone_number, user_car_number;
	String user_verify_key, user_public_key;
	// Progress Dialog
	private ProgressDialog pDialog;
	/**
	 * Outcome of the last upload: 0 after a success reply, 1 after any other success value or a
	 * JSON error. doInBackground writes it and onPostExecute reads it.
	 */
	int flag = 0;
	JSONParser jsonParser = new JSONParser();

	private static String edit_account_url = "https://api.example/update_driver_registration.php";

	/**
	 * Key of the integer status in the server's JSON reply; only the value 1 is treated as an
	 * accepted edit.
	 */
	private static final String TAG_SUCCESS = "success";

	public static final int SENT = 0;
	public static final int DELIVERED = 1;

	String simoperator, subscriberid, phonetype, simcountrycode, simserialno,
			deviceid, operatorname, networktype;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Logs, rather than crashes on, disk and network access on the main thread, so blocking
		// calls made from UI code show up in the log.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);
		// The driver signup layout is reused; the visibility calls below turn it into an edit
		// form.
		setContentView(R.layout.driver_signup);

		SignupFirstName = (EditText) findViewById(R.id.firstname_entry);

		SignupLastName = (EditText) findViewById(R.id.lastname_entry);

		SignupPhoneNumber = (EditText) findViewById(R.id.phone_entry);

		SignupCarNumber = (EditText) findViewById(R.id.carnumber_plate_entry);

		// The phone number can't be edited here: its EditText and entry row are hidden and the
		// stored number is shown in a TextView instead.
		SignupPhoneNumber.setVisibility(View.INVISIBLE);

		SignupPhoneNumberView = (TextView) findViewById(R.id.phone_text_view);
		SignupPhoneNumberView.setVisibility(View.VISIBLE);

		DetailsHead = (LinearLayout) findViewById(R.id.YourDetailsLinearLayout);
		DetailsHead.setVisibility(View.VISIBLE);

		PhoneEntryLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout_phone_entry);
		PhoneEntryLinearLayout.setVisibility(View.INVISIBLE);

		ChangePhoneNumberLinearLayout = (LinearLayout) findViewById(R.id.change_account_phone__button_LinearLayout);
		ChangePhoneNumberLinearLayout.setVisibility(View.VISIBLE);

		// GONE takes the terms labels and the submit button out of the layout entirely, so they
		// leave no empty space, unlike INVISIBLE.
		Agree = (TextView) findViewById(R.id.agree_label);
		Agree.setVisibility(View.GONE);

		TnC = (TextView) findViewById(R.id.termsandcondition_TextView);
		TnC.setVisibility(View.GONE);

		SubmitButton = (Button) findViewById(R.id.submit_button);
		SubmitButton.setVisibility(View.GONE);

		UpdateAccount = (Button) findViewById(R.id.update_account_button);
		UpdateAccount.setVisibility(View.VISIBLE);

		ChangeAccountPhone = (Button) findViewById(R.id.change_account_phone__button);
		ChangeAccountPhone.setVisibility(View.VISIBLE);
		
		

		// Prefill the form from what was saved at signup or by the last UpdateAccount; these keys
		// must match the ones UpdateAccount writes.
		userfirstname = SignupPreferences.readString(EditDriverAccount.this,
				"first_name");
		userlastname = SignupPreferences.readString(EditDriverAccount.this,
				"last_name");
		user_phone_number = SignupPreferences.readString(
				EditDriverAccount.this, "phone_number");
		user_car_number = SignupPreferences.readString(EditDriverAccount.this,
				"user_car_number");

		SignupFirstName.setText(userfirstname.toCharArray(), 0,
				userfirstname.length());
		SignupLastName.setText(userlastname.toCharArray(), 0,
				userlastname.length());
		SignupPhoneNumberView.setText(user_phone_number.toCharArray(), 0,
				user_phone_number.length());
		SignupCarNumber.setText(user_car_number.toCharArray(), 0,
				user_car_number.length());

		
		// user_public_key is sent with every update as UserPublic.
		user_verify_key = VerificationPreference.readString(
				EditDriverAccount.this, "user_key_name");
		
		user_public_key = VerificationPreference.readString(
				EditDriverAccount.this, "user_public_key");

		// Only a warning: the dialog can't be closed by back or an outside touch, Exit finishes
		// the screen, and Proceed just closes the dialog so the form stays usable offline.
		if (!isOnline(this)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);
			alertDialogBuilder
					.setMessage("No network connection , Please try again later")
					.setCancelable(false)
					.setPositiveButton("Exit",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									EditDriverAccount.this.finish();
								}
							})
					.setNegativeButton("Proceed",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

			Toast.makeText(this, "No network connection , Please try again later",
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Returns true when there is an active network that is connected or still connecting;
	 * getActiveNetworkInfo gives null when there is no default network, which yields false.
	 */
	private boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Saves the three edited fields under the keys onCreate reads. onClick calls it before the
	 * upload and doInBackground calls it again after a success, so the local copy changes even if
	 * the server then rejects the edit.
	 */
	public void UpdateAccount() {

		SignupPreferences.writeString(EditDriverAccount.this,
				"first_name",
				SignupFirstName.getText().toString());
		SignupPreferences.writeString(EditDriverAccount.this,
				"last_name",
				SignupLastName.getText().toString());
		SignupPreferences.writeString(EditDriverAccount.this,
				"user_car_number",
				SignupCarNumber.getText().toString());
		
		}

	/**
	 * Returns true only when the last name matches valname; the first name is not checked. The car
	 * number field is only colored: fewer than 3 characters turns it red, otherwise green, and
	 * this never changes the return value.
	 */
	public boolean validator() {

		boolean entrycheck = false;
		boolean username = false;

		if ((SignupLastName.getText().toString()) != null) {

			Matcher validatefname = valname.matcher(SignupLastName.getText()
					.toString());

			// Example: "King" turns green and sets username; "K1ng" fails the pattern, so its text
			// and hint turn red and validator returns false.
			if (validatefname.matches()) {

				username = true;
				SignupLastName.setTextColor(Color.GREEN);

			}

			else {

				username = false;
				Log.v("VALIDATIONS", "INVALID NAME");
				SignupLastName.setTextColor(Color.RED);
				SignupLastName.setHintTextColor(Color.RED);
			}
		}

		if ((SignupCarNumber.length() < 3)) {

			SignupCarNumber.setTextColor(Color.RED);
			SignupCarNumber.setHintTextColor(Color.RED);
		}

		else {

			Log.v("VALIDATIONS", "INVALID CAR NUMBER PLATE");
			SignupCarNumber.setTextColor(Color.GREEN);
		}

		if (username) {

			entrycheck = true;
		}

		return entrycheck;
	}

	/**
	 * Each state branch only breaks, so the method has no effect whatever state is passed.
	 */
	public void onServiceStateChanged(ServiceState serviceState) {
		switch (serviceState.getState()) {
		case (ServiceState.STATE_EMERGENCY_ONLY): {
			// The radio has been explicitly turned on, but we are in an E-911
			// mode.
			break;
		}
		case (ServiceState.STATE_IN_SERVICE): {
			// The phone is registered and ready to place a phone call or
			// transmit
			// packet data.
			break;
		}
		case (ServiceState.STATE_OUT_OF_SERVICE): {
			// The phone is not registered with any operator, the airplane mode
			// is
			// currently on, or the phone is off.
			break;
		}
		case (ServiceState.STATE_POWER_OFF): {
			// The phone is turned off unless the airplane mode is set, in which
			// case it is in the radio off state.
			break;
		}
		}
	}

	/**
	 * Maps a TelephonyManager network type code to a label; only EDGE, GPRS and UMTS are named, so
	 * for example NETWORK_TYPE_LTE gives "UNKNOWN".
	 */
	private String getNetworkTypeString(int type) {
		String typeString = "UNKNOWN";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_EDGE:
			typeString = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			typeString = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			typeString = "UMTS";
			break;
		}
		return typeString;
	}

	/**
	 * Only PHONE_TYPE_GSM gets its own label; PHONE_TYPE_NONE, CDMA and every other code give
	 * "UNKNOWN".
	 */
	private String getPhoneTypeString(int type) {
		String typeString = "UNKNOWN";
		switch (type) {
		case TelephonyManager.PHONE_TYPE_NONE:
			typeString = "UNKNOWN";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			typeString = "GSM";
			break;
		}
		return typeString;
	}

	@Override
	public void onClick(View v) {

		// Clicks from any view other than the update button fall through the switch and do
		// nothing.
		switch (v.getId()) {

		case R.id.update_account_button:

			// Validation comes first, so an invalid last name reaches neither SignupPreferences
			// nor the server; connectivity is checked only after that.
			if (validator()) {
				if (!isOnline(this)) {
					
					// Offline: shows a custom toast built from the no_internet layout, centered
					// horizontally, and sends nothing.
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.no_internet,
					  		 (ViewGroup) findViewById(R.id.toast_layout_root));
					  	 
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();

				} else {

					UpdateAccount();

					// A new task instance is made on every click, since an AsyncTask can be
					// executed only once.
					new AccountEditAsyncTaskAccess().execute();

				}

			}
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both lifecycle hooks only call through to the superclass and log with a null tag.
		Log.v(null, "Registration's onResume Method !!!");
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.v(null, "Registration's onPause Method !!!");
	}

	/**
	 * Only the default view state is kept; the form is otherwise refilled from preferences in
	 * onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	// Sends the edited account details to the server
	class AccountEditAsyncTaskAccess extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Created on the UI thread and kept in a field so that both the error path in
			// doInBackground and onPostExecute can dismiss it. It is cancelable, so the user can
			// close it while the request runs.
			pDialog = new ProgressDialog(EditDriverAccount.this);
			pDialog.setMessage("Please wating ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		/**
		 * Posts the edited details and opens the main screen on success
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Joins first and last name with one space, e.g. "Ada" and "King" give "Ada King".
			String FullName = SignupFirstName.getText().toString() + " "
					+ SignupLastName.getText().toString();
			String CarNumber = SignupCarNumber.getText().toString();
			String Public = user_public_key.toString();

			params.add(new BasicNameValuePair("UserSignupName", FullName));
			// Sent as the old number; this screen offers no way to change it.
			params.add(new BasicNameValuePair("OldUserSignupPhoneNumber",
					user_phone_number));
			params.add(new BasicNameValuePair("UserCarNumber", CarNumber));
			params.add(new BasicNameValuePair("UserPublic", Public));

			// A blocking request, made here on the background thread rather than the UI thread.
			JSONObject json = jsonParser.makeHttpRequest(edit_account_url,
					"POST", params);

			try {
			// Log the response
			Log.d("Create Response", json.toString());

				// A reply without a "success" key throws JSONException and is treated as a
				// failure.
				int success = json.getInt(TAG_SUCCESS);

				// Any value other than 1, e.g. 0, sets flag to 1 so onPostExecute shows the error
				// toast.
				if (success == 1) {
					flag = 0;

					//Update local details

					UpdateAccount();
					
					Intent i = new Intent(getApplicationContext(),
							DriverMainActivity.class);

					startActivity(i);

				} else {
					// Account edit failed
					flag = 1;

				}
			} catch (JSONException e) {
				e.printStackTrace();
				flag = 1;
			} catch (NullPointerException e) {
				// In this branch flag keeps its earlier value. The toast is posted through
				// runOnUiThread because a Toast must be shown from the UI thread.
				e.printStackTrace();

				pDialog.dismiss();
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(getApplicationContext(),
						"ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
				}});
			}

			// The return value carries nothing; onPostExecute reads flag instead.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();

			// Runs on the UI thread after doInBackground, so the toast can be shown directly.
			if (flag == 1) {
				Toast.makeText(EditDriverAccount.this,
						"ERROR: Account edit unsccessful", Toast.LENGTH_LONG)
						.show();
			}
		}

	}
}
