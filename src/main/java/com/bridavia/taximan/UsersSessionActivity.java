package com.bridavia.taximan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridavia.taximan.drivermain.DriverMainActivity;
import com.bridavia.taximan.passengermain.PassengerMainActivity;
import com.bridavia.taximan.verificationkey.VerificationPreference;

/**
 * This activity routes the user to the passenger, driver or authentication
 * screen depending on the stored session data
 * 
 * */
public class UsersSessionActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// A session needs both a stored phone number and the registered marker; if either is
		// missing the user is sent to authentication.
		if (SignupPreferences.readString(UsersSessionActivity.this, "phone_number") != null && VerificationPreference.readString(UsersSessionActivity.this, "is_user_registered") != null)
		{
			// A stored car number marks the user as a driver; without one the user is treated as a
			// passenger.
			if (SignupPreferences.readString(UsersSessionActivity.this, "phone_number") != null && SignupPreferences.readString(UsersSessionActivity.this, "user_car_number") == null)
			{
				// passengers sessions
				// Go to the passenger main activity
				Intent intent = new Intent(this, PassengerMainActivity.class);
				startActivity(intent);

				// This repeats the enclosing condition, so finish always runs here and the
				// activity leaves the back stack.
				if (SignupPreferences.readString(UsersSessionActivity.this, "phone_number") != null && SignupPreferences.readString(UsersSessionActivity.this, "user_car_number") == null)
				{
					// finish with this page
					this.finish();

				}
			} else if (SignupPreferences.readString(UsersSessionActivity.this, "phone_number") != null && SignupPreferences.readString(UsersSessionActivity.this, "user_car_number") != null)
			{
				// drivers sessions
				// go to the driver main activity
				Intent intent = new Intent(this, DriverMainActivity.class);
				startActivity(intent);

				if (SignupPreferences.readString(UsersSessionActivity.this, "phone_number") != null && SignupPreferences.readString(UsersSessionActivity.this, "user_car_number") != null)
				{
					// finish with this page
					this.finish();
				}
			}

		} else
		{
			// go to the authentication page
			Intent intent = new Intent(this, AuthenticateActivity.class);
			startActivity(intent);

			// finish with the page when has not been authenticated
			if (SignupPreferences.readString(UsersSessionActivity.this, "phone_number") == null || VerificationPreference.readString(UsersSessionActivity.this, "is_user_registered") == null)
			{
				// finish with this page
				this.finish();
			}

		}

	}

}
