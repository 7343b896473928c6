package com.bridavia.taximan.passengermain;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bridavia.taximan.R;
import com.bridavia.taximan.calltaxi.DetailsSMSTaxiDriver;
import com.bridavia.taximan.deleteaccount.DeactivateAccount;
import com.bridavia.taximan.editaccount.EditPassengerAccount;

/**
 * The passenger's main screen after sign-up: it opens the passenger's account screens and the
 * list of SMS texts for a taxi driver, whose pick it hands to the phone's SMS app.
 */
public class PassengerMainActivity extends FragmentActivity implements DetailsSMSTaxiDriver.listDialogListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passenger_main);
	}

	public void smsTaxiDriverButton_Click(View v)
	{
		new DetailsSMSTaxiDriver().show(getSupportFragmentManager(), "sms_taxi_driver");
	}

	@Override
	public void onClick(int position)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", getResources().getStringArray(R.array.SMS_DETAILS_array)[position]);
		startActivity(intent);
	}

	public void editAccountButton_Click(View v)
	{
		startActivity(new Intent(this, EditPassengerAccount.class));
	}

	public void deactivateAccountButton_Click(View v)
	{
		startActivity(new Intent(this, DeactivateAccount.class));
	}
}
