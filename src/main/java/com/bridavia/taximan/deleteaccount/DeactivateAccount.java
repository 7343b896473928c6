/*
 * Lets a user deactivate the account after entering a verification key and phone number that must
 * equal the values stored in VerificationPreference and SignupPreferences. A matching entry opens
 * a confirmation dialog, and confirming starts a countdown and swaps the input views for the
 * countdown digits. The request goes out from onPause, only while the countdown is shown:
 * AccountRemoveCheck posts SIM country code, SIM serial, subscriber ID and the entered key, then
 * reads an integer "success" field from the JSON reply. On 1 the local sign-up data and
 * registration flag are cleared and the process exits; otherwise the timer is restored and the
 * views are hidden.
 */
package com.bridavia.taximan.deleteaccount;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridavia.taximan.JSONParser;
import com.bridavia.taximan.R;
import com.bridavia.taximan.SignupPreferences;
import com.bridavia.taximan.customprogressbar.CustomProgressDialog;
import com.bridavia.taximan.timer.Timer;
import com.bridavia.taximan.timer.TimerViewHandler;
import com.bridavia.taximan.verificationkey.VerificationPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeactivateAccount extends Activity  {
	
	/**
	 * Stored key and phone number, read once in onCreate; the entered text must equal them exactly
	 * before the dialog opens or the countdown starts.
	 */
	String user_verify_key;
	String user_phone_number;
	
	/**
	 * matches() requires the whole text to fit one alternative, exactly ten or exactly seven
	 * digits, so "5551234" passes while eight digits or a leading plus sign fails.
	 */
	Pattern valphonenumber = Pattern
			.compile("[0-9]{10}|[0-9]{7}");
	
	/**
	 * The timer and its view handler are created together at the end of onCreate and call each
	 * other, so onPause and onResume rely on onCreate having finished.
	 */
	private TimerViewHandler ActivityHandler;
	private ProgressDialog pDialog;
	private Timer ActivityTimer;
	
	private TextView hourTextView;
	private TextView minTextView;
	private TextView secTextView;
	private TextView detailsTextView;
	JSONParser jsonParser = new JSONParser();
	//Server endpoint for account deactivation
	private static String RemoveAccountUrl = "https://taxiapp.example/deactivate_account.php";
	//JSON Node names
	private static final String TAG_SUCCESS = "success";

	/**
	 * Filled by displayTelephonyInfo during onCreate and read by AccountRemoveCheck on its
	 * background thread.
	 */
	String simcountrycode;
	String simserialno;
	String subscriberid;
	EditText VerificationEditText;
	EditText  PhoneEditText;
	LinearLayout TimeLinearLayout;
	LinearLayout VerificationLayout;
	final Context context = this;
	
	String networktype;
	String phonetype;
	String operatorname;
	String simoperator;
	String deviceid;
	Button DeleteAccount;
	Button ConfirmDelete;
	/**
	 * Set in doInBackground: 0 after a reply with success 1, 1 after any other parsed reply; the
	 * three-argument onPostExecute is what reads it.
	 */
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, this policy only logs disk reads, disk writes and network
		// access on this thread; penaltyLog does not stop them.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_delete);
		
			// QUERY FOR PUBLIC KEY VERIFICATION FROM LIST TEXT FIELD
    		VerificationEditText = (EditText) findViewById(R.id.verification);
    		// For phone number on the account delete
    		PhoneEditText = (EditText)findViewById(R.id.phone_entry);
    		PhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
    		
       		detailsTextView = (TextView) findViewById(R.id.detailstextView);
    		TimeLinearLayout = (LinearLayout) findViewById(R.id.LinearlayoutTime);
    		// The countdown row starts hidden; its visibility is later the signal onPause uses to
    		// decide whether to send the deactivation request.
    		TimeLinearLayout.setVisibility(View.INVISIBLE);
    		
    		VerificationLayout = (LinearLayout) findViewById(R.id.LinearLayoutverification);

    		user_verify_key = VerificationPreference.readString(this,"user_key_name");
    		user_phone_number = SignupPreferences.readString(this,"phone_number");
    		
    		// Reads the telephony values now so they are in place before any request is built.
    		displayTelephonyInfo();
    		
    		ConfirmDelete = (Button) findViewById(R.id.confirm_deactivate_account_button);
			ConfirmDelete.setOnClickListener(new OnClickListener() {
		
		@Override
        public void onClick(View v) {
			
		    // Offline, only a custom toast is shown and no field is checked; connectivity is
		    // tested again on each tap.
		    if (!isOnline(DeactivateAccount.this)) {

			LayoutInflater inflater = getLayoutInflater();
				
				// The toast layout is inflated with toast_layout_root from this activity's layout
				// as its parent, which is null if account_delete has no such view.
				View layout = inflater.inflate(R.layout.no_internet,
				(ViewGroup) findViewById(R.id.toast_layout_root));
				
				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();

			} else {
				try {
		
				// VERIFY PHONE NUMBER
				if (PhoneEditText.getText().toString() != null) {
					Matcher validatenumber = valphonenumber
							.matcher(PhoneEditText.getText().toString());

					if (validatenumber.matches()) {
						PhoneEditText.setTextColor(Color.GRAY);

					} else {
						Log.v("VALIDATIONS", "INVALID NUMBER");
						PhoneEditText.setTextColor(Color.GRAY);
						PhoneEditText.setHintTextColor(Color.RED);
					}
				}
		
				// A key shorter than 4 characters turns red: "123" is red, "1234" is grey.
				if (VerificationEditText.getText().toString() != null&&VerificationEditText.length() < 4) {
					
				Log.v("VALIDATIONS", "INVALID NUMBER");
				VerificationEditText.setTextColor(Color.RED);
				VerificationEditText.setHintTextColor(Color.RED);
				} else {
				Log.v("VALIDATIONS", "VALID NUMBER");
				VerificationEditText.setTextColor(Color.GRAY);
				}
	
				String UserKey = VerificationEditText.getText().toString();
				String UserPhoneNumber = PhoneEditText.getText().toString();
				
				// Exact, case-sensitive string equality, so a trailing space or another format of
				// the same phone number fails and shows the toast.
				if (UserKey.equals(user_verify_key)&& UserPhoneNumber.equals(user_phone_number)) {
					DeactivateAccountDialog();
				}
				else{
					Toast.makeText(getApplicationContext(), "Invalid information, try again", Toast.LENGTH_LONG).show();	
				}		
		
			} catch (NullPointerException e) {
				e.printStackTrace();
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		 private boolean isOnline(Context mContext) {
		        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo netInfo = cm.getActiveNetworkInfo();
		        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		            return true;
		        }
		        return false;
		 }  
		// A new dialog is built on every matching tap; Cancel only dismisses it, while Remove
		// checks the fields again before starting the countdown.
		public void DeactivateAccountDialog(){
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.account_delete_dialog);

		Button dissmissDialogButton = (Button) dialog.findViewById(R.id.cancel_deactivate_account_button);
		dissmissDialogButton.setOnClickListener(new OnClickListener() {
		@Override
			public void onClick(View v) {
				 dialog.dismiss();	 
				}
		});
		dialog.show();
		 
		Button RemoveAccountButton = (Button) dialog.findViewById(R.id.deactivate_account_button);
		RemoveAccountButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		try {
				String UserKey = VerificationEditText.getText().toString();
				String UserPhoneNumber = PhoneEditText.getText().toString();
				
				if (UserKey.equals(user_verify_key)&& UserPhoneNumber.equals(user_phone_number)) {
				// The countdown is 0 hours, 2 minutes and 14 seconds, handed to the three-argument
				// startStop of Timer.
				int hourSelected = 0, minSelected=2, secSelected=14;
				ActivityTimer.startStop(hourSelected, minSelected, secSelected);
			
				// Hiding the inputs and showing the countdown row arms onPause: from now on,
				// leaving the screen sends the request.
				ConfirmDelete.setVisibility(View.INVISIBLE);
				VerificationLayout.setVisibility(View.INVISIBLE);
				detailsTextView.setVisibility(View.INVISIBLE);
				TimeLinearLayout.setVisibility(View.VISIBLE);
				dialog.dismiss();
				}
				else{
					Toast.makeText(getApplicationContext(), "Invalid information, try again", Toast.LENGTH_LONG).show();	
				}
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					"Your Request has failed...", Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
		}
		});
		
		
		
		}
		});
		                // Anonymous Timer that keeps the view handler in step: a start returning 0
		                // and a resume start it, while stop and pause stop it. The overrides read
		                // ActivityHandler when they run, so it only has to be assigned before the
		                // timer is first used, not before this constructor.
		                ActivityTimer = new Timer(this) {
		                    @Override
		                    public int start(long timeInMillisToCountDown) {
		                        int exitCode = super.start(timeInMillisToCountDown);
		                        switch(exitCode) {
		                            // Only exit code 0 starts the handler; any other code is
		                            // returned to the caller untouched.
		                            case 0:
		                                ActivityHandler.start();
		                                break;
		                            default:
		                                break;
		                        }
		                        return exitCode;
		                    }

		                    @Override
		                    public void stop() {
		                        super.stop();
		                        ActivityHandler.stop();
		                    }
		                    @Override
		                    public void pause() {
		                        super.pause();
		                        ActivityHandler.stop();
		                    }

		                    @Override
		                    public void resume() {
		                        super.resume();
		                        ActivityHandler.start();
		                    }

		                    @Override
		                    public void pauseResume() {
		                        super.pauseResume();

		                            }

		                    @Override
		                    public void startStop(long timeInMillisToCountDown) {
		                        super.startStop(timeInMillisToCountDown);

		                            }
		                };

		                // Each updateView from the handler redraws the three digit views from the
		                // timer.
		                ActivityHandler = new TimerViewHandler(ActivityTimer) {

		                    @Override
		                    public void updateView() {
		                    	
		                        updateCountdown();
		                    }
		                };	

		    // The digit views are looked up last, so updateCountdown must not run before onCreate
		    // has reached this point.
		    hourTextView = (TextView) findViewById(R.id.HourTextView);
		    
		    minTextView = (TextView) findViewById(R.id.MinTextView);

		    secTextView = (TextView) findViewById(R.id.SecTextView);		
		  
	}


//onPause Timer
@Override
protected void onPause() {
	super.onPause();
	// The view handler stops while the screen is paused; onResume starts it again.
	ActivityHandler.stop();
			
	// Once the user has confirmed and the countdown shows, leaving the screen sends the server
	// deactivation request.
	if (TimeLinearLayout.getVisibility() == View.VISIBLE) {
	// The request runs off the UI thread; the digits are redrawn, then every section is hidden, so
	// a later pause, with the countdown row now invisible, sends nothing.
	new AccountRemoveCheck().execute();         
	updateCountdown();

	ConfirmDelete.setVisibility(View.INVISIBLE);
	VerificationLayout.setVisibility(View.INVISIBLE);
	TimeLinearLayout.setVisibility(View.INVISIBLE);
	detailsTextView.setVisibility(View.INVISIBLE);
	}
	
}

@Override
protected void onResume() {
	super.onResume();
	// Restarts the view handler stopped in onPause; this also runs right after onCreate on first
	// launch.
	ActivityHandler.start();
}

//On Configuration change 
@Override
public void onConfigurationChanged(Configuration newConfig){
	super.onConfigurationChanged(newConfig);
}		
		   
private void updateCountdown() {
        updateCountdown(ActivityTimer);
    }


/**
 * The parameter shadows the field of the same name; the no-argument overload passes that field in.
 */
private void updateCountdown(Timer ActivityTimer) {
	ActivityTimer.refreshTimerVals();       //Refresh before getting any values out!

    final int hours = ActivityTimer.getHoursLeft();
    final int mins  = ActivityTimer.getMinsLeft();
    final int secs  = ActivityTimer.getSecsLeft();

    // Each value is padded to two digits: 5 gives "05", 14 gives "14"; values of 100 or more print
    // as three digits.
    hourTextView.setText((hours < 10 ? "0" : "") + String.valueOf(hours)); 
    minTextView.setText((mins < 10 ? "0" : "") + String.valueOf(mins)); 
    secTextView.setText((secs < 10 ? "0" : "") + String.valueOf(secs)); 
    
}

/**
 * Shows a progress dialog on the UI thread, posts the request in the background and acts on the
 * reply; views are changed from doInBackground only through runOnUiThread.
 */
class AccountRemoveCheck extends AsyncTask<String, String, String> {
	
	private CustomProgressDialog DataCustomProgressDialog;
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();       
         DataCustomProgressDialog = new CustomProgressDialog(DeactivateAccount.this);
         DataCustomProgressDialog.show("");
        
    }
    @Override
    protected String doInBackground(String... args) {
    	
           // Four form fields; a null telephony value is still added as a pair.
           List<NameValuePair> params = new ArrayList<NameValuePair>();
        
		//Map data to variables for passing to server
		// The telephony fields read in onCreate can be null if there was no GSM cell location.
		params.add(new BasicNameValuePair("UserSimCountryCode", simcountrycode));
		params.add(new BasicNameValuePair("UserSimSerialNo", simserialno));
		params.add(new BasicNameValuePair("UserSubscriberID", subscriberid));
		params.add(new BasicNameValuePair("UserPublicKey", VerificationEditText.getText().toString()));
		
		
		//getting JSON Object
		JSONObject json = jsonParser.makeHttpRequest(RemoveAccountUrl, "POST", params);
		
		// If makeHttpRequest gives null, json.toString() throws NullPointerException, which the
		// last catch turns into a connection toast.
		try {
		// check log cat from response
		Log.d("Create Response", json.toString());

		// check for success tag
		      int success = json.getInt(TAG_SUCCESS);      
		      // Any success value other than 1 takes the failure branch; a missing or non-integer
		      // field throws JSONException instead.
		      if (success == 1) {
		    	  
		    	  	// Controller flag to check if server is responding
		            flag = 0;
						
		            // Local data is cleared before the process ends: the sign-up fields first,
		            // then the registration flag.
		            DeactivateUserLocalAccount();	
		            
		            RemovePublicKeyPreference();
					
		            // System.exit ends the process right after finish, so doInBackground never
		            // returns and onPostExecute does not run on this path.
		            finish();			          
		            System.exit(0);
		            
		         } 
		 		else {
		            // Controller flag to check if server is responding
		             flag = 1;				             
		    	  	    		       
		    	  	// This branch changes views and shows a Toast: it runs on the UI thread.
		            runOnUiThread(new Runnable() { public void run() {
		    	  	// Timer.restore is called and the digits redrawn from it; all sections are
		    	  	// then hidden, so the user sees only the error toast and a later pause sends
		    	  	// no new request.
		    	  	ActivityTimer.restore();       
		            updateCountdown();		
		            ConfirmDelete.setVisibility(View.INVISIBLE);
		            VerificationLayout.setVisibility(View.INVISIBLE);
		            detailsTextView.setVisibility(View.INVISIBLE);
		            TimeLinearLayout.setVisibility(View.INVISIBLE);   
			 		DataCustomProgressDialog.dismiss("");     
		            Toast.makeText(DeactivateAccount.this,"ERROR: Sorry couldn't deactivate account", Toast.LENGTH_LONG).show();     
		            }});
		    	}
		}
		catch (JSONException e) {
		 runOnUiThread(new Runnable() { public void run() {
		 Toast.makeText(DeactivateAccount.this,"ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
		 }});
		} 
		catch (NullPointerException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(DeactivateAccount.this,"ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
			}});
		}
		// The result is not used: onPostExecute only dismisses the dialog.
		return null;
}
    	    

@Override
protected void onPostExecute(String file_url) {
	// The catches above have shown their toasts; the dialog goes whatever the outcome.
	DataCustomProgressDialog.dismiss("");
}

/**
 * Maps a status code to a message: 404 and 500 have their own texts, any other code gets the
 * general one; flag 1 adds another toast first.
 */
protected void onPostExecute(int statusCode,Throwable error,String content) {

	DataCustomProgressDialog.dismiss("");
	if(flag == 1){
		Toast.makeText(DeactivateAccount.this, "ERROR 404", Toast.LENGTH_LONG).show();
	}
    // When Http response code is '404' then unexpected Error occurs
    if(statusCode == 404){
    	Toast.makeText(getApplicationContext(), "Error Occured ! ", Toast.LENGTH_LONG).show();
    }
    // When Http response code is '500' then unexpected Error occurs at server side
    else if(statusCode == 500) {
    	Toast.makeText(getApplicationContext(), "Something went wrong at server end ", Toast.LENGTH_LONG).show();
    }
    else{
    	Toast.makeText(getApplicationContext(),"Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
    }
}
    public void onFailure(int statusCode, Throwable error,String content) {                  
    	DataCustomProgressDialog.dismiss("");
        pDialog.hide();
        if(statusCode == 404) {
            Toast.makeText(getApplicationContext(), "Error Occured ! ", Toast.LENGTH_LONG).show();
        }else if(statusCode == 500){
            Toast.makeText(getApplicationContext(), "Something went wrong at server end ", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
        }
    }       
}

/**
 * Clears eight sign-up keys by writing empty strings; any other keys in SignupPreferences keep
 * their values.
 */
public void DeactivateUserLocalAccount() {
	
SignupPreferences.writeString(DeactivateAccount.this,"first_name", "");
SignupPreferences.writeString(DeactivateAccount.this,"last_name", "");
SignupPreferences.writeString(DeactivateAccount.this,"user_car_number", "");
SignupPreferences.writeString(DeactivateAccount.this,"user_type", "");	        
SignupPreferences.writeString(DeactivateAccount.this,"phone_number", "");
SignupPreferences.writeString(DeactivateAccount.this,"user_country_code", "");
SignupPreferences.writeString(DeactivateAccount.this,"user_country", "");
SignupPreferences.writeString(DeactivateAccount.this,"user_country_currency", "");

}

// ---- Removing users verification keys
public void RemovePublicKeyPreference() {
  
	// Only is_user_registered is emptied; user_key_name in VerificationPreference keeps its value.
	VerificationPreference.writeString(DeactivateAccount.this,"is_user_registered","");
	

} 
 	public void onServiceStateChanged(ServiceState serviceState) {
	switch (serviceState.getState()) {
	}
	}
 	
 	/**
 	 * EDGE, GPRS and UMTS get names; every other network type, LTE included, gives "UNKNOWN".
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
 	 * Only GSM gets a name; NONE and every other phone type give "UNKNOWN".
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
		}
		return typeString;
	}
 	
 	private void displayTelephonyInfo() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
		// Only a GSM cell location is read. On any other phone loc stays null.
		CellLocation cell = tm.getCellLocation();
		GsmCellLocation loc = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
		
		if (loc != null) {
			int cellid = loc.getCid();
			loc.getLac();     
		
			//Device data
			deviceid = tm.getDeviceId();                             //*** GET DEVICE ID
			operatorname = tm.getNetworkOperatorName();              //*** GET OPERATOR NAME
			simcountrycode = tm.getSimCountryIso();                  //*** GET COUNTRY SIM CODE
			simoperator = tm.getSimOperatorName();					 //*** GET SIM-OPERATOR
			simserialno = tm.getSimSerialNumber();          //*** GET SIM-SERIAL NUMBER
			subscriberid = tm.getSubscriberId();					 //*** GET SUBSCRIBER ID
			networktype = getNetworkTypeString(tm.getNetworkType()); //*** GET NETWORK TYPE
			phonetype = getPhoneTypeString(tm.getPhoneType());       //*** GET PHONE TYPE
			
			String deviceinfo = "";
			
			// The text starts with the serving cell, such as "CellID: 4021" and a newline, and
			// gains one tab-indented line per neighbouring cell with its ID and RSSI.
			deviceinfo += "CellID: " + cellid + "\n";
			
			List<NeighboringCellInfo> cellinfo = tm.getNeighboringCellInfo();
			// A null or empty neighbour list leaves only the serving cell's line.
			if ((cellinfo != null) && (cellinfo.isEmpty() != true)) {
				for (NeighboringCellInfo info : cellinfo) {
					deviceinfo += "\tCellID: " + info.getCid() + ", RSSI: " + info.getRssi() + "\n";
				}
			}
		}
	}	
 	
}
