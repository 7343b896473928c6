/*
 * Verifies a driver's phone number before registration. The user first re-enters the phone number;
 * if it matches the number passed in the intent, a two-minute countdown runs and, when its
 * completion listener fires, the verification code from the intent is texted to that number and
 * the code entry section is shown. Entering the code starts a second two-minute countdown, after
 * which CheckVerifyAccess posts the code with the SIM serial number to the server. On success the
 * code and public key are saved and the signup details are forwarded to DriverSignupLinkData;
 * otherwise the entry views are restored for another try.
 */
package com.bridavia.taximan;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridavia.taximan.timer.CountDownTimer;
import com.bridavia.taximan.verificationkey.VerificationPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverSignupVerification extends Activity {
	CountDownTimer CountDownTimer;
	CountDownTimer SMSCountDownTimer;
	Button VerifyButton;
	Button SMSVerifyButton;
	/**
	 * Verification code from the intent extra VerifyID; it is both the SMS body and the value
	 * saved by SaveKeyPreference.
	 */
	private String Verify;
	private EditText UserEntry;
	private EditText SMSPhoneUserEntry;
	LinearLayout EntryLinearLayoutverification;
	LinearLayout EntryLinearLayoutNotificationTextView;
	LinearLayout VerificationEntryConfirmationLinearLayout;
	LinearLayout SMSEntryLinearLayoutverification;
	LinearLayout SMSEntryLinearLayout;
	LinearLayout SMSEntryLinearLayoutNotificationTextView;
	/**
	 * Phone number from the extra UserPhoneNumber: the SMS destination and the value the typed
	 * number must equal exactly.
	 */
	private String UserPhone;
	private String User_PublicKey;
	TextView VerifyingView;
	TextView SMSVerifyingView;
	TextView DetailsView;
	TextView SMSDetailsView;
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	private static String url = "https://api.example/get_user_verify_entry.php";
	/**
	 * Set to 1 by CheckVerifyAccess when the server rejects the code or replies with invalid JSON
	 * and read in onPostExecute; a connection failure leaves it as it was.
	 */
	int flag = 0;
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	// Telephony manager
	String simoperator, simserialno, subscriberid, networktype, operatorname,
			simcountrycode, phonetype, deviceid;
	/**
	 * Filled from SignupPreferences at the end of onCreate; the full name joins first and last
	 * name with one space, e.g. "A" and "B" give "A B".
	 */
	String User_Full_Name;
	String User_Country;
	String User_Country_Code;
	String User_CarNumber;
	String User_Currency;
	String User_Phone;

	// SMS BROADCASTER
	public static final int SENT = 0;
	/**
	 * Status codes put into the sent and delivered intents by SendVerification so the two reports
	 * can be told apart.
	 */
	public static final int DELIVERED = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Main-thread disk and network access is only logged here, not blocked.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_check);
		SMSCountDownTimer = (CountDownTimer) findViewById(R.id.SMStimer);
		// Both timers start hidden and become visible only when their step begins.
		SMSCountDownTimer.setVisibility(View.GONE);
		SMSVerifyButton = (Button) findViewById(R.id.SMSConfirmButton);
		SMSPhoneUserEntry = (EditText) findViewById(R.id.phone_confirmation_entry);
		// limit user entry to numbers only
		SMSPhoneUserEntry.setInputType(InputType.TYPE_CLASS_PHONE);
		SMSEntryLinearLayoutverification = (LinearLayout) findViewById(R.id.SMSLinearLayoutverification);
		SMSEntryLinearLayout = (LinearLayout) findViewById(R.id.SMSLinearLayout);
		SMSDetailsView = (TextView) findViewById(R.id.SMSdetailstextView);
		SMSVerifyingView = (TextView) findViewById(R.id.SMSverifingaccounttextView);
		CountDownTimer = (CountDownTimer) findViewById(R.id.timer);
		CountDownTimer.setVisibility(View.GONE);
		VerifyButton = (Button) findViewById(R.id.verify);
		UserEntry = (EditText) findViewById(R.id.verify_entry);
		EntryLinearLayoutverification = (LinearLayout) findViewById(R.id.LinearLayoutverification);
		EntryLinearLayoutNotificationTextView = (LinearLayout) findViewById(R.id.LinearLayoutNotificationTextView);
		// The code-entry notice and confirmation section stay hidden until the SMS has been sent.
		EntryLinearLayoutNotificationTextView.setVisibility(View.INVISIBLE);
		DetailsView = (TextView) findViewById(R.id.detailstextView);
		VerificationEntryConfirmationLinearLayout = (LinearLayout) findViewById(R.id.ConfirmationLinearLayout);
		VerificationEntryConfirmationLinearLayout.setVisibility(View.GONE);
		VerifyingView = (TextView) findViewById(R.id.verifingaccounttextView);

		// collect user intent data
		Intent i = getIntent();
		Verify = i.getStringExtra("VerifyID");
		UserPhone = i.getStringExtra("UserPhoneNumber");
		User_PublicKey = i.getStringExtra("PublicKey");

		// Runs once during onCreate; the simserialno it sets is later posted with the typed code.
		displayTelephonyInfo();

		// User Entry Confirmation
		SMSVerifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOnline(DriverSignupVerification.this)) {
					Toast.makeText(DriverSignupVerification.this,
							"No network connection", Toast.LENGTH_LONG).show();
				} else {
					SMSTimer();
				}
			}

			private void SMSTimer() {
				// Set time here: 2 minutes from now
				SMSCountDownTimer
						.setBase(System.currentTimeMillis() + 2 * 60 * 1000);
				String UserEntryPhone = SMSPhoneUserEntry.getText().toString();
				// Accepted only when the entry has at least 10 characters and equals UserPhone
				// exactly; a 9-digit entry, or the same digits with a leading +, is rejected.
				if (SMSPhoneUserEntry.length() < 10
						|| !UserEntryPhone.equals(UserPhone)) {
					Toast.makeText(DriverSignupVerification.this,
							"Error : enter correct phone number",
							Toast.LENGTH_LONG).show();
				} else {
					// Hiding the button and field prevents a second SMS request while the
					// countdown runs.
					SMSCountDownTimer.start();
					SMSVerifyButton.setVisibility(View.INVISIBLE);
					SMSPhoneUserEntry.setVisibility(View.INVISIBLE);
					EntryLinearLayoutNotificationTextView
							.setVisibility(View.INVISIBLE);
					SMSCountDownTimer.setVisibility(View.VISIBLE);
					SMSDetailsView.setVisibility(View.INVISIBLE);
					SMSVerifyingView.setVisibility(View.VISIBLE);
				}

				// Sending SMS
				SMSCountDownTimer
						.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {

							@Override
							public void onChronometerTick(
									Chronometer cArg) {
								// Runs when the timer reports completion: the SMS goes out only
								// now, then the number section is removed (GONE) and the code
								// entry and confirmation views appear.
								SMSCountDownTimer.stop();
								SendVerification();
								SMSEntryLinearLayout.setVisibility(View.GONE);
								EntryLinearLayoutNotificationTextView
										.setVisibility(View.VISIBLE);
								VerificationEntryConfirmationLinearLayout
										.setVisibility(View.VISIBLE);
							}
						});

			}

			// Same connectivity test as the verify button's copy: an active network that is
			// connected or connecting.
			private boolean isOnline(Context mContext) {
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					return true;
				}
				return false;

			}
		});

		// VERIFICATION
		VerifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes shorter than 4 characters, e.g. "123", are rejected before the network
				// check.
				if (UserEntry.length() < 4) {
					Toast.makeText(DriverSignupVerification.this,
							"Error : enter verification", Toast.LENGTH_LONG)
							.show();
				} else if (!isOnline(DriverSignupVerification.this)) {
					Toast.makeText(DriverSignupVerification.this,
							"No network connection", Toast.LENGTH_LONG).show();
				} else {
					// Set time here, in this case, we're setting "timer" to be
					// 2 minutes from the current system time
					CountDownTimer
							.setBase(System.currentTimeMillis() + 2 * 60 * 1000);
					// The base was set 2 * 60 * 1000 = 120000 ms past the current time, giving a
					// two-minute countdown.
					CountDownTimer.start();
					// Button and field stay disabled through the countdown and request;
					// onPostExecute enables them again.
					VerifyButton.setEnabled(false);
					UserEntry.setEnabled(false);
					EntryLinearLayoutverification.setVisibility(View.INVISIBLE);
					EntryLinearLayoutNotificationTextView
							.setVisibility(View.INVISIBLE);
					CountDownTimer.setVisibility(View.VISIBLE);
					DetailsView.setVisibility(View.INVISIBLE);
					VerifyingView.setVisibility(View.VISIBLE);
					// Validating Now...
					CountDownTimer
							.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {

								@Override
								public void onChronometerTick(
										Chronometer cArg) {
									CountDownTimer.stop();
									// The code is checked against the server only after the
									// countdown completes, not when the button is pressed.
									new CheckVerifyAccess().execute();
								}
							});
				}
			}

			private boolean isOnline(Context mContext) {
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					return true;
				}
				return false;

			}
		});

		// collect user data
		User_Full_Name = SignupPreferences.readString(
				DriverSignupVerification.this, "first_name")
				+ " "
				+ SignupPreferences.readString(DriverSignupVerification.this,
						"last_name");
		User_Country = SignupPreferences.readString(
				DriverSignupVerification.this, "user_country");
		User_Country_Code = SignupPreferences.readString(
				DriverSignupVerification.this, "user_country_code");
		User_Phone = SignupPreferences.readString(
				DriverSignupVerification.this, "phone_number");
		User_CarNumber = SignupPreferences.readString(
				DriverSignupVerification.this, "user_car_number");
		User_Currency = SignupPreferences.readString(
				DriverSignupVerification.this, "user_country_currency");
	}

	/*
	 * sending verification code to the user's phone
	 */
	protected void SendVerification() {

		// The SMS goes to the intent's phone number and its body is the VerifyID value.
		String number = UserPhone.toString();
		String message = Verify.toString();

		Intent sentIntent = new Intent(
				"com.bridavia.taximan.activity.status.sent");
		sentIntent.putExtra("number", number);
		sentIntent.putExtra("status", SENT);
		Intent deliveredIntent = new Intent(
				"com.bridavia.taximan.activity.status.delivered");
		deliveredIntent.putExtra("number", number);
		deliveredIntent.putExtra("status", DELIVERED);

		// Both PendingIntents use request code 0 but different actions, so they stay distinct;
		// FLAG_ONE_SHOT lets each be used once, and the SMS system fires them when the message is
		// sent and when it is delivered.
		PendingIntent piSent = PendingIntent.getActivity(getBaseContext(), 0,
				sentIntent, PendingIntent.FLAG_ONE_SHOT);
		PendingIntent piDelivered = PendingIntent.getActivity(getBaseContext(),
				0, deliveredIntent, PendingIntent.FLAG_ONE_SHOT);

		SmsManager smsManager = SmsManager.getDefault();
		// A null service centre address makes SmsManager use the default one.
		smsManager.sendTextMessage(number, null, message, piSent, piDelivered);
	}

	public void onServiceStateChanged(ServiceState serviceState) {
		switch (serviceState.getState()) {
		case ServiceState.STATE_IN_SERVICE:
			break;
		default:
			break;
		}
	}

	/**
	 * Only GPRS, EDGE and UMTS get names; every other type gives "UNKNOWN".
	 */
	private String getNetworkTypeString(int type) {
		String typeString = "UNKNOWN";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			typeString = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			typeString = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			typeString = "UMTS";
			break;
		default:
			typeString = "UNKNOWN";
			break;
		}
		return typeString;
	}

	/**
	 * Only GSM gets its own name; PHONE_TYPE_NONE and any other type give "UNKNOWN".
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
		default:
			typeString = "UNKNOWN";
			break;
		}
		return typeString;
	}

	private void displayTelephonyInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation cell = tm.getCellLocation();
		// Identifiers are read only when the cell location is a GsmCellLocation; for a null
		// location or any other type, every field set below stays null, so the later request posts
		// a null SIM serial.
		GsmCellLocation loc = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
		if (loc != null) {
			int cid = loc.getCid();
			int lac = loc.getLac();
			deviceid = tm.getDeviceId();
			operatorname = tm.getNetworkOperatorName();
			simcountrycode = tm.getSimCountryIso();
			simoperator = tm.getSimOperatorName();
			simserialno = tm.getSimSerialNumber();
			subscriberid = tm.getSubscriberId();

			networktype = getNetworkTypeString(tm.getNetworkType());
			phonetype = getPhoneTypeString(tm.getPhoneType());
		}
	}

	/*
	 * Save user Verification key globally
	 */
	public void SaveKeyPreference() {
		// save verification id
		VerificationPreference.writeString(DriverSignupVerification.this,
				"user_key_name", Verify.toString());
		// The public key is stored under user_public_key, next to the verification code written
		// just above under user_key_name.
		VerificationPreference.writeString(DriverSignupVerification.this,
				"user_public_key", User_PublicKey.toString());
	}

	/**
	 * Server check: dialog in onPreExecute, request and navigation in doInBackground, view reset
	 * in onPostExecute.
	 */
	class CheckVerifyAccess extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DriverSignupVerification.this);
			pDialog.setMessage("Verifying ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// flag = 0 if all ok from the server
			// flag = 1 , wrong
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// getting user intent data
			// to be used with next activity
			Intent data = getIntent();
			// These extras use keys other than those read in onCreate, apart from UserPhoneNumber,
			// which here goes into a local that hides the UserPhone field.
			String FullName = data.getStringExtra("UserFullName");
			String UserPhone = data.getStringExtra("UserPhoneNumber");
			String CarNumber = data.getStringExtra("UserCarNumber");
			String Country = data.getStringExtra("UserCountry");
			String UserType = data.getStringExtra("UserType");
			String CountryCODE = data.getStringExtra("UserCountry_CODE");
			String Currency = data.getStringExtra("UserCurrency");

			// get entry from user
			String userentry = UserEntry.getText().toString();

			// Only the SIM serial and the typed code are posted; the server decides whether the
			// pair is valid.
			params.add(new BasicNameValuePair("UserSimSerialNo",
					simserialno));
			params.add(new BasicNameValuePair("VerifyID", userentry));
			// making HTTP request
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

			// A null reply makes json.toString() throw NullPointerException, handled below as a
			// failed connection.
			try {
			// check log cat fro response
			Log.d("Create Response", json.toString());

			// check for success tag
				int success = json.getInt(TAG_SUCCESS);

				// Example: {"success":1} sets flag 0, saves the keys and opens
				// DriverSignupLinkData; {"success":0} sets flag 1 and shows the unsuccessful
				// message.
				if (success == 1) {
					flag = 0;
					// on success disable this view, on the UI thread
					runOnUiThread(new Runnable() { public void run() {
					EntryLinearLayoutverification.setVisibility(View.INVISIBLE);
					EntryLinearLayoutNotificationTextView
							.setVisibility(View.INVISIBLE);
					CountDownTimer.setVisibility(View.VISIBLE);
					DetailsView.setVisibility(View.INVISIBLE);
					VerifyingView.setVisibility(View.VISIBLE);
					}});
					// Saving to the global variable
					SaveKeyPreference();
					// continue to the registration data activity
					Intent i = new Intent(getApplicationContext(),
							DriverSignupLinkData.class);
					// These keys are the ones DriverSignupLinkData reads in onCreate, so renaming
					// one side breaks the handoff.
					i.putExtra("FullName", FullName);
					i.putExtra("Phone", UserPhone);
					i.putExtra("CarNumber", CarNumber);
					i.putExtra("Country", Country);
					i.putExtra("CountryCODE", CountryCODE);
					i.putExtra("Currency", Currency);
					i.putExtra("UserType", UserType);
					i.putExtra("PublicKey", User_PublicKey);
					startActivity(i);
					// Finishing removes the verification screen from the back stack once the code
					// is accepted.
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
				// Dismisses early and posts the toast to the UI thread; flag keeps its earlier
				// value.
				pDialog.dismiss();
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(getApplicationContext(),
						"ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
				}});
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once verification is done
			pDialog.dismiss();
			if (flag == 1) {
				Toast.makeText(DriverSignupVerification.this,
						"ERROR : Verification unsuccessful", Toast.LENGTH_LONG)
						.show();
			}

			// enable the views that were disabled when verification started
			VerifyButton.setEnabled(true);
			// This reset runs whether or not the check succeeded; after a rejection it leaves the
			// entry ready for another code.
			UserEntry.setEnabled(true);
			EntryLinearLayoutverification.setVisibility(View.VISIBLE);
			EntryLinearLayoutNotificationTextView.setVisibility(View.VISIBLE);
			CountDownTimer.setVisibility(View.INVISIBLE);
			DetailsView.setVisibility(View.VISIBLE);
			VerifyingView.setVisibility(View.INVISIBLE);
		}

	}
}
