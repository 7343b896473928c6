package com.bridavia.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridavia.taximan.verificationkey.VerificationPreference;

import backend.StubBackend;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * What the tests share: the stub backend with the setting pointing the app at it, a SIM in the
 * phone, and following the app from screen to screen as it starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected static final String PHONE = "0712345678";
	protected static final String SIM_SERIAL = "89254021234567890123";

	protected Application app;
	protected StubBackend backend;

	@Before
	public void startBackend() throws IOException {
		app = RuntimeEnvironment.getApplication();
		backend = StubBackend.start(0);
		System.setProperty(JSONParser.SERVER_PROPERTY, backend.url());
	}

	@After
	public void stopBackend() {
		System.clearProperty(JSONParser.SERVER_PROPERTY);
		backend.stop();
	}

	/** Points the backend setting at a port where nothing listens */
	protected static void unplugBackend() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty(JSONParser.SERVER_PROPERTY, "http://127.0.0.1:" + free.getLocalPort());
		}
	}

	/** Lets the two-minute countdowns of the verification screens run out */
	protected static void passCountdown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
	}

	/** A SIM on a GSM network, whose attributes the screens read */
	protected void insertSim() {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(12, 34);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCellLocation(cell);
		phone.setDeviceId("356938035643809");
		phone.setSimSerialNumber(SIM_SERIAL);
		phone.setSubscriberId("639021234567890");
		phone.setNetworkOperatorName("Safaricom");
		phone.setSimOperatorName("Safaricom");
		phone.setSimCountryIso("ke");
	}

	/** Opens the activity that the manifest names as launcher, as the phone does */
	protected Activity launch() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		assertNotNull("no launcher", launcher);
		main.setClassName(app, launcher.activityInfo.name);
		return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
	}

	/** Opens the screen that the app started last, which must be of the expected class */
	protected <T extends Activity> T follow(Class<T> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Lets the background tasks and the main looper run until the condition holds */
	protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected boolean screenStarted() {
		return shadowOf(app).peekNextStartedActivity() != null;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Clicks the view that shows that text */
	protected static void click(Activity activity, String text) {
		View view = withText(activity.getWindow().getDecorView(), text);
		assertNotNull("nothing shows " + text, view);
		view.performClick();
		idle();
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Posts to the backend as the app does */
	protected static JSONObject post(String endpoint, String... namesAndValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return new JSONParser().makeHttpRequest("https://api.example/" + endpoint, "POST", params);
	}

	/**
	 * A user registered on the backend and on the phone, as sign-up leaves them; a passenger has
	 * no car number.
	 * @return the verification code, which is the key the user types to deactivate
	 */
	protected String registerAccount(String carNumber) throws Exception {
		JSONObject issued = post("verifyuser.php", "UserSimSerialNo", SIM_SERIAL);
		String code = issued.getString("userverify");
		String key = issued.getString("userPublicKey");
		post(carNumber.isEmpty() ? "save_registration.php" : "save_driver_registration.php", "UserSignupName", "Ann Lee",
				"UserSignupPhoneNumber", PHONE, "UserSignupCarNumber", carNumber, "UserPublic", key);
		SignupPreferences.writeString(app, "first_name", "Ann");
		SignupPreferences.writeString(app, "last_name", "Lee");
		SignupPreferences.writeString(app, "phone_number", PHONE);
		SignupPreferences.writeString(app, "user_car_number", carNumber);
		VerificationPreference.writeString(app, "user_key_name", code);
		VerificationPreference.writeString(app, "user_public_key", key);
		VerificationPreference.writeString(app, "is_user_registered", "Yes_Registered");
		return code;
	}
}
