package com.bridavia.taximan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.bridavia.taximan.deleteaccount.DeactivateAccount;
import com.bridavia.taximan.drivermain.DriverMainActivity;
import com.bridavia.taximan.editaccount.EditDriverAccount;
import com.bridavia.taximan.editaccount.EditPassengerAccount;
import com.bridavia.taximan.passengermain.PassengerMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreensTest extends AppHarness {

	@Test
	public void driverMainScreenOpensTheDriverAccountScreens() throws Exception {
		registerAccount("KBC 123A");
		DriverMainActivity main = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		click(main, "Edit account");
		follow(EditDriverAccount.class);
		click(main, "Deactivate account");
		follow(DeactivateAccount.class);
	}

	@Test
	public void passengerMainScreenOpensThePassengerAccountScreens() throws Exception {
		registerAccount("");
		PassengerMainActivity main = Robolectric.buildActivity(PassengerMainActivity.class).setup().get();
		click(main, "Edit account");
		follow(EditPassengerAccount.class);
		click(main, "Deactivate account");
		follow(DeactivateAccount.class);
	}

	private AlertDialog openSmsDialog() {
		click(Robolectric.buildActivity(PassengerMainActivity.class).setup().get(), "SMS a taxi driver");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void pickedSmsGoesToTheSmsApp() {
		shadowOf(openSmsDialog()).clickOnItem(1);
		idle();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertEquals(app.getResources().getStringArray(R.array.SMS_DETAILS_array)[1], sms.getStringExtra("sms_body"));
	}

	@Test
	public void cancelledSmsShowsItsToast() {
		openSmsDialog().cancel();
		idle();
		assertEquals("SMS Request cancel", ShadowToast.getTextOfLatestToast());
	}
}
