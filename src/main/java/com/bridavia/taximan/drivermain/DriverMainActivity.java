package com.bridavia.taximan.drivermain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridavia.taximan.R;
import com.bridavia.taximan.deleteaccount.DeactivateAccount;
import com.bridavia.taximan.editaccount.EditDriverAccount;

/**
 * The driver's main screen after sign-up: it opens the driver's account screens.
 */
public class DriverMainActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_main);
	}

	public void editAccountButton_Click(View v)
	{
		startActivity(new Intent(this, EditDriverAccount.class));
	}

	public void deactivateAccountButton_Click(View v)
	{
		startActivity(new Intent(this, DeactivateAccount.class));
	}
}
