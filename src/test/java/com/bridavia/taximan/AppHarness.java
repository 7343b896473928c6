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
import android.widget.TextView;

import backend.StubBackend;

import java.io.IOException;
import java.util.function.BooleanSupplier;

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

	/** A SIM on a GSM network, whose attributes the screens read */
	protected void insertSim() {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(12, 34);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCellLocation(cell);
		phone.setDeviceId("356938035643809");
		phone.setSimSerialNumber("89254021234567890123");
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
}
