package com.bridavia.taximan;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.bridavia.taximan.editaccount.EditDriverAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * With the backend out of reach, each kind of task says so and the app goes on.
 */
public class UnreachableBackendTest extends AppHarness {

	private void assertCouldNotConnect(Activity screen) throws Exception {
		waitUntil(() -> "ERROR: couldn't connect ".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertFalse(screenStarted());
	}

	@Test
	public void welcomeCheck() throws Exception {
		insertSim();
		unplugBackend();
		AuthenticateActivity welcome = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
		click(welcome, R.id.Continue_Signup_button);
		assertCouldNotConnect(welcome);
	}

	@Test
	public void signupForm() throws Exception {
		unplugBackend();
		DriverSignupActivity form = Robolectric.buildActivity(DriverSignupActivity.class).setup().get();
		type(form, R.id.lastname_entry, "Lee");
		type(form, R.id.phone_entry, PHONE);
		click(form, R.id.submit_button);
		assertCouldNotConnect(form);
	}

	@Test
	public void verification() throws Exception {
		unplugBackend();
		Intent intent = new Intent(app, PassengerSignupVerification.class).putExtra("VerifyID", "123456")
				.putExtra("UserPhoneNumber", PHONE);
		PassengerSignupVerification verification = Robolectric.buildActivity(PassengerSignupVerification.class, intent).setup().get();
		type(verification, R.id.verify_entry, "123456");
		click(verification, R.id.verify);
		passCountdown();
		assertCouldNotConnect(verification);
	}

	@Test
	public void registration() throws Exception {
		unplugBackend();
		Intent intent = new Intent(app, DriverSignupLinkData.class).putExtra("Phone", PHONE).putExtra("PublicKey", "abc");
		DriverSignupLinkData link = Robolectric.buildActivity(DriverSignupLinkData.class, intent).setup().get();
		click(link, R.id.link_entry);
		assertCouldNotConnect(link);
	}

	@Test
	public void accountEdit() throws Exception {
		registerAccount("KBC 123A");
		unplugBackend();
		EditDriverAccount edit = Robolectric.buildActivity(EditDriverAccount.class).setup().get();
		click(edit, R.id.update_account_button);
		assertCouldNotConnect(edit);
	}
}
