package com.bridavia.taximan.countrypicker;

import com.bridavia.taximan.SignupActivity;

/**
 * The country picker of the passenger: a pick opens the passenger sign-up form.
 */
public class PassengerCountryActivity extends DriverCountryActivity
{
	@Override
	protected Class<?> signupActivity()
	{
		return SignupActivity.class;
	}
}
