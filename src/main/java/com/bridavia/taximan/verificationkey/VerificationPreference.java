package com.bridavia.taximan.verificationkey;

import android.content.Context;

/**
 * The verification keys and the registration marker stored on the phone, one string a key. A
 * key never written, or written empty, reads as null.
 */
public class VerificationPreference {

	private static final String PREFERENCES_NAME = "verification_preferences";

	public static void writeString(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String readString(Context context, String key) {
		String value = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(key, null);
		return value == null || value.length() == 0 ? null : value;
	}
}
