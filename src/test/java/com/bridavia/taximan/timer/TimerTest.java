package com.bridavia.taximan.timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	private final Timer timer = new Timer(RuntimeEnvironment.getApplication());

	private String left() {
		timer.refreshTimerVals();
		return timer.getHoursLeft() + ":" + timer.getMinsLeft() + ":" + timer.getSecsLeft();
	}

	private static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void countsDownAndStopsAtZero() {
		timer.startStop(1, 2, 14);
		assertEquals("1:2:14", left());
		assertEquals(1, timer.start(1000));
		wait(75);
		assertEquals("1:0:59", left());
		wait(3660);
		assertEquals("0:0:0", left());
		assertEquals(0, timer.start(1000));
	}

	@Test
	public void pauseHoldsWhatIsLeftAndRestoreGoesBackToTheTimeSet() {
		timer.startStop(0, 2, 14);
		timer.pauseResume();
		wait(30);
		assertEquals("0:2:14", left());
		timer.pauseResume();
		wait(4);
		assertEquals("0:2:10", left());
		timer.startStop(0, 0, 5);
		wait(4);
		assertEquals("0:2:10", left());
		timer.restore();
		assertEquals("0:2:14", left());
		assertEquals(0, timer.start(1000));
	}
}
