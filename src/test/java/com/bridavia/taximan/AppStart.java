package com.bridavia.taximan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the app in Robolectric, its host here, against the stub backend. It opens the
 * launcher, follows the screens it starts to the one the user lands on, and prints that screen.
 * Run it with the README's start command; the test run leaves it out.
 */
public class AppStart extends AppHarness {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		idle();
		StringBuilder shown = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
		print(screen.getWindow().getDecorView(), shown);
		System.out.print(shown);
	}

	private static void print(View view, StringBuilder shown) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			shown.append("  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
