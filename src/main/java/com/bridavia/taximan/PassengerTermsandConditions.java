/*
 * Shows the terms and conditions by inflating the termsandcondition layout and loading the bundled
 * termsandconditions.html asset into its WebView.
 */
package com.bridavia.taximan;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PassengerTermsandConditions extends Activity{
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.termsandcondition);
	WebView view = (WebView) findViewById(R.id.termsandcondition);
	view.loadUrl("file:///android_asset/termsandconditions.html");
	}
}
