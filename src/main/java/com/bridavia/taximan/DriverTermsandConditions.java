/*
 * Displays the bundled terms-and-conditions HTML asset in the layout's WebView when the screen is
 * created.
 */
package com.bridavia.taximan;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class DriverTermsandConditions extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termsandcondition);
		WebView web=(WebView) findViewById(R.id.termsandcondition);
		web.loadUrl("file:///android_asset/termsandconditions.html");
	}

}
