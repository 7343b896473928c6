package com.bridavia.taximan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welcome screen that reads the SIM attributes on start and posts them to the backend when the
 * user taps continue. A positive reply opens UserTypeSetUpActivity.
 */
public class AuthenticateActivity extends Activity {
	Button animatebutton;
	Button signin;
	ImageView RotateIcon;
	private Animation animation;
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
	/**
	 * Set by VerifyAccess on the background thread and read in onPostExecute. A value of 1 means
	 * the server answered but did not return success 1.
	 */
	int flag = 0;
	JSONParser jsonParser = new JSONParser();
	
	private static String url = "https://backend.example/save_user_verification.php";
	private static final String TAG_SUCCESS = "success";

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
                    // This policy only logs disk and network access on the main thread. It does
                    // not block that access, so the build() result changes nothing but log output.
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites() .detectNetwork().penaltyLog().build());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		RotateIcon = (ImageView) findViewById(R.id.app_icon);
		animatebutton = (Button) findViewById(R.id.Continue_Signup_button);
		// This runs before the click listener is set, so the SIM fields are filled, or left null,
		// before any request can be sent.
		displayTelephonyInfo();

		rotateGetPassenger();
		ButtonAnimation();
		// This is the same view as animatebutton, so the moving button is also the one that starts
		// verification.
		signin = (Button) findViewById(R.id.Continue_Signup_button);
		signin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{    
				// A new VerifyAccess is started only when a network is active or connecting. Each
				// tap without a network shows the toast again.
				if(!isOnline(AuthenticateActivity.this)){
				    Toast.makeText(AuthenticateActivity.this, "No network connection", Toast.LENGTH_LONG).show();			
                                 }else{
                                	new VerifyAccess().execute();
				}



			}		
			// A null NetworkInfo means there is no active network and counts as offline.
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

	}

	/**
	 * Every state falls through to break, so this method has no effect.
	 */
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
	 * Only GSM is named. CDMA, SIP and any other type return "UNKNOWN", the same as
	 * PHONE_TYPE_NONE.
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
	 * Fills the SIM and device fields only when a GSM cell location is available. Without one, every
	 * field stays null and is sent as null in the request.
	 */
	private void displayTelephonyInfo() {
		String text = "";
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only a GSM phone reports a GsmCellLocation. On any other phone loc stays null.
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
			// The text built here is never shown or returned, so the cell and RSSI values read
			// below are unused.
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
	/**
	 * Uses its own local Animation. The field animation is left to ButtonAnimation.
	 */
	private void rotateGetPassenger() {
		
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotate_content);
		RotateIcon.startAnimation(animation);
	}

	private void ButtonAnimation() {
		
		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.move_content);
		animatebutton.startAnimation(animation);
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
			pDialog = new ProgressDialog(AuthenticateActivity.this);
			pDialog.setMessage("Configuring ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			
		}

		/**
		 * Posting the SIM card attributes for verification
		 * */
		protected String doInBackground(String... args) {
		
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
			// A null reply from makeHttpRequest throws NullPointerException here. That lands in
			// the NullPointerException catch below.
			Log.d("Create Response", json.toString());
			
			// check for success tag
				// getInt throws JSONException when "success" is missing or not a number, and then
				// the catch below runs instead of either branch.
				int success = json.getInt(TAG_SUCCESS);
				// Only the exact value 1 counts as success. Any other number sets flag so that
				// onPostExecute reports the failure.
				if (success == 1) {
					// successfully authorized user
					flag = 0;
					Intent i = new Intent(getApplicationContext(),
							UserTypeSetUpActivity.class);
					startActivity(i);
					// closing this screen
					finish();
				} else {
					flag = 1;
				}
				
			} catch (JSONException e) {
				pDialog.dismiss();
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(AuthenticateActivity.this,
						"ERROR: unable to setup ", Toast.LENGTH_LONG).show();
				}});
			}catch (NullPointerException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(AuthenticateActivity.this,
						"ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
				}});
			}
			
			// The result is unused. onPostExecute relies only on flag.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// flag is set only when the server replied with a success other than 1. Exceptions
			// leave it at its previous value.
			if(flag == 1)
			{
	
				Toast.makeText(AuthenticateActivity.this,
						"ERROR: unable to setup ", Toast.LENGTH_LONG).show();
			}
			// dismiss dialog
			pDialog.dismiss();
		}

	}

}
