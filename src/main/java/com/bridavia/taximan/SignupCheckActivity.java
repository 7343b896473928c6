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

/**
 * Activity makes a call to the server if data provided is sufficient i.e valid
 * entries. Response is sent to the client as appropriate to
 * notify the system whether registration is successful or not
 * */

public class SignupCheckActivity extends Activity
{
	private EditText SignupFirstName, SignupLastName,SignupPhoneNumber, SignupCarNumber, SignupCountry,SignupCurrency;
	private Spinner SignupCountrycode;
	Button SignupSubmit;
	// Progress Dialog
	private ProgressDialog pDialog;
	final Context context = this;

	// JSON parser class
	JSONParser jsonParser = new JSONParser();
	// registration url
	private static String url = "http://10.0.2.2:81/TaxiApp/save.php";
	// Regular expressions that check for valid entries
	Pattern valname = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");
	/**
	 * Matches exactly 10 or exactly 7 digits across the whole field, so "5551234" passes and an
	 * 8-digit "55512345" or one with a leading "+" fails.
	 */
	Pattern valphonenumber = Pattern.compile("[0-9]{10}|[0-9]{7}");
	Pattern em_number = Pattern.compile("[0-9]{10}|[0-9]{7}");

	// JSON Node names
	private static final String TAG_SUCCESS = "success";

	/**
	 * The flags are fields rather than locals so the click listener can update them, and each
	 * later validation step overwrites the value the previous one set.
	 */
	boolean entrycheck = false, username = false, phone = false, countrycode = false;
	public static final int SENT = 0;
	public static final int DELIVERED = 1;
	/**
	 * Set on the background thread and read in onPostExecute; 1 means the server answered with a
	 * success value other than 1.
	 */
	int flag = 0;

	/**
	 * Android activity lifecycle
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		// Detected disk and network access on this thread is only logged, never fatal; the
		// preference reads below run on the main thread under this policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_check);

		// get the items that exist
		 SignupFirstName.getText().toString();
		 SignupPhoneNumber.getText().toString();
		 SignupCarNumber.getText().toString();
		 SignupCountry.getText().toString();
		 SignupCarNumber.getText().toString();
		 SignupCountrycode.getContext().toString();
		
		// Joins the stored first and last names with one space, which valname accepts as a single
		// value, so a stored "Ann Lee" shows as valid in the first-name field.
		String User_Name = SignupPreferences.readString(this, "first_name") + " " + SignupPreferences.readString(this, "last_name");
		String User_Country = SignupPreferences.readString(this, "user_country");
		String User_Currency = SignupPreferences.readString(this, "user_country_currency");
		String User_PhoneNumber = SignupPreferences.readString(this, "phone_number");
		String User_CarNumber = SignupPreferences.readString(this, "user_car_number");
		
		// set the values read from preferences
		SignupFirstName.setText(User_Name.toCharArray(), 0, User_Name.length());
		SignupPhoneNumber.setText(User_PhoneNumber.toCharArray(), 0, User_PhoneNumber.length());
		SignupCarNumber.setText(User_CarNumber.toCharArray(), 0, User_CarNumber.length());
		SignupCountry.setText(User_Country.toCharArray(), 0, User_Country.length());
		SignupCurrency.setText(User_Currency.toCharArray(), 0, User_Currency.length());
	
		// receiving activity get id
		SignupSubmit = (Button) findViewById(R.id.submit_button);
		SignupSubmit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// toString() on the field text never returns null, so this check always passes and
				// the matcher always runs, including on an empty field.
				if (SignupFirstName.getText().toString() != null)
				{
					Matcher fullname = valname.matcher(SignupFirstName.getText().toString());
					if (fullname.matches())
					{
						// Only the result of the last name check that runs is kept in username,
						// because each later check overwrites it.
						username = true;
						SignupFirstName.setTextColor(Color.GREEN);
					} else
					{

						username = false;
						Log.v("VALIDATIONS", "INVALID NAME");
						SignupFirstName.setTextColor(Color.RED);
						SignupFirstName.setHintTextColor(Color.RED);
						Toast.makeText(SignupCheckActivity.this, "Enter First Name ", Toast.LENGTH_LONG).show();
					}
				}
				if (SignupLastName.getText().toString() != null)
				{
					Matcher fullname = valname.matcher(SignupLastName.getText().toString());
					if (fullname.matches())
					{
						username = true;
						SignupLastName.setTextColor(Color.GREEN);
					} else
					{

						username = false;
						Log.v("VALIDATIONS", "INVALID NAME");
						SignupLastName.setTextColor(Color.RED);
						SignupLastName.setHintTextColor(Color.RED);
						Toast.makeText(SignupCheckActivity.this, "Enter First Name ", Toast.LENGTH_LONG).show();
					}
				}

				if (SignupLastName.getText().toString() != null)
				{
					Matcher fullname = valname.matcher(SignupLastName.getText().toString());
					if (fullname.matches())
					{
						username = true;
						SignupLastName.setTextColor(Color.GREEN);
					} else
					{

						username = false;
						Log.v("VALIDATIONS", "INVALID NAME");
						SignupLastName.setTextColor(Color.RED);
						SignupLastName.setHintTextColor(Color.RED);
						Toast.makeText(SignupCheckActivity.this, "Enter First Name ", Toast.LENGTH_LONG).show();
					}
				}

				if (SignupFirstName.getText().toString() != null)
				{
					Matcher fullname = valname.matcher(SignupFirstName.getText().toString());
					if (fullname.matches())
					{
						username = true;
						SignupFirstName.setTextColor(Color.GREEN);
					} else
					{

						username = false;
						Log.v("VALIDATIONS", "INVALID NAME");
						SignupFirstName.setTextColor(Color.RED);
						SignupFirstName.setHintTextColor(Color.RED);
						Toast.makeText(SignupCheckActivity.this, "Enter First Name", Toast.LENGTH_LONG).show();
					}
				}
				if (SignupPhoneNumber.getText().toString() != null)
				{
					Matcher mnumber = valphonenumber.matcher(SignupPhoneNumber.getText().toString());
					if (mnumber.matches())
					{
						phone = true;
						SignupPhoneNumber.setTextColor(Color.GREEN);
					} else
					{

						phone = false;
						Log.v("VALIDATIONS", "INVALID NUMBER");
						SignupPhoneNumber.setTextColor(Color.RED);
						SignupPhoneNumber.setHintTextColor(Color.RED);
						Toast.makeText(SignupCheckActivity.this, "Verification Code", Toast.LENGTH_LONG).show();
					}
				}

				// A first or last name shorter than 3 characters stops the request first, and then
				// an offline device gets the dialog. It is sent only when the name and phone checks
				// above passed; username holds the first name's result, so the last name is matched
				// again here.
				if (SignupFirstName.length() < 3)
				{
					SignupFirstName.setTextColor(Color.RED);
					SignupFirstName.setHintTextColor(Color.RED);
					Toast.makeText(SignupCheckActivity.this, "Enter First Name", Toast.LENGTH_LONG).show();
				} else if (SignupLastName.length() < 3)
				{
					SignupLastName.setTextColor(Color.RED);
					SignupLastName.setHintTextColor(Color.RED);
					Toast.makeText(SignupCheckActivity.this, "Enter Last Name", Toast.LENGTH_LONG).show();
				} else if (!isOnline(SignupCheckActivity.this))
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					// Dismissing with "Proceed" only closes the dialog, so the user has to press
					// submit again once a network is available.
					alertDialogBuilder.setMessage("No network connection , Please try again later").setCancelable(false).setPositiveButton("Exit", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							SignupCheckActivity.this.finish();
						}
					}).setNegativeButton("Proceed", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					Toast.makeText(SignupCheckActivity.this, "No network connection , Please try again later", Toast.LENGTH_LONG).show();
				}

				else if (username && phone && valname.matcher(SignupLastName.getText()).matches())
				{
					// An AsyncTask instance can run only once, so a new task is made on every
					// click; flag is reset after the task has been started.
					new loginAccess().execute();
					flag = 0;
				}
				
			}
			
		// Function to check if there is internet connection
		// Return True if there is otherwise False if none exists.
		private boolean isOnline(Context mContext) {
		        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo netInfo = cm.getActiveNetworkInfo();

		        // A connection that is still connecting counts as online, so the request can be
		        // sent before the link is fully up.
		        if (netInfo != null && netInfo.isConnectedOrConnecting()) 
		        {
		            return true;
		        }
		        return false;
		    }	
		});
		
	}

	/**
	 * Background Async Task to register the user
	 * */
	class loginAccess extends AsyncTask<String, String, String>
	{

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(SignupCheckActivity.this);
			pDialog.setMessage("Registration ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Sending the registration data
		 * */
		protected String doInBackground(String... args)
		{
			int success;
			// Prameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String mobilenumber = SignupPhoneNumber.getText().toString();
			// The two names are joined with a single space, so "Ann" and "Lee" are sent as "Ann Lee".
			String username = SignupFirstName.getText().toString() + " " + SignupLastName.getText().toString();
			String carplate = SignupCarNumber.getText().toString();
			// The item selected in the spinner.
			String usercountrycode = SignupCountrycode.getSelectedItem().toString();
			// combine it in the object
			params.add(new BasicNameValuePair("UserSignupName", username));
			params.add(new BasicNameValuePair("UserSignupPhoneNumber", mobilenumber));
			params.add(new BasicNameValuePair("UserSignupCarNumber", carplate));
			params.add(new BasicNameValuePair("UserSignupCountryCode", usercountrycode));
			// sending the registration data by making HTTP request
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
			try
			{
				// If the request returns null this line throws a NullPointerException, which the
				// catch below handles.
				Log.d("Create Response", json.toString());
				// json success tag
				success = json.getInt(TAG_SUCCESS);
				// Any value other than 1 is treated as a failed registration and is reported in
				// onPostExecute through flag.
				if (success == 1)
				{
					flag = 0;
					Intent i = new Intent(getApplicationContext(), PassengerMainActivity.class);
					i.putExtra("UserSignupName", username);
					i.putExtra("UserSignupPhoneNumber", mobilenumber);
					startActivity(i);
					finish();

				} else
				{
					// Else registration failed
					flag = 1;
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
				flag = 1;

			} catch (NullPointerException e)
			{
				e.printStackTrace();
				// Mistakes Report to Users when there an error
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
		protected void onPostExecute(String file_url)
		{
			pDialog.dismiss();
			// Display an error related informations when encountered during the
			// process that has just passed.
			if (flag == 1)
			{
				Toast.makeText(SignupCheckActivity.this, "Error occur ,Try again soon", Toast.LENGTH_LONG).show();
			}

		}
	}
}
