package com.bridavia.taximan;

import static org.junit.Assert.assertTrue;

import com.bridavia.taximan.drivermain.DriverMainActivity;
import com.bridavia.taximan.passengermain.PassengerMainActivity;
import com.bridavia.taximan.verificationkey.VerificationPreference;

import org.junit.Test;

public class SessionRoutingTest extends AppHarness {

	private void register(String carNumber) {
		SignupPreferences.writeString(app, "phone_number", "0712345678");
		SignupPreferences.writeString(app, "user_car_number", carNumber);
		VerificationPreference.writeString(app, "is_user_registered", "Yes_Registered");
	}

	@Test
	public void newUserLandsOnTheWelcomeScreen() throws Exception {
		assertTrue(launch().isFinishing());
		follow(AuthenticateActivity.class);
	}

	@Test
	public void registeredPassengerLandsOnThePassengerMainScreen() throws Exception {
		register("");
		launch();
		follow(PassengerMainActivity.class);
	}

	@Test
	public void registeredDriverLandsOnTheDriverMainScreen() throws Exception {
		register("KBC 123A");
		launch();
		follow(DriverMainActivity.class);
	}

	@Test
	public void deactivatedAccountStartsOverAtTheWelcomeScreen() throws Exception {
		register("KBC 123A");
		SignupPreferences.writeString(app, "phone_number", "");
		VerificationPreference.writeString(app, "is_user_registered", "");
		launch();
		follow(AuthenticateActivity.class);
	}
}
