/*
 * Verifies a signup phone number in two stages. In the SMS stage the user re-enters the number; a
 * valid entry starts a countdown, and when it completes SendVerification texts the VerifyID code
 * to that number and the code entry panel appears. In the code stage the user types the code and a
 * second countdown runs; when it completes, CheckVerifyAccess posts the code together with the SIM
 * serial number that displayTelephonyInfo read in onCreate. On success the keys are saved and the
 * user's details are handed to PassengerSignupLinkData. flag carries the result to onPostExecute.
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

public class PassengerSignupVerification extends Activity{
	
	/**
	 * Set by displayTelephonyInfo only when the cell location is a GsmCellLocation; otherwise they
	 * stay null. CheckVerifyAccess posts simserialno.
	 */
	String networktype;
	String phonetype;
	String operatorname;
	String simcountrycode;
	String simoperator;
	String simserialno;
	String subscriberid;
	String deviceid;
	/**
	 * Endpoint that checks the entered verification code against the SIM serial number.
	 */
	private static String url = "https://api.example/get_user_verify_entry.php";
	private ProgressDialog pDialog;
	
	/**
	 * Put as the "status" extra of the sent and delivered intents in SendVerification, so the two
	 * reports carry different values.
	 */
	public static final int SENT = 0;
	public static final int DELIVERED = 1;
	JSONParser jsonParser = new JSONParser();
	
	Button VerifyButton, SMSVerifyButton;
	TextView DetailsView, VerifyingView, SMSDetailsView, SMSVerifyingView;
	private EditText UserEntry;
	private EditText SMSPhoneUserEntry;
	/**
	 * Code from the VerifyID extra; SendVerification texts it and SaveKeyPreference stores it.
	 */
	private String Verify;
	int flag = 0;
	LinearLayout SMSEntryLinearLayout;
	LinearLayout SMSEntryLinearLayoutverification;
	LinearLayout SMSEntryLinearLayoutNotificationTextView;
	LinearLayout EntryLinearLayoutverification;
	LinearLayout EntryLinearLayoutNotificationTextView;
	LinearLayout VerificationEntryConfirmationLinearLayout;
	/**
	 * These fields share their type's name, so CountDownTimer.start() and similar calls in this
	 * class resolve to the field and not to a static member.
	 */
	CountDownTimer CountDownTimer, SMSCountDownTimer;
	private static final String TAG_SUCCESS = "success";
	/**
	 * Filled from SignupPreferences at the end of onCreate; the full name is the first name and
	 * the last name joined by a single space.
	 */
	String User_Full_Name, User_Phone, User_Country, User_Country_Code, User_Currency;
	private String UserPhone;
	private String User_PublicKey;
	@Override
	public void onCreate(Bundle savedInstanceState){
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
        .detectDiskWrites()
        .detectNetwork()
        .penaltyLog()
        .build();
		StrictMode.setThreadPolicy(policy); 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.signup_check);
		
		// Both countdowns start hidden and are shown only when their stage begins.
		SMSCountDownTimer=(CountDownTimer)findViewById(R.id.SMStimer);
		SMSCountDownTimer.setVisibility(View.GONE);
		
		SMSVerifyButton=(Button)findViewById(R.id.SMSConfirmButton);
		
		SMSPhoneUserEntry=(EditText)findViewById(R.id.phone_confirmation_entry);
		SMSPhoneUserEntry.setInputType(InputType.TYPE_CLASS_PHONE);
		
		SMSEntryLinearLayoutverification = (LinearLayout)findViewById(R.id.SMSLinearLayoutverification);
		SMSEntryLinearLayout = (LinearLayout)findViewById(R.id.SMSLinearLayout);
		SMSDetailsView = (TextView)findViewById(R.id.SMSdetailstextView);
		SMSVerifyingView = (TextView)findViewById(R.id.SMSverifingaccounttextView);
		
		CountDownTimer=(CountDownTimer)findViewById(R.id.timer);
		CountDownTimer.setVisibility(View.GONE);
		
		VerifyButton=(Button)findViewById(R.id.verify);
		UserEntry=(EditText)findViewById(R.id.verify_entry);
		EntryLinearLayoutverification = (LinearLayout)findViewById(R.id.LinearLayoutverification);
		EntryLinearLayoutNotificationTextView = (LinearLayout)findViewById(R.id.LinearLayoutNotificationTextView);
		// The notification panel and the confirmation layout stay hidden until the SMS stage
		// completes.
		EntryLinearLayoutNotificationTextView.setVisibility(View.INVISIBLE);
		DetailsView = (TextView)findViewById(R.id.detailstextView);
		VerificationEntryConfirmationLinearLayout = (LinearLayout)findViewById(R.id.ConfirmationLinearLayout);
		VerificationEntryConfirmationLinearLayout.setVisibility(View.GONE);
		VerifyingView = (TextView)findViewById(R.id.verifingaccounttextView);
		
		// SendVerification and SaveKeyPreference call toString on the VerifyID, UserPhoneNumber
		// and PublicKey values, so those extras must be present.
		Intent i = getIntent();
		Verify=i.getStringExtra("VerifyID");
		UserPhone=i.getStringExtra("UserPhoneNumber");
		User_PublicKey=i.getStringExtra("PublicKey");
		
		// Runs before either button can be tapped, so simserialno already holds its value when
		// CheckVerifyAccess posts it.
		displayTelephonyInfo();
		
		SMSVerifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOnline(PassengerSignupVerification.this)){
					Toast.makeText(PassengerSignupVerification.this, "No network connection", Toast.LENGTH_LONG).show();
				}else{
					SMSTimer();
				}
			}

			// The entry must have at least 10 characters and match UserPhoneNumber exactly as a
			// string; "0712345678" matches only an extra of exactly "0712345678", with no spaces
			// and no country prefix. The countdown base is set 120000 ms (two minutes) past the
			// current time.
			private void SMSTimer() {
				SMSCountDownTimer.setBase(System.currentTimeMillis()+120000);
				String UserEntryPhone=SMSPhoneUserEntry.getText().toString();
				if ((SMSPhoneUserEntry.length() < 10) || (!(UserEntryPhone.equals(UserPhone)))){
					Toast.makeText(PassengerSignupVerification.this, "Error : enter correct phone number", Toast.LENGTH_LONG).show();
				}else{
					SMSCountDownTimer.start();
					SMSVerifyButton.setVisibility(View.INVISIBLE);
					SMSPhoneUserEntry.setVisibility(View.INVISIBLE);
					EntryLinearLayoutNotificationTextView.setVisibility(View.INVISIBLE);
					SMSCountDownTimer.setVisibility(View.VISIBLE);
					SMSDetailsView.setVisibility(View.INVISIBLE);
					SMSVerifyingView.setVisibility(View.VISIBLE);
				}
				
				// When the countdown completes it is stopped, the code is texted, and the SMS
				// panel is replaced by the code entry and confirmation panels.
				SMSCountDownTimer.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						SMSCountDownTimer.stop();
						
						SendVerification();
						SMSEntryLinearLayout.setVisibility(View.GONE);
						EntryLinearLayoutNotificationTextView.setVisibility(View.VISIBLE);
						VerificationEntryConfirmationLinearLayout.setVisibility(View.VISIBLE);
					}
				});
			}

			private boolean isOnline(Context mContext) {
				ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				return netInfo != null && netInfo.isConnectedOrConnecting();
			}
		});
		
		VerifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The code needs at least 4 characters. The input and the button are then disabled
				// for the countdown, so the entry cannot change before it is posted.
				if (UserEntry.length() < 4) {
					Toast.makeText(PassengerSignupVerification.this, "Error : enter verification", Toast.LENGTH_LONG).show();
				}else{
					if (!isOnline(PassengerSignupVerification.this)) {
						Toast.makeText(PassengerSignupVerification.this, "No network connection", Toast.LENGTH_LONG).show();
					}else{
						CountDownTimer.setBase(System.currentTimeMillis()+120000);
						CountDownTimer.start();
						VerifyButton.setEnabled(false);
						UserEntry.setEnabled(false);
						EntryLinearLayoutverification.setVisibility(View.INVISIBLE);
						EntryLinearLayoutNotificationTextView.setVisibility(View.INVISIBLE);
						CountDownTimer.setVisibility(View.VISIBLE);
						DetailsView.setVisibility(View.INVISIBLE);
						VerifyingView.setVisibility(View.VISIBLE);

						// The server check starts only when this countdown completes, not on the
						// tap itself.
						CountDownTimer.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {
							@Override
							public void onChronometerTick(Chronometer chronometer) {
								CountDownTimer.stop();
								new CheckVerifyAccess().execute();
							}
						});
					}
				}
			}

			private boolean isOnline(Context mContext) {
				ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				return netInfo != null && netInfo.isConnectedOrConnecting();
			}
		});
	
	// Reads "first_name", "last_name", "user_country", "user_country_code", "phone_number" and
	// "user_country_currency" from SignupPreferences.
	User_Full_Name=SignupPreferences.readString(PassengerSignupVerification.this, "first_name")+" "+SignupPreferences.readString(PassengerSignupVerification.this, "last_name");
	User_Country=SignupPreferences.readString(PassengerSignupVerification.this, "user_country");
	User_Country_Code=SignupPreferences.readString(PassengerSignupVerification.this, "user_country_code");
	User_Phone=SignupPreferences.readString(PassengerSignupVerification.this, "phone_number");
	User_Currency=SignupPreferences.readString(PassengerSignupVerification.this, "user_country_currency");
	}
	
	/**
	 * pDialog is shown in onPreExecute, the request runs in doInBackground on a worker thread, and
	 * onPostExecute dismisses the dialog and restores the entry views on the UI thread.
	 */
	class CheckVerifyAccess extends AsyncTask<String, String, String> {

		/**
		* Shows the progress dialog while the code is checked
		* */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(PassengerSignupVerification.this);
			pDialog.setMessage("Verifying ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		* Checks the entered verification code with the server
		* */
		protected String doInBackground(String... args) {

			// Check for success tag
			int success;
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// These extras use different keys from onCreate: UserFullName, UserCountry,
			// UserCountry_CODE and UserCurrency. A missing key gives null, which is passed on to
			// the next screen. The UserType value is discarded.
			Intent data = getIntent();
				String name = data.getStringExtra("UserFullName");
				String phone = data.getStringExtra("UserPhoneNumber");
				String country = data.getStringExtra("UserCountry");
				data.getStringExtra("UserType");
				String country_code = data.getStringExtra("UserCountry_CODE");
				String currency = data.getStringExtra("UserCurrency");
			
			String userentry=UserEntry.getText().toString();
			
			// Only the SIM serial number and the entered code are posted; the server decides
			// whether they match.
			params.add(new BasicNameValuePair("UserSimSerialNo", simserialno));
			params.add(new BasicNameValuePair("VerifyID", userentry));
			// making HTTP request
			JSONObject json = jsonParser.makeHttpRequest(
			url, "POST", params);
			// A null reply throws NullPointerException at json.toString() and ends in the second
			// catch, which dismisses the dialog and shows a toast.
			try {
			// check your log for json response
			Log.d("Create Response", json.toString());
			// check for success tag
			success = json.getInt(TAG_SUCCESS);
			if (success == 1) {
			// verification accepted
			flag = 0;
					
				// View changes have to run on the UI thread, so this block is posted with
				// runOnUiThread.
				runOnUiThread(new Runnable() { public void run() {
				EntryLinearLayoutverification.setVisibility(View.INVISIBLE);
				EntryLinearLayoutNotificationTextView.setVisibility(View.INVISIBLE);
				CountDownTimer.setVisibility(View.VISIBLE);
				DetailsView.setVisibility(View.INVISIBLE);
				VerifyingView.setVisibility(View.VISIBLE);
				}});
				// The code and the public key are stored before the next screen starts; that
				// screen receives the public key and the user details as extras.
				SaveKeyPreference();
				Intent i = new Intent(getApplicationContext(), PassengerSignupLinkData.class);
				i.putExtra("FullName", name);
				i.putExtra("Phone", phone);
				i.putExtra("Country", country);
				i.putExtra("CountryCODE", country_code);
				i.putExtra("Currency", currency);
				i.putExtra("PublicKey", User_PublicKey);
				startActivity(i);

			// closing this screen
			finish();
					
			} else {
				// Any success value other than 1, for example 0, makes onPostExecute show the
				// failure toast.
				flag = 1;
			// verification failed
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
			if(flag==1){
				Toast.makeText(PassengerSignupVerification.this, "ERROR : Verification unsuccessful", Toast.LENGTH_LONG).show();
			}
			// Re-enables the entry and shows the code panel again, so the user can retry after a
			// failure.
			VerifyButton.setEnabled(true);
			UserEntry.setEnabled(true);
			EntryLinearLayoutverification.setVisibility(View.VISIBLE);
			EntryLinearLayoutNotificationTextView.setVisibility(View.VISIBLE);
			CountDownTimer.setVisibility(View.INVISIBLE);
			DetailsView.setVisibility(View.VISIBLE);
			VerifyingView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Texts the Verify code to UserPhone. Both PendingIntents use request code 0 but have
	 * different actions, so they are distinct. FLAG_ONE_SHOT lets each of them fire only once.
	 */
	protected void SendVerification() {
		
		String number=UserPhone.toString();
		String message=Verify.toString();
		
		Intent sentIntent = new Intent("com.bridavia.taximan.activity.status.sent");
		sentIntent.putExtra("number", number);
		sentIntent.putExtra("status", SENT);
		Intent deliveredIntent = new Intent("com.bridavia.taximan.activity.status.delivered");
		deliveredIntent.putExtra("number", number);
		deliveredIntent.putExtra("status", DELIVERED);
	
		PendingIntent piSent = PendingIntent.getActivity(getBaseContext(), 0,
		sentIntent, PendingIntent.FLAG_ONE_SHOT);
		PendingIntent piDelivered = PendingIntent.getActivity(getBaseContext(), 0,
		deliveredIntent, PendingIntent.FLAG_ONE_SHOT);
	
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(number, null, message, piSent, piDelivered);
	}
	
	public void onServiceStateChanged(ServiceState serviceState) {
	      switch (serviceState.getState()) {
	         case ServiceState.STATE_EMERGENCY_ONLY:
	            break;
	         case ServiceState.STATE_IN_SERVICE:
	            break;
	         case ServiceState.STATE_OUT_OF_SERVICE:
	            // no service
	            break;
	         case ServiceState.STATE_POWER_OFF:
	            // radio is off
	            break;
	         default:
	            break;
	      }

	   }
	
	/**
	 * Names GPRS, EDGE and UMTS; any other type, for example LTE, gives "UNKNOWN".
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
	 * Only GSM gets its own name; NONE and every other type, for example CDMA, give "UNKNOWN".
	 */
	private String getPhoneTypeString(int type) {
	      String typeString = "UNKNOWN";
	      switch (type) {
	         case TelephonyManager.PHONE_TYPE_GSM:
	            typeString = "GSM";
	            break;
	         case TelephonyManager.PHONE_TYPE_NONE:
	            typeString = "UNKNOWN";
	            break;
	         default:
	            typeString = "UNKNOWN";
	            break;
	   }

	   return typeString;
	}

	/**
	 * Fields are read only when getCellLocation returns a GsmCellLocation. For a null or non-GSM
	 * location every field stays null, and CheckVerifyAccess then posts a null SIM serial number.
	 */
	private void displayTelephonyInfo() {
	      TelephonyManager tm = (TelephonyManager) this
	               .getSystemService(Context.TELEPHONY_SERVICE);
	      CellLocation cell = tm.getCellLocation();
	      GsmCellLocation loc = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
	      if (loc != null) {
	         loc.getCid();
	         loc.getLac();
	         deviceid=tm.getDeviceId();
	         operatorname=tm.getNetworkOperatorName();
	         simcountrycode=tm.getSimCountryIso();
	         simoperator=tm.getSimOperatorName();
	         simserialno=tm.getSimSerialNumber();
	         subscriberid=tm.getSubscriberId();
	         networktype=getNetworkTypeString(tm.getNetworkType());
	         phonetype=getPhoneTypeString(tm.getPhoneType());
	        
	         }
	}
	
	 /**
	  * Called after the server accepts the code; it stores the code under "user_key_name" and the
	  * public key under "user_public_key".
	  */
	 public void SaveKeyPreference(){
			VerificationPreference.writeString(PassengerSignupVerification.this, "user_key_name", Verify.toString());
			VerificationPreference.writeString(PassengerSignupVerification.this, "user_public_key", User_PublicKey.toString());
		}
}
