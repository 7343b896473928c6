package com.bridavia.taximan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridavia.taximan.countrypicker.DriverCountryActivity;
import com.bridavia.taximan.countrypicker.PassengerCountryActivity;

/**
* This activity channels the user to the respective sides and activity i.e either the Driver or the passenger
* */

public class UserTypeSetUpActivity extends Activity   
{
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.user_type_setup);
   }

   /** Channels the passenger to the respective activity when the passenger button is click
    * @param  v { Accept the current activity view }
    * */
   public void passengerButton_Click(View v) 
   {
	   // The passenger and driver paths differ only in the country picker they open; this activity
	   // stays on the back stack.
	   Intent intent = new Intent(this, PassengerCountryActivity.class);  
       startActivity(intent);
   }
   
   /** Channels the driver to the respective activity when the driver button is click
    * @param  v { Accept the current activity view }
    * */
   public void driverButton_Click(View v) 
   {
	   // Opens the driver country picker; pressing back from there returns to this choice screen.
	   Intent intent = new Intent(this, DriverCountryActivity.class);  
       startActivity(intent);
   }
}
