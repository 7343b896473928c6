/*
 * Runs a signup screen that checks the first name, last name and phone number typed in against
 * patterns, colours each field green or red and shows a toast for each failure. When both names
 * are at least three characters long, a network is up and the checks pass, it starts loginAccess
 * and then calls save(). loginAccess posts the fields as form pairs through JSONParser and reads
 * the reply's "success" field. A value of 1 opens PassengerMainActivity. Any other outcome sets
 * flag, which onPostExecute reads to show an error toast. The click handler and the task share the
 * fields username, phone, flag and pDialog.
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
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bridavia.taximan.passengermain.PassengerMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivityBackup extends Activity {
	
	final Context context = this;
	Button SignupSubmit;
	private EditText SignupFirstName, SignupLastName, SignupCarNumber,
			SignupPhoneNumber;
	private Spinner SignupCountrycode;
	/**
	 * Matches one run of ASCII letters, or two runs joined by exactly one whitespace character, so
	 * "Mary Ann" passes but "Mary  Ann" and "O'Neil" fail.
	 */
	Pattern valname = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");
	/**
	 * Accepts exactly seven or exactly ten digits with nothing else, so "5551234" passes and
	 * "555-1234" fails.
	 */
	Pattern valphonenumber = Pattern.compile("[0-9]{10}|[0-9]{7}");
	Pattern em_number = Pattern.compile("[0-9]{10}|[0-9]{7}");
	boolean entrycheck = false;
	boolean username = false;
	boolean phone = false;
	boolean countrycode = false;
	public static final int SENT = 0;
	public static final int DELIVERED = 1;
	private ProgressDialog pDialog;
	/**
	 * Set to 1 by the background task on a failed reply and read by onPostExecute on the UI
	 * thread.
	 */
	int flag=0;

	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	private static String url = "http://10.0.2.2:81/TaxiApp/save.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	
	/**
	 * Installs the thread policy before super.onCreate, so disk and network use on this thread
	 * from then on is only logged, not stopped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*to allow network connection on main thread */
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		
		SignupFirstName = (EditText) findViewById(R.id.firstname_entry);
		SignupLastName = (EditText) findViewById(R.id.lastname_entry);
		SignupPhoneNumber = (EditText) findViewById(R.id.phone_entry);
		SignupCarNumber = (EditText) findViewById(R.id.carnumber_plate_entry);
		SignupPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		SignupSubmit = (Button) findViewById(R.id.submit_button);
		SignupSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (SignupFirstName.getText().toString() != null) {
					Matcher fullname = valname.matcher(SignupFirstName.getText()
							.toString());
					// matches() needs the whole text to fit the pattern, so "Ann" sets username
					// true and "Ann2" sets it false.
					if (fullname.matches()) {
						username = true;
						SignupFirstName.setTextColor(Color.GREEN);
						
					} else {
						username = false;
						Log.v("VALIDATIONS", "INVALID NAME");
						SignupFirstName.setTextColor(Color.RED);
						SignupFirstName.setHintTextColor(Color.RED);
						Toast.makeText(SignupActivityBackup.this,
								"Enter First Name ", Toast.LENGTH_LONG).show();
					}
				}
				if (SignupLastName.getText().toString() != null) {
					Matcher fullname = valname.matcher(SignupLastName.getText()
							.toString());
					if (fullname.matches()) {
						username = true;
						SignupLastName.setTextColor(Color.GREEN);
					} else {
						username = false;
						Log.v("VALIDATIONS", "INVALID NAME");
						SignupLastName.setTextColor(Color.RED);
						SignupLastName.setHintTextColor(Color.RED);
						Toast.makeText(SignupActivityBackup.this,
								"Enter Last Name ", Toast.LENGTH_LONG).show();
					}
				}
				if (SignupLastName.getText().toString() != null) {
					Matcher fullname = valname.matcher(SignupLastName.getText()
							.toString());
					if (fullname.matches()) {
						username = true;
						SignupLastName.setTextColor(Color.GREEN);
					} else {
						username = false;
						Log.v("VALIDATIONS", "INVALID NAME");
						SignupLastName.setTextColor(Color.RED);
						SignupLastName.setHintTextColor(Color.RED);
						Toast.makeText(SignupActivityBackup.this,
								"Enter Last Name ", Toast.LENGTH_LONG).show();
					}
				}

				if (SignupFirstName.getText().toString() != null) {
					Matcher fullname = valname.matcher(SignupFirstName.getText()
							.toString());
					if (fullname.matches()) {
						username = true;
						SignupFirstName.setTextColor(Color.GREEN);
					} else {
						username = false;
						Log.v("VALIDATIONS", "INVALID NAME");
						SignupFirstName.setTextColor(Color.RED);
						SignupFirstName.setHintTextColor(Color.RED);
						Toast.makeText(SignupActivityBackup.this,
								"Enter First Name", Toast.LENGTH_LONG).show();
					}
				}

				// Only this block sets phone, so the send at the end depends on the phone number
				// matching valphonenumber.
				if (SignupPhoneNumber.getText().toString() != null) {
					Matcher mnumber = valphonenumber.matcher(SignupPhoneNumber
							.getText().toString());
					if (mnumber.matches()) {
						phone = true;
						SignupPhoneNumber.setTextColor(Color.GREEN);
					} else {
						phone = false;
						Log.v("VALIDATIONS", "INVALID NUMBER");
						SignupPhoneNumber.setTextColor(Color.RED);
						SignupPhoneNumber.setHintTextColor(Color.RED);
						Toast.makeText(
								SignupActivityBackup.this,
								"Please Enter Phone Number",
								Toast.LENGTH_LONG).show();
					}
				}
				// A first or last name shorter than 3 characters stops the request first, and then
				// an offline device gets the dialog. It is sent only when the name and phone checks
				// above passed; username holds the first name's result, so the last name is matched
				// again here.
				if (SignupFirstName.length() < 3) {
					// A name such as "Al" fits valname but is stopped here, because length()
					// counts the field's characters and must reach 3.
					SignupFirstName.setTextColor(Color.RED);
					SignupFirstName.setHintTextColor(Color.RED);
					Toast.makeText(SignupActivityBackup.this,
							"Enter First Name", Toast.LENGTH_LONG).show();
				} else if (SignupLastName.length() < 3) {
					SignupLastName.setTextColor(Color.RED);
					SignupLastName.setHintTextColor(Color.RED);
					Toast.makeText(SignupActivityBackup.this,
							"Enter Last Name", Toast.LENGTH_LONG).show();
				} else if (isOnline(SignupActivityBackup.this) == false) {
					
					
					// Exit finishes the activity, and Proceed only closes the dialog; either way
					// nothing is sent. setCancelable(false) keeps the back key from closing it.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							context);
	 
					// set dialog message
					alertDialogBuilder
						.setMessage("No network connection , Please try again later")
						.setCancelable(false)
						.setPositiveButton("Exit",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// if this button is clicked, close
								// current activity				
								SignupActivityBackup.this.finish();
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
					
					Toast.makeText(SignupActivityBackup.this,
							"No network connection , Please try again later",
							Toast.LENGTH_LONG).show();
				}
				else if (username && phone && valname.matcher(SignupLastName.getText()).matches()) {
					
					// The task runs asynchronously, so save() writes the preferences as soon as
					// the request starts, whatever the server later replies.
					new loginAccess().execute();
					flag=0;
					save();
				}

			}
			
			// Returns true only when an active network exists and is connected or connecting; with
			// no active network, getActiveNetworkInfo gives null and the method returns false.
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
	 * Stores five values under fixed keys through SignupPreferences. The country is kept as the
	 * spinner's zero-based position, so the third entry is saved as "2".
	 */
	public void save() {
		SignupPreferences.writeString(SignupActivityBackup.this, "first_name",
				SignupFirstName.getText().toString());
		
		SignupPreferences.writeString(SignupActivityBackup.this, "last_name",
				SignupLastName.getText().toString());
		
		SignupPreferences.writeString(SignupActivityBackup.this,
				"user_car_number", SignupCarNumber.getText().toString());
		
		SignupPreferences.writeString(SignupActivityBackup.this, "phone_number",
				SignupPhoneNumber.getText().toString());
		
		SignupPreferences.writeString(SignupActivityBackup.this,
				"user_country_currency", Integer.toString(SignupCountrycode
						.getSelectedItemPosition()));
		

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread. The String type parameters go unused: execute() passes no arguments, and the result
	 * is always null.
	 */
	class loginAccess extends AsyncTask<String, String, String> {

		/**
		 * Before starting the UI event for the background thread Show Progress
		 * Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so that both the NullPointerException handler and onPostExecute can
			// dismiss the dialog.
			pDialog = new ProgressDialog(SignupActivityBackup.this);
			pDialog.setMessage("Registration ...");
			pDialog.setIndeterminate(false);
			// Cancelling the dialog with back only hides it; the request keeps running.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// Checking for success flag
			int success;

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String mobilenumber = SignupPhoneNumber.getText().toString();
			// First and last name are joined with a single space, so "Ann" and "Lee" are sent as
			// "Ann Lee".
			String username = SignupFirstName.getText().toString()
					+ " " + SignupLastName.getText().toString();
			String carplate = SignupCarNumber.getText().toString();
			// Sends the selected item's text, while save() stores its position, so the server and
			// the preferences get different forms of the same choice.
			String usercountrycode = SignupCountrycode.getSelectedItem().toString();

			// Building Parameters
			params.add(new BasicNameValuePair("UserSignupName", username));
			params.add(new BasicNameValuePair("UserSignupPhoneNumber",
					mobilenumber));
			params.add(new BasicNameValuePair("UserSignupCarNumber", carplate));
			params.add(new BasicNameValuePair("UserSignupCountryCode",
					usercountrycode));

			// getting JSON Object
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

			// check for success tag
			try {
				// check log cat from response; a null reply lands in the NullPointerException catch
				Log.d("Create Response", json.toString());

				// getInt throws JSONException when "success" is missing or cannot be read as a
				// number.
				success = json.getInt(TAG_SUCCESS);

				// Only a reply whose "success" field equals exactly 1 counts as registered. Any
				// other number sets flag to 1, and so does a reply without that field, through the
				// JSONException catch.
				if (success == 1) {
					flag=0;
					Intent i = new Intent(getApplicationContext(),
							PassengerMainActivity.class);
					// Only the joined name and the phone number are passed on; the car number and
					// country code are not.
					i.putExtra("UserSignupName", username);
					i.putExtra("UserSignupPhoneNumber", mobilenumber);
					// closing this screen
					startActivity(i);
					// Closes the signup screen, so pressing back in the passenger screen does not
					// come back here.
					finish();
					

				} else {
					flag=1;
					// failed to register

				}

			} catch (JSONException e) {
				e.printStackTrace();
				flag=1;
			} catch (NullPointerException e) {
				e.printStackTrace();
				pDialog.dismiss();
				// Posted with runOnUiThread because this code runs on the worker thread and the
				// toast must be shown from the main thread.
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(getApplicationContext(),
						"ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
				}});
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// A value of 1 marks any failed reply, whether the number was wrong or the field was
			// missing. The NullPointerException path shows its own toast instead.
			if(flag==1){
				Toast.makeText(SignupActivityBackup.this,
						"Error occur ,Try again soon", Toast.LENGTH_LONG)
						.show();
			}
		}

	}

}
