package com.bridavia.taximan.customprogressbar;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that shows a message while a request runs.
 */
public class CustomProgressDialog {

	private final ProgressDialog dialog;

	public CustomProgressDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}

	public void show(String message) {
		dialog.setMessage(message);
		dialog.show();
	}

	public void dismiss(String message) {
		dialog.dismiss();
	}
}
