package com.bridavia.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.bridavia.taximan.countrypicker.DriverCountryActivity;
import com.bridavia.taximan.countrypicker.PassengerCountryActivity;
import com.bridavia.taximan.drivermain.DriverMainActivity;
import com.bridavia.taximan.passengermain.PassengerMainActivity;
import com.bridavia.taximan.verificationkey.VerificationPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class SignupFlowTest extends AppHarness {

	private static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** Picks the first country of the picker and returns the sign-up form it opens */
	private <T extends Activity> T pickCountry(Activity picker, Class<T> form) {
		ListView countries = ((android.app.ListActivity) picker).getListView();
		countries.performItemClick(null, 0, 0);
		T signup = follow(form);
		assertEquals("Kenya", signup.getIntent().getStringExtra("user_country"));
		assertEquals("+254", signup.getIntent().getStringExtra("user_country_code"));
		assertEquals("KES", signup.getIntent().getStringExtra("user_country_curency"));
		return signup;
	}

	/** Confirms the phone, waits for the SMS, types its code and returns the link-data screen */
	private <T extends Activity> T verify(Activity verification, Class<T> linkData) throws Exception {
		type(verification, R.id.phone_confirmation_entry, PHONE);
		click(verification, R.id.SMSConfirmButton);
		passCountdown();
		assertEquals(PHONE, lastSms().getDestinationAddress());
		type(verification, R.id.verify_entry, lastSms().getText());
		click(verification, R.id.verify);
		passCountdown();
		waitUntil(this::screenStarted);
		return follow(linkData);
	}

	private void assertRegistered(Class<? extends Activity> mainScreen) throws Exception {
		assertEquals("Yes_Registered", VerificationPreference.readString(app, "is_user_registered"));
		assertNotNull(backend.registration(PHONE));
		launch();
		follow(mainScreen);
	}

	@Test
	public void driverSignsUpFromTheCountryPickToTheMainScreen() throws Exception {
		insertSim();
		click(Robolectric.buildActivity(UserTypeSetUpActivity.class).setup().get(), "Taxi Driver");
		DriverSignupActivity form = pickCountry(follow(DriverCountryActivity.class), DriverSignupActivity.class);
		type(form, R.id.firstname_entry, "Ann");
		type(form, R.id.lastname_entry, "Lee");
		type(form, R.id.phone_entry, PHONE);
		type(form, R.id.carnumber_plate_entry, "KBC 123A");
		click(form, R.id.submit_button);
		waitUntil(this::screenStarted);
		DriverSignupLinkData link = verify(follow(DriverSignupVerification.class), DriverSignupLinkData.class);
		click(link, R.id.link_entry);
		waitUntil(this::screenStarted);
		follow(DriverMainActivity.class);
		assertEquals("KBC 123A", backend.registration(PHONE).get("UserSignupCarNumber"));
		assertEquals("Kenya", SignupPreferences.readString(app, "user_country"));
		assertEquals("+254", SignupPreferences.readString(app, "user_country_code"));
		assertRegistered(DriverMainActivity.class);
	}

	@Test
	public void passengerSignsUpFromTheCountryPickToTheMainScreen() throws Exception {
		insertSim();
		click(Robolectric.buildActivity(UserTypeSetUpActivity.class).setup().get(), "Passenger");
		SignupActivity form = pickCountry(follow(PassengerCountryActivity.class), SignupActivity.class);
		type(form, R.id.firstname_entry, "Ann");
		type(form, R.id.lastname_entry, "Lee");
		type(form, R.id.phone_entry, PHONE);
		((Spinner) form.findViewById(R.id.usertype)).setSelection(2);
		idle();
		click(form, R.id.submit_button);
		waitUntil(this::screenStarted);
		PassengerSignupLinkData link = verify(follow(PassengerSignupVerification.class), PassengerSignupLinkData.class);
		click(link, R.id.link_entry);
		waitUntil(this::screenStarted);
		follow(PassengerMainActivity.class);
		assertRegistered(PassengerMainActivity.class);
	}

	@Test
	public void wrongVerificationCodeIsRefused() throws Exception {
		post("verifyuser.php", "UserSimSerialNo", SIM_SERIAL);
		Intent intent = new Intent(app, DriverSignupVerification.class).putExtra("VerifyID", "123456")
				.putExtra("UserPhoneNumber", PHONE).putExtra("PublicKey", "abc");
		DriverSignupVerification verification = Robolectric.buildActivity(DriverSignupVerification.class, intent).setup().get();
		type(verification, R.id.verify_entry, "0000");
		click(verification, R.id.verify);
		passCountdown();
		waitUntil(() -> "ERROR : Verification unsuccessful".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screenStarted());
	}

	@Test
	public void formWithoutLastNameSendsNothing() throws Exception {
		SignupActivity form = Robolectric.buildActivity(SignupActivity.class).setup().get();
		type(form, R.id.firstname_entry, "Ann");
		type(form, R.id.phone_entry, PHONE);
		((Spinner) form.findViewById(R.id.usertype)).setSelection(2);
		click(form, R.id.submit_button);
		assertNull(SignupPreferences.readString(app, "phone_number"));
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertFalse(screenStarted());
	}

	@Test
	public void sentSmsReportShowsTheNumber() throws Exception {
		Intent intent = new Intent(app, PassengerSignupVerification.class).putExtra("VerifyID", "123456")
				.putExtra("UserPhoneNumber", PHONE);
		PassengerSignupVerification verification = Robolectric.buildActivity(PassengerSignupVerification.class, intent).setup().get();
		type(verification, R.id.phone_confirmation_entry, PHONE);
		click(verification, R.id.SMSConfirmButton);
		passCountdown();
		assertEquals("123456", lastSms().getText());
		lastSms().getSentIntent().send();
		Intent report = shadowOf(app).getNextStartedActivity();
		report.setComponent(null);
		String shown = app.getPackageManager().resolveActivity(report, 0).activityInfo.name;
		assertEquals(VerificationNotificationView.class.getName(), shown);
		VerificationNotificationView view = Robolectric.buildActivity(VerificationNotificationView.class, report).setup().get();
		assertEquals(PHONE, ((android.widget.TextView) view.findViewById(R.id.sms_sent)).getText().toString());
	}

	@Test
	public void termsLinksShowTheTerms() throws Exception {
		click(Robolectric.buildActivity(DriverSignupActivity.class).setup().get(), R.id.termsandcondition_TextView);
		WebView driverTerms = (WebView) follow(DriverTermsandConditions.class).findViewById(R.id.termsandcondition);
		click(Robolectric.buildActivity(SignupActivity.class).setup().get(), R.id.termsandcondition_TextView);
		WebView passengerTerms = (WebView) follow(PassengerTermsandConditions.class).findViewById(R.id.termsandcondition);
		assertEquals("file:///android_asset/termsandconditions.html", shadowOf(driverTerms).getLastLoadedUrl());
		assertEquals("file:///android_asset/termsandconditions.html", shadowOf(passengerTerms).getLastLoadedUrl());
		assertTrue(app.getAssets().open("termsandconditions.html").read() > 0);
	}

	@Test
	public void offlineDriverFormOffersToExit() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DriverSignupActivity form = Robolectric.buildActivity(DriverSignupActivity.class).setup().get();
		assertEquals("No network connection , Please try again later", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(form.isFinishing());
	}
}
