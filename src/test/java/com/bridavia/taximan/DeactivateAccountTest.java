package com.bridavia.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.bridavia.taximan.deleteaccount.DeactivateAccount;
import com.bridavia.taximan.verificationkey.VerificationPreference;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeactivateAccountTest extends AppHarness {

	private static void confirm(DeactivateAccount screen, String key, String phone) {
		type(screen, R.id.verification, key);
		type(screen, R.id.phone_entry, phone);
		click(screen, R.id.confirm_deactivate_account_button);
	}

	/** Confirms in the dialog too, which starts the countdown */
	private static void startCountdown(DeactivateAccount screen, String key, String phone) {
		confirm(screen, key, phone);
		ShadowDialog.getLatestDialog().findViewById(R.id.deactivate_account_button).performClick();
		idle();
	}

	private static String shown(DeactivateAccount screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void wrongKeyOrPhoneIsRefused() throws Exception {
		String key = registerAccount("");
		DeactivateAccount screen = Robolectric.buildActivity(DeactivateAccount.class).setup().get();
		confirm(screen, "999999", PHONE);
		assertEquals("Invalid information, try again", ShadowToast.getTextOfLatestToast());
		confirm(screen, key, "0700000000");
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void confirmedAccountIsDeactivatedWhenTheUserLeavesTheScreen() throws Exception {
		String key = registerAccount("KBC 123A");
		ActivityController<DeactivateAccount> controller = Robolectric.buildActivity(DeactivateAccount.class).setup();
		DeactivateAccount screen = controller.get();
		startCountdown(screen, key, PHONE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.LinearlayoutTime).getVisibility());
		assertEquals("00 02 14", shown(screen, R.id.HourTextView) + " " + shown(screen, R.id.MinTextView) + " "
				+ shown(screen, R.id.SecTextView));

		SecurityManager host = System.getSecurityManager();
		AtomicBoolean exited = new AtomicBoolean();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exited.set(true);
				throw new SecurityException("the app ended with System.exit(" + status + ")");
			}
		});
		try {
			controller.pause();
			waitUntil(exited::get);
		} finally {
			System.setSecurityManager(host);
		}
		assertNull(backend.registration(PHONE));
		assertNull(SignupPreferences.readString(app, "phone_number"));
		assertNull(SignupPreferences.readString(app, "user_car_number"));
		assertNull(VerificationPreference.readString(app, "is_user_registered"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refusedDeactivationShowsItsToast() throws Exception {
		registerAccount("");
		VerificationPreference.writeString(app, "user_key_name", "123");
		ActivityController<DeactivateAccount> controller = Robolectric.buildActivity(DeactivateAccount.class).setup();
		startCountdown(controller.get(), "123", PHONE);
		controller.pause();
		waitUntil(() -> "ERROR: Sorry couldn't deactivate account".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PHONE, SignupPreferences.readString(app, "phone_number"));
		controller.stop().destroy();
	}

	@Test
	public void leavingBeforeConfirmingSendsNothingAndKeepsTheForm() throws Exception {
		registerAccount("");
		ActivityController<DeactivateAccount> controller = Robolectric.buildActivity(DeactivateAccount.class).setup();
		controller.pause().resume();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.confirm_deactivate_account_button).getVisibility());
	}

	@Test
	public void unreachableBackendLeavesNoProgressShowing() throws Exception {
		String key = registerAccount("");
		ActivityController<DeactivateAccount> controller = Robolectric.buildActivity(DeactivateAccount.class).setup();
		startCountdown(controller.get(), key, PHONE);
		unplugBackend();
		controller.pause();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		waitUntil(() -> !progress.isShowing());
		assertEquals("ERROR: couldn't connect ", ShadowToast.getTextOfLatestToast());
	}
}
