package com.bridavia.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.bridavia.taximan.deleteaccount.DeactivateAccount;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceCheckTest extends AppHarness {

	private AuthenticateActivity welcome() {
		return Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
	}

	@Test
	public void continueWithASimOpensTheUserTypeChoice() throws Exception {
		insertSim();
		AuthenticateActivity welcome = welcome();
		click(welcome, R.id.Continue_Signup_button);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitUntil(this::screenStarted);
		follow(UserTypeSetUpActivity.class);
	}

	@Test
	public void continueWithoutASimIsRefused() throws Exception {
		click(welcome(), R.id.Continue_Signup_button);
		waitUntil(() -> "ERROR: unable to setup ".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screenStarted());
	}

	@Test
	public void continueOfflineSendsNothing() throws Exception {
		insertSim();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(welcome(), R.id.Continue_Signup_button);
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertFalse(screenStarted());
	}

	/** The screens that read the SIM open on a phone whose cell location is not GSM's */
	@Test
	public void simScreensOpenOnACdmaPhone() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new CdmaCellLocation());
		for (Class<? extends Activity> screen : List.of(AuthenticateActivity.class, DriverSignupActivity.class, SignupActivity.class,
				DriverSignupVerification.class, PassengerSignupVerification.class, DeactivateAccount.class)) {
			Robolectric.buildActivity(screen).setup();
		}
	}
}
