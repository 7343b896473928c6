/*
 * Runs a signup screen where a user enters a name, a phone number and a user type, plus a car
 * plate for drivers, then checks the input, stores it and asks a server to start verification.
 * onCreate reads country details from the launching intent, wires the views and warns when no
 * network is active. displayTelephonyInfo fills the device fields from the telephony service when
 * a GSM cell location exists. A submit click runs validator, then save, then the VerifyAccess
 * task. That task posts a form and, on a success value of 1, opens PassengerSignupVerification
 * with the response's ids and the form values, sharing pDialog, flag and CarNumber with the
 * activity.
 */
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends Activity implements android.view.View.OnClickListener {

	String deviceid,operatorname,simcountrycode,simoperator,simserialno,subscriberid,networktype,phonetype;
	
	public static final int SENT = 0;
    public static final int DELIVERED = 1;
	
private static String url = "http://10.0.2.2:81/TaxiApp/verifyuser.php";
	
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private ProgressDialog pDialog; 
	JSONParser jsonParser = new JSONParser();
	/**
	 * Response key whose string value is passed on as the VerifyID extra.
	 */
	private static final String userverify= "userverify";
	
	
	  String user_country,user_country_code,user_country_currency;
	
	  /**
	   * Set to "None" whenever the spinner choice hides the car field, otherwise read from that
	   * field; doInBackground sets it again before building the intent.
	   */
	  String CarNumber;
	  
	public static final String KEY_SIGNUP_USER_FULLNAME = "user_full_name";
	public static final String KEY_SIGNUP_PHONE_NUMBER = "user_phone_number";
	public static final String KEY_SIGNUP_CAR_NUMBER = "user_driver_number";
	public static final String KEY_SIGNUP_USER_TYPE = "user_type";
	
	public static final String KEY_SIGNUP_COUNTRY= "user_country";
	public static final String KEY_SIGNUP_COUNTRYCODE= "user_country_code";
	public static final String KEY_SIGNUP_COUNTRY_CURRENCY= "user_country_curency";
	

	final Context context = this;
	
	
	
	public EditText SignupFirstName,SignupLastName;
	public Spinner SignupUserType;
	
	public EditText SignupPhoneNumber,SignupCarNumber;
	
	/**
	 * Accepts one run of ASCII letters, or two runs separated by exactly one whitespace character;
	 * matches() needs the whole text to fit, so "abc def" passes but "abc  def" with two spaces or
	 * "abc-def" fails.
	 */
	Pattern valname  = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");
	/**
	 * Accepts exactly 10 or exactly 7 digits and nothing else, so "5551234" passes while an
	 * 8-digit string or one with a plus sign or dashes fails.
	 */
	Pattern valphonenumber= Pattern.compile("[0-9]{10}|[0-9]{7}");
	
	
	/**
	 * Position 0 is a blank placeholder that validator treats as no choice; save stores the chosen
	 * position rather than the label.
	 */
	String[] USERTYPE = new String[] {
	        "  ","Taxi Driver" ,  "Passenger"
	    };
	
	/**
	 * Written in doInBackground and read in onPostExecute: 0 after a success value of 1, and 1
	 * after a rejected or unreadable response.
	 */
	int flag=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that disk and network access on the main thread from here
		// on is only logged and not stopped, since penaltyLog is the sole penalty.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		      .detectDiskReads()
		      .detectDiskWrites()
		      .detectNetwork() 
		      .penaltyLog()  
		      .build());
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		
		displayTelephonyInfo();
		
		Intent intent = getIntent();
		if (intent != null) { 
			 user_country=intent.getStringExtra("user_country");
			 user_country_code=intent.getStringExtra("user_country_code");
			 // The extra key is spelled the same as the value of KEY_SIGNUP_COUNTRY_CURRENCY, so a
			 // sender using that constant is matched.
			 user_country_currency=intent.getStringExtra("user_country_curency"); 
			     }
		
		
		SignupFirstName = (EditText)findViewById(R.id.firstname_entry);
		SignupLastName = (EditText)findViewById(R.id.lastname_entry);
		SignupUserType=(Spinner)findViewById(R.id.usertype);
		SignupUserType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, USERTYPE));
		SignupPhoneNumber=(EditText)findViewById(R.id.phone_entry);
		SignupCarNumber=(EditText)findViewById(R.id.carnumber_plate_entry);
		// The phone input type brings up a dial-pad style keyboard, but the digit rule is still
		// enforced only by valphonenumber in validator.
		SignupPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		findViewById(R.id.termsandcondition_TextView).setOnClickListener(this);
		
		
       AdapterView.OnItemSelectedListener UserTypeSelectedListener  = new AdapterView.OnItemSelectedListener(){
    			    @Override
    			    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    			    // Label length decides the branch: "Taxi Driver" has 11 characters and shows
    			    // the car field, while "Passenger" (9) and the blank placeholder (2) hide it
    			    // and set CarNumber to "None".
    			    if (USERTYPE[position].length()>=10 && SignupCarNumber.getText().toString()!= null) {	
    			    	CarNumber =SignupCarNumber.getText().toString();
    			    	SignupCarNumber.setHintTextColor(Color.RED);
    			    	Toast.makeText(SignupActivity.this , "Please Correct Car Number ", Toast.LENGTH_SHORT).show();
    			    	 SignupCarNumber.setVisibility(View.VISIBLE);
    			    }else{
    			    	 SignupCarNumber.setVisibility(View.GONE);
    			    	 CarNumber ="None";
    			    }
    			    }
    			    @Override
    			    public void onNothingSelected(AdapterView<?> adapterView) {
    			        return;
    			    }
    			};	
    		SignupUserType.setOnItemSelectedListener(UserTypeSelectedListener);
    		
    		
    		// When offline the user may exit or carry on. The dialog is not cancelable, so one of
    		// its two buttons must be chosen, and a toast repeats the message.
    		if (isOnline (this) == false) {      	
    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    		    alertDialogBuilder.setMessage("No network connection , Please try again later")
    		        .setCancelable(false)
    		        .setPositiveButton("Exit",
    		                new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface dialog, int id) {
    		                // if this button is clicked, close
    		                // current activity
    		                SignupActivity.this.finish();
    		            }
    		          })
    		        .setNegativeButton("Proceed",new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface dialog,int id) {
    		                // if this button is clicked, just close
    		                // the dialog box and do nothing
    		                dialog.cancel();
    		            }

						
    		        }
    		        );
    	
    		        // create alert dialog
    		        AlertDialog alertDialog = alertDialogBuilder.create();
    		        // show it
    		        alertDialog.show();
    			
					Toast.makeText(this, "No network connection , Please try again later", Toast.LENGTH_LONG).show(); 
    	}
	} 
	
	/**
	 * Returns true only when an active network exists and is connected or connecting; with no
	 * active network getActiveNetworkInfo returns null and the result is false.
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
	 * Writes the form values and the three country values under fixed keys through
	 * SignupPreferences. The user type is stored as its spinner position, for example "1" for Taxi
	 * Driver. The country fields come from the launching intent, so they must have been supplied
	 * there or the toString calls throw.
	 */
	public void save(){
		SignupPreferences.writeString(this, "first_name", SignupFirstName.getText().toString());
		SignupPreferences.writeString(this, "last_name",SignupLastName.getText().toString()); 
		SignupPreferences.writeString(this, "user_car_number", SignupCarNumber.getText().toString());
		SignupPreferences.writeString(this, "user_type",Integer.toString(SignupUserType.getSelectedItemPosition()));
		SignupPreferences.writeString(this, "phone_number", SignupPhoneNumber.getText().toString()); 
	    SignupPreferences.writeString(this, "user_country_code",user_country_code.toString() );
	    SignupPreferences.writeString(this, "user_country",user_country.toString() );
	    SignupPreferences.writeString(this, "user_country_currency",user_country_currency.toString() );
	}
	
	/**
	 * Runs three checks and returns true only if all pass: the last-name field against valname,
	 * the phone field against valphonenumber, and a spinner position other than 0. Each check also
	 * turns its widget green or red, so every call updates the screen even when it returns false.
	 * The first-name and car-number fields are not checked here.
	 */
	public boolean validator(){
		boolean  entrycheck=false;
		boolean  username=false,phone=false,usertype=false;
		
		
		if (SignupLastName.getText().toString()!= null) {
			
			Matcher validatefname = valname.matcher(SignupLastName.getText().toString());
			
			if (validatefname.matches()){
				username=true;
				SignupLastName.setTextColor(Color.GREEN);
				
			} else{
				username=false;
				Log.v("VALIDATIONS","INVALID NAME");
				SignupLastName.setTextColor(Color.RED);
				SignupLastName.setHintTextColor(Color.RED);
			}
		}

	if (SignupPhoneNumber.getText().toString()!= null) {
		Matcher validatenumber = valphonenumber.matcher(SignupPhoneNumber.getText().toString());
		
		if (validatenumber.matches()){
			phone=true;
			SignupPhoneNumber.setTextColor(Color.GREEN);
			
		} else{
			phone=false;
			Log.v("VALIDATIONS","INVALID NUMBER");
			SignupPhoneNumber.setTextColor(Color.RED);
			SignupPhoneNumber.setHintTextColor(Color.RED);
		}
	}
		if (SignupUserType.getSelectedItemPosition()!=0) {
			SignupUserType.setBackgroundColor(Color.GREEN);
			usertype=true;
			
		}else{
			SignupUserType.setBackgroundColor(Color.RED);
			usertype=false;
		}
		
		

		if (username&&phone&&usertype) {
			entrycheck=true;
		}else{
			entrycheck=false;
		} return entrycheck;
	}

  public void onServiceStateChanged(ServiceState serviceState) {

	    switch (serviceState.getState()) {
	    default:
	     break;
	    }

	 }

/**
 * Names only EDGE, GPRS and UMTS; every other network type comes back as "UNKNOWN".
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
        default:
            break;
    }
    return typeString;
}
/**
 * Only GSM gets its own label; NONE and every other phone type give "UNKNOWN".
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
            break;
    }
    return typeString;
}
/**
 * Fills the device and SIM fields only when the phone reports a GSM cell location; otherwise they
 * stay null. It also shows some of them in a short toast. It builds a local text holding the
 * serving cell id and the id and signal strength of each neighbouring cell.
 */
private void displayTelephonyInfo() {
    String info = new String();
    TelephonyManager tm = (TelephonyManager) this
            .getSystemService(Context.TELEPHONY_SERVICE);
    // Only a GSM cell location is read; the null check below covers the case where none is
    // reported, and nothing is filled in then.
    CellLocation cell = tm.getCellLocation();
    GsmCellLocation loc = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
    
    // Check if loc is null.. a condition could arise where its null
    if (loc != null){
        int cellid = loc.getCid();
        loc.getLac();
        
        deviceid= tm.getDeviceId();
        operatorname=  tm.getNetworkOperatorName(); 
        simcountrycode= tm.getSimCountryIso(); 
        simoperator=tm.getSimOperatorName(); 
        simserialno=  tm.getSimSerialNumber();   
        subscriberid=  tm.getSubscriberId();   
        networktype= getNetworkTypeString(tm.getNetworkType());
        phonetype= getPhoneTypeString(tm.getPhoneType());
         
       
        Toast.makeText(this,"Country Name: " + deviceid+" - Code: " + operatorname+" - Currency: " + simcountrycode+simoperator   +subscriberid+ networktype, Toast.LENGTH_SHORT).show();  
         
        info += "CellID: " + cellid + "\n";
         
        // neighbouring cells
        List<NeighboringCellInfo> cellinfo = tm.getNeighboringCellInfo();
         
        if (cellinfo != null) {
            for (NeighboringCellInfo currcell : cellinfo) {
                info += "\tCellID: " + currcell.getCid() + ", RSSI: " + currcell.getRssi() + "\n";
            }
        } 
    }
}

/**
 * The submit path keeps a fixed order: validator must pass before save writes preferences, and
 * only then does a new VerifyAccess start, so input that fails validation is never sent. A fresh
 * task is created per click because an AsyncTask instance can be executed only once.
 */
public void onClick(View view) {
	switch (view.getId()) {
	case R.id.submit_button:
		if (validator()) {
			save();
			new VerifyAccess().execute();
		}
		break;
	case R.id.termsandcondition_TextView:
		startActivity(new Intent(this, PassengerTermsandConditions.class));
		break;

	default:
		break;
	}
}	

	public void onDestroy() {
		super.onDestroy();
	}
	
	public void onResume() {
		super.onResume();
		
		Log.v(null, "Registration's onResume Method !!!");
	}
	
	public void onPause() {
		super.onPause();
		
		Log.v(null, "Registration's onPause Method !!!");
	}
	
	protected void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
	}
	 
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	
	
	//////VERIFY ACCESS ////
	class VerifyAccess extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog *
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground. The dialog is kept in the shared
			// pDialog field so that the background error path and onPostExecute can dismiss it.
			// Because it is cancelable, the user can close it without stopping the task.
			pDialog = new ProgressDialog(SignupActivity.this);
			pDialog.setMessage("Registering ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show(); 
		}

		/**
		 * Sends the verification request and opens the verification screen on success *
		 */
		protected String doInBackground(String... args) { 
				
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String checkuserdeviceid="44";
			String checkuseroperatorname="a";
			String checkusersimcountrycode="a";
			String checkusersimoperator="5";
			String checkusersimserialno="a";
			String checkusersubscriberid="a";
			
			// Six form fields are posted, and their values come from the local strings above, not
			// from the telephony fields that displayTelephonyInfo fills.
			params.add(new BasicNameValuePair("UserDeviceid",checkuserdeviceid));  
			params.add(new BasicNameValuePair("UserOperatorname",checkuseroperatorname));
			params.add(new BasicNameValuePair("UserSimCountryCode",checkusersimcountrycode));
			params.add(new BasicNameValuePair("UserSimOperator",checkusersimoperator));
			params.add(new BasicNameValuePair("UserSimSerialNo",checkusersimserialno));
			params.add(new BasicNameValuePair("UserSubscriberID",checkusersubscriberid));
			

			// getting JSON Object via POST
			JSONObject json = jsonParser.makeHttpRequest(url,"POST", params);
			
			// A null response from makeHttpRequest makes json.toString throw, which lands in the
			// NullPointerException branch below.
			try {
			// check log cat for JSON response
			Log.d("Create Response", json.toString());
		
			
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);
				
				
					
				// Only a success value of exactly 1 counts. Any other number sets flag to 1, and a
				// missing or non-integer success key throws JSONException, which also sets flag.
				if (success == 1) {
					
					flag=0; 
					
					
					// Joins first and last name with one space, so "abc" and "def" give "abc def".
					String FullName =SignupFirstName.getText().toString()+" "+SignupLastName.getText().toString();
					String Phone =SignupPhoneNumber.getText().toString(); 
					
					if (SignupCarNumber.getText().toString()!= null) {
						CarNumber =SignupCarNumber.getText().toString();
					} else {
						CarNumber ="None";
					}
					// Sends the spinner position as text, matching what save stored.
					String Usertype =Integer.toString(SignupUserType.getSelectedItemPosition());
				
					
					String Country=user_country.toString();
					String CountryCODE=user_country_code.toString(); 
					String Currency=user_country_currency.toString();
					
					// Both userverify and userPublicKey must be in the response. If either is
					// missing, getString throws JSONException after the success check, so no
					// screen opens and flag becomes 1.
					String CheckID = json.getString(userverify);
					
					Intent i = new Intent(getApplicationContext(),PassengerSignupVerification.class);
                    i.putExtra("VerifyID", CheckID); 
                    i.putExtra("PublicKey", json.getString("userPublicKey"));
                    i.putExtra("UserFullName", FullName); 
                    i.putExtra("UserPhoneNumber", Phone); 
                    i.putExtra("UserCarNumber", CarNumber); 
                    i.putExtra("UserType", Usertype);  
                    i.putExtra("UserCountry", Country);  
                    i.putExtra("UserCountry_CODE", CountryCODE); 
                    i.putExtra("UserCurrency", Currency); 
                      startActivity(i);
					
				}else {
					flag=1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				flag=1;
			}catch (NullPointerException e){
				e.printStackTrace();
				
				// This branch dismisses the dialog itself and posts the toast through
				// runOnUiThread, because doInBackground does not run on the UI thread.
				pDialog.dismiss();
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(getApplicationContext(), "ERROR: couldn't connect ",Toast.LENGTH_SHORT).show();
				}});
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 */
		protected void onPostExecute(String file_url) {
			

			// Runs on the UI thread after doInBackground returns; a flag equal to 1 means the
			// response was rejected or could not be read.
			pDialog.dismiss();
			if (flag==1) {
				
				Toast.makeText(SignupActivity.this, "ERROR 504 " , Toast.LENGTH_LONG).show(); 
			} 
			
		}
	}
	
}
