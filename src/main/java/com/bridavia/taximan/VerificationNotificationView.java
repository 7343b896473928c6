package com.bridavia.taximan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Activity view shows the number the registration key has been sent to
 * */

public class VerificationNotificationView extends Activity
{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_sms_view);
		
		TextView tv = (TextView) findViewById(R.id.sms_sent);
		Bundle extras = getIntent().getExtras();
		// Fails with a NullPointerException if the activity is started without extras; a missing
		// "number" key just leaves the text empty.
		String number = extras.getString("number");
		tv.setText(number); 
	}
	
	
}
