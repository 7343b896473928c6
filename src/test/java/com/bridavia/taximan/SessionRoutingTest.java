package com.bridavia.taximan;

import static org.junit.Assert.assertTrue;

import com.bridavia.taximan.drivermain.DriverMainActivity;
import com.bridavia.taximan.passengermain.PassengerMainActivity;
import com.bridavia.taximan.verificationkey.VerificationPreference;

import org.junit.Test;

public class SessionRoutingTest extends AppHarness {

	@Test
	public void newUserLandsOnTheWelcomeScreen() throws Exception {
		assertTrue(launch().isFinishing());
		follow(AuthenticateActivity.class);
	}

	@Test
	public void registeredPassengerLandsOnThePassengerMainScreen() throws Exception {
		registerAccount("");
		launch();
		follow(PassengerMainActivity.class);
	}

	@Test
	public void registeredDriverLandsOnTheDriverMainScreen() throws Exception {
		registerAccount("KBC 123A");
		launch();
		follow(DriverMainActivity.class);
	}

	@Test
	public void deactivatedAccountStartsOverAtTheWelcomeScreen() throws Exception {
		registerAccount("KBC 123A");
		SignupPreferences.writeString(app, "phone_number", "");
		VerificationPreference.writeString(app, "is_user_registered", "");
		launch();
		follow(AuthenticateActivity.class);
	}
}
