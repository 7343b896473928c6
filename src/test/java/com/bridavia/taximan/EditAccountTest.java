package com.bridavia.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.bridavia.taximan.drivermain.DriverMainActivity;
import com.bridavia.taximan.editaccount.EditDriverAccount;
import com.bridavia.taximan.editaccount.EditPassengerAccount;
import com.bridavia.taximan.passengermain.PassengerMainActivity;
import com.bridavia.taximan.verificationkey.VerificationPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EditAccountTest extends AppHarness {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void driverUpdatesNameAndCarNumber() throws Exception {
		registerAccount("KBC 123A");
		EditDriverAccount edit = Robolectric.buildActivity(EditDriverAccount.class).setup().get();
		assertEquals("Lee", text(edit, R.id.lastname_entry));
		assertEquals(PHONE, text(edit, R.id.phone_text_view));
		assertEquals("KBC 123A", text(edit, R.id.carnumber_plate_entry));
		type(edit, R.id.lastname_entry, "Mwangi");
		type(edit, R.id.carnumber_plate_entry, "KDA 456B");
		click(edit, R.id.update_account_button);
		waitUntil(this::screenStarted);
		follow(DriverMainActivity.class);
		assertEquals("Ann Mwangi", backend.registration(PHONE).get("UserSignupName"));
		assertEquals("KDA 456B", backend.registration(PHONE).get("UserSignupCarNumber"));
		assertEquals("KDA 456B", SignupPreferences.readString(app, "user_car_number"));
	}

	@Test
	public void passengerUpdatesName() throws Exception {
		registerAccount("");
		EditPassengerAccount edit = Robolectric.buildActivity(EditPassengerAccount.class).setup().get();
		assertEquals("Ann", text(edit, R.id.firstname_entry));
		type(edit, R.id.lastname_entry, "Mwangi");
		click(edit, R.id.update_account_button);
		waitUntil(this::screenStarted);
		follow(PassengerMainActivity.class);
		assertEquals("Ann Mwangi", backend.registration(PHONE).get("UserSignupName"));
		assertEquals("Mwangi", SignupPreferences.readString(app, "last_name"));
	}

	@Test
	public void editWithAKeyTheBackendDoesNotKnowIsRefused() throws Exception {
		registerAccount("");
		VerificationPreference.writeString(app, "user_public_key", "not-issued");
		EditPassengerAccount edit = Robolectric.buildActivity(EditPassengerAccount.class).setup().get();
		click(edit, R.id.update_account_button);
		waitUntil(() -> "ERROR: Account edit unsccessful".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screenStarted());
		assertEquals("Ann Lee", backend.registration(PHONE).get("UserSignupName"));
	}

	@Test
	public void invalidLastNameSendsNothing() throws Exception {
		registerAccount("KBC 123A");
		EditDriverAccount edit = Robolectric.buildActivity(EditDriverAccount.class).setup().get();
		type(edit, R.id.lastname_entry, "Lee 2");
		click(edit, R.id.update_account_button);
		assertFalse(screenStarted());
		assertEquals("Lee", SignupPreferences.readString(app, "last_name"));
	}
}
