/*
 * Shows a dialog listing the SMS_DETAILS_array string items and reports the tapped item's index to
 * the host activity, which must implement listDialogListener. Cancelling the dialog shows a short
 * toast instead.
 */
package com.bridavia.taximan.calltaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.bridavia.taximan.R;

public class DetailsSMSTaxiDriver extends DialogFragment{

		listDialogListener dialogListener;


		public DetailsSMSTaxiDriver() {
		}		

	// DIALOG MAIN FUNCTION-ONATTACH
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// onAttach runs before onCreateDialog, so the listener is set by the time an item
				// is tapped; a host that does not implement the interface fails here.
				dialogListener = (listDialogListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " ERROR OCCURED " );
			}	
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			Toast.makeText(this.getActivity(), "SMS Request cancel", Toast.LENGTH_SHORT).show();
		}	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState_createdialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	
			builder.setIcon(R.drawable.sms_taxi_now_small); 
			builder.setTitle(R.string.send_driver_sms)
					.setItems(R.array.SMS_DETAILS_array, new DialogInterface.OnClickListener() {
						@Override
							public void onClick(DialogInterface dialog, int Item) {

								// Item is the zero-based position in the string array, passed on
								// unchanged.
								dialogListener.onClick(Item);
							}
					});
			return builder.create();
		}
		public interface listDialogListener {
			void onClick(int position);
		}
		
}
