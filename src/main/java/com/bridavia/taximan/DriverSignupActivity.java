package com.bridavia.taximan;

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
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver sign-up form. It reads the SIM attributes, validates the typed details, and once the
 * backend verifies the device, passes the details on to DriverSignupVerification.
 */
public class DriverSignupActivity extends Activity implements View.OnClickListener
{
	/**
	 * The activity itself, kept so that the dialog builder in onCreate can use it.
	 */
	final Context context = this;
	public static final int DELIVERED = 1;
	public static final int SENT = 0;
	public static final String KEY_SIGNUP_PHONE_NUMBER = "user_phone_number";
	public static final String KEY_SIGNUP_USER_FULLNAME = "user_full_name";
	public static final String KEY_SIGNUP_COUNTRY = "user_country";
	public static final String KEY_SIGNUP_COUNTRYCODE = "user_country_code";
	public static final String KEY_SIGNUP_COUNTRY_CURRENCY = "user_country_curency";
	public static final String KEY_SIGNUP_USER_TYPE = "user_type";
	public static final String KEY_SIGNUP_CAR_NUMBER = "user_driver_number";

	String user_country;
	String user_country_code;
	String user_country_currency;
	String CarNumber;
	
	String SignupUserType = "Taxi Driver";

	/**
	 * Accepts one word or two words of ASCII letters joined by a single space, for example "Ann"
	 * or "Ann Lee". Digits, hyphens and a trailing space fail.
	 */
	Pattern valname = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");
	/**
	 * The whole entry must be exactly 10 digits or exactly 7 digits. For example, "0712345678"
	 * passes, while "+254712345678" and "12345678" fail.
	 */
	Pattern valphonenumber = Pattern.compile("[0-9]{10}|[0-9]{7}");
	Pattern carnumber = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");

	private TextView TermsandConditions;

	public EditText SignupFirstName;
	public EditText SignupLastName;
	public EditText SignupCarNumber;
	public EditText SignupPhoneNumber;
	//SIM CARD ATTRIBUTES
	String deviceid;
	String operatorname;
	String simcountrycode ;
	String simoperator;
	String simserialno;
	String subscriberid;
	String networktype;
	String phonetype;	
	private ProgressDialog pDialog;
	int flag = 0;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Different from the verification endpoint on the welcome screen. The reply must also carry
	 * userverify and userPublicKey on success.
	 */
	private static String url = "https://backend.example/verifyuser.php";

	private static final String TAG_SUCCESS = "success";
	private static final String userverify = "userverify";
	private static final String userpublickey = "userPublicKey";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
                      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites() .detectNetwork().penaltyLog().build());
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.driver_signup);
		//Call telephone TelephonyManager fhelp you gather information on network,Country code,operatorName,DeviceID,SIMCOUNTRYCODE ...
		//etc etc after  connecting to a cellsite using an android based phone
		displayTelephonyInfo();
		Intent intent = getIntent();
		if (intent != null){
		// The extra keys must match the ones the caller puts in. Note the "curency" spelling,
		// which also appears in KEY_SIGNUP_COUNTRY_CURRENCY.
		user_country = intent.getStringExtra("user_country");
		user_country_code = intent.getStringExtra("user_country_code");
		user_country_currency = intent.getStringExtra("user_country_curency");

		}
		
		SignupFirstName = (EditText) findViewById(R.id.firstname_entry);
		SignupLastName = (EditText) findViewById(R.id.lastname_entry);
		SignupPhoneNumber = (EditText) findViewById(R.id.phone_entry);
		SignupCarNumber = (EditText) findViewById(R.id.carnumber_plate_entry);
		
		SignupPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);



		TermsandConditions = (TextView) findViewById(R.id.termsandcondition_TextView);
		// When offline, the dialog lets the user exit or stay. Either way the terms link gets no
		// listener, because it is only wired in the else branch.
		if(!isOnline(this)){

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);

			// set dialog message
			alertDialogBuilder.setMessage("No network connection , Please try again later")
			.setCancelable(false)
			.setPositiveButton("Exit",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// if this button is clicked, close
							// current activity
							finish();

						}
					})
					.setNegativeButton("Proceed",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// if this button is clicked, just close
							// the dialog box and do nothing
							dialog.cancel();
						}
					});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();

        Toast.makeText(this, "No network connection , Please try again later", Toast.LENGTH_LONG).show();      
		}else{



			TermsandConditions.setOnClickListener(new View.OnClickListener()
			{



				@Override
				public void onClick(View v)
				{   
					Intent GetPassengerNow = new Intent(
							DriverSignupActivity.this,
							DriverTermsandConditions.class);
					startActivity(GetPassengerNow);


				}
			});
		}}





	/**
	 * A null NetworkInfo means there is no active network and counts as offline.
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
	 * Persists the form through SignupPreferences under fixed keys. Each toString() on an intent
	 * extra throws NullPointerException if the launching intent did not supply that extra.
	 */
	public void save() {// stores the entered sign-up details
		SignupPreferences.writeString(this, "first_name", SignupFirstName
				.getText().toString());
		SignupPreferences.writeString(this, "last_name", SignupLastName
				.getText().toString());

		SignupPreferences.writeString(this, "user_car_number", SignupCarNumber
				.getText().toString());

		SignupPreferences.writeString(this, "user_type", SignupUserType
				.toString());
		SignupPreferences.writeString(this, "phone_number", SignupPhoneNumber
				.getText().toString());

		SignupPreferences.writeString(this, "user_country_code", user_country_code
				.toString());

		SignupPreferences.writeString(this, "user_country", user_country
				.toString());

		SignupPreferences.writeString(this, "user_country_currency",
				user_country_currency.toString());

		


	}

	/**
	 * Returns true only when both the last name and the phone number match their patterns. The car
	 * plate colour is updated but never affects the result.
	 */
	public boolean validator() {

		java.util.regex.Matcher validatefname;
		boolean username = false;
		boolean phone = false;
		boolean entrycheck = false;

		// getText().toString() does not return null, so this block always runs and an empty name
		// fails the pattern.
		if (SignupLastName.getText().toString() != null) {

				validatefname = valname.matcher(SignupLastName.getText()
						.toString());

				if (validatefname.matches()) {
					username = true;
					SignupLastName.setTextColor(Color.GREEN);

				} else {
					username = false;
					Log.v("VALIDATIONS", "INVALID NAME");
					SignupLastName.setTextColor(Color.RED);
					SignupLastName.setHintTextColor(Color.RED);
				}
		}
		// Plates shorter than 3 characters are shown in red. Because no flag is kept, this check
		// does not affect the result.
		if (SignupCarNumber.length() < 3) {
			SignupCarNumber.setTextColor(Color.RED);
			SignupCarNumber.setHintTextColor(Color.RED);
		}else{
			Log.v("VALIDATIONS", "INVALID CAR NUMBER PLATE");
			SignupCarNumber.setTextColor(Color.GREEN);
		}
		if (SignupPhoneNumber.getText().toString() != null) {
				java.util.regex.Matcher validatenumber = valphonenumber
						.matcher(SignupPhoneNumber.getText().toString());

				if (validatenumber.matches()) {
					phone = true;
					SignupPhoneNumber.setTextColor(Color.GREEN);

				} else {
					phone = false;
					Log.v("VALIDATIONS", "INVALID NUMBER");
					SignupPhoneNumber.setTextColor(Color.RED);
					SignupPhoneNumber.setHintTextColor(Color.RED);
				}
		}
		
		// The first name is not checked at all, so only the last name and the phone number gate
		// the request.
		if ((username && phone) == true) {
			entrycheck = true;
		}else {
			entrycheck = false;
		}

		return entrycheck;
	}

	public void onServiceStateChanged(ServiceState serviceState) 
	{
		switch (serviceState.getState()) 
		{
		case ServiceState.STATE_EMERGENCY_ONLY:
			break;
		case ServiceState.STATE_IN_SERVICE:
			break;
		case ServiceState.STATE_OUT_OF_SERVICE:
			break;
		case ServiceState.STATE_POWER_OFF:
			break;
		default:
			break;
		}
	}

	/**
	 * Only EDGE, GPRS and UMTS get a name. Every other network type, including newer ones, returns
	 * "UNKNOWN".
	 */
	private String getNetworkTypeString(int type) 
	{
		String typeString = "UNKNOWN";
		switch (type) 
		{
		case TelephonyManager.NETWORK_TYPE_EDGE:
			typeString = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			typeString = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			typeString = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			break;
		}
		return typeString;
	}

	/**
	 * Only GSM is named. Every other phone type returns "UNKNOWN".
	 */
	private String getPhoneTypeString(int type) 
	{
		String typeString = "UNKNOWN";
		switch (type) 
		{
		case TelephonyManager.PHONE_TYPE_GSM:
			typeString = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			typeString = "UNKNOWN";
			break;
		default:
			break;
		}
		return typeString;
	}

		/**
		 * Fills the SIM fields only when a GSM cell location exists. Otherwise they stay null and
		 * are posted as null.
		 */
		private void displayTelephonyInfo() {
			String text = "";
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cell = tm.getCellLocation();
			GsmCellLocation loc = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;

			if (loc != null) 
			{
				int cellid = loc.getCid();
				int lac = loc.getLac();
				deviceid = tm.getDeviceId();
				operatorname = tm.getNetworkOperatorName();
				simcountrycode = tm.getSimCountryIso();
				simoperator = tm.getSimOperatorName();
				simserialno = tm.getSimSerialNumber();
				subscriberid = tm.getSubscriberId();
				networktype = getNetworkTypeString(tm.getNetworkType());
				phonetype = getPhoneTypeString(tm.getPhoneType());
				text += "CellID: " + cellid + "\n";
				List<NeighboringCellInfo> cellinfo = tm.getNeighboringCellInfo();
				if (cellinfo != null) {
					for (NeighboringCellInfo info : cellinfo) {
						text += "\tCellID: " + info.getCid() + ", RSSI: "
								+ info.getRssi() + "\n";
					}
				}
			}
		}


	@Override
	public void onClick(View v) {
		// The submit button must be given this activity as its click handler for this branch to
		// run. A failed validator() leaves the red colours as the only feedback.
		if (v.getId() == R.id.submit_button) {
			if (validator() == true) {
				new VerifyAccess().execute();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(null, "Registration's onResume Method !!!");

	}

	@Override
	public void onPause() {
		super.onPause();

		Log.v(null, "Registration's onPause Method !!!");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Background Async Task to post data to server for user authentication
	 * */
	class VerifyAccess extends AsyncTask<String, String, String> {
		
	
		/**
		 * Before starting background thread set up the progress dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DriverSignupActivity.this);
			pDialog.setMessage("Registering ...");
			pDialog.setIndeterminate(false);
			// This dialog, unlike the one on the welcome screen, is cancelable.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Posting the SIM card attributes and passing the sign-up details on
		 * */
		protected String doInBackground(String... args) {
			
			String phone;  
			String FullName;
			String Usertype;
			String CountryCODE;
			String Currency;
			String Country;
			String PublicKeyID;
			String CheckID;
		
            List<NameValuePair>  params = new ArrayList<NameValuePair>();
		
            params.add(new BasicNameValuePair("UserDeviceid",deviceid));
			params.add(new BasicNameValuePair("UserOperatorname", operatorname));
			params.add(new BasicNameValuePair("UserSimCountryCode",simcountrycode));
			params.add(new BasicNameValuePair("UserSimOperator", simoperator));
			params.add(new BasicNameValuePair("UserSimSerialNo", simserialno));
			params.add(new BasicNameValuePair("UserSubscriberID", subscriberid));
			
			//getting JSON Object
			JSONObject json = jsonParser.makeHttpRequest(url,
											"POST", params);
					
			try {
			// A null reply from makeHttpRequest throws NullPointerException here and is handled by
			// the NullPointerException catch below.
			Log.d("Create Response", json.toString());
			
			// check for success tag
				int success = json.getInt(TAG_SUCCESS);
				// Only success 1 moves on to the verification screen. Any other value sets flag so
				// that onPostExecute shows an error.
				if (success == 1) {
					// successfully verified

					flag = 0;
					// With first name "Ann" and last name "Lee", FullName becomes "Ann Lee". An
					// empty first name gives a leading space.
					FullName = SignupFirstName.getText().toString() + " " + SignupLastName.getText().toString();
					phone = SignupPhoneNumber.getText().toString();
			
					if(SignupCarNumber.getText().toString()!= null){
						CarNumber = SignupCarNumber.getText().toString();
					}else{
						CarNumber = "None";
					}
					Usertype = SignupUserType.toString();
					Country = user_country
							.toString();
					CountryCODE = user_country_code
							.toString();
					Currency = user_country_currency
							.toString();
					// getString throws JSONException when either key is missing. In that case
					// nothing is saved and no screen opens.
					CheckID = json.getString(userverify);
					PublicKeyID = json.getString(userpublickey);
					Intent i = new Intent(getApplicationContext(),
							DriverSignupVerification.class);
					i.putExtra("VerifyID", CheckID);
					i.putExtra("PublicKey",PublicKeyID);
					i.putExtra("UserFullName",FullName);
					i.putExtra("UserPhoneNumber",phone);
					i.putExtra("UserCarNumber",CarNumber);
					i.putExtra("UserType",Usertype);
					i.putExtra("UserCountry",Country);
					i.putExtra("UserCountry_CODE",CountryCODE);
					i.putExtra("UserCurrency",Currency);
					// The form is saved to preferences before the next screen starts, so that
					// screen can read it.
					save();
					startActivity(i);
				} else {
				    flag = 1;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				flag = 1;
			}
			catch (NullPointerException e) {
				e.printStackTrace();
				pDialog.dismiss();		
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(getApplicationContext(), "ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
				}});


			}
			
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
            // dismiss dialog
			pDialog.dismiss();
			// flag is reset to 0 only on success and set to 1 on a non-1 or unreadable reply. A
			// failed connection leaves the previous value in place.
			if(flag ==1){
				Toast.makeText(DriverSignupActivity.this,
						"ERROR 504 ", Toast.LENGTH_LONG).show();
			}
			
		}

	}

}
