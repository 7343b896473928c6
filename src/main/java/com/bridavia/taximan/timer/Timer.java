package com.bridavia.taximan.timer;

import android.content.Context;
import android.os.SystemClock;

/**
 * A countdown: start it with a time, read what is left after refreshTimerVals(). It stops at
 * zero.
 */
public class Timer {

	private long setMillis;
	/** What is left, while not running or paused */
	private long leftMillis;
	/** When it ends, on the SystemClock.elapsedRealtime() clock, while running and not paused */
	private long endTime;
	private boolean running;
	private boolean paused;
	private int hoursLeft;
	private int minsLeft;
	private int secsLeft;

	public Timer(Context context) {
	}

	/**
	 * @return 0 when it started, 1 when it was already running
	 */
	public int start(long timeInMillisToCountDown) {
		if (running) {
			return 1;
		}
		setMillis = timeInMillisToCountDown;
		leftMillis = timeInMillisToCountDown;
		endTime = SystemClock.elapsedRealtime() + timeInMillisToCountDown;
		running = true;
		paused = false;
		return 0;
	}

	public void stop() {
		leftMillis = left();
		running = false;
		paused = false;
	}

	public void pause() {
		if (running && !paused) {
			leftMillis = left();
			paused = true;
		}
	}

	public void resume() {
		if (running && paused) {
			endTime = SystemClock.elapsedRealtime() + leftMillis;
			paused = false;
		}
	}

	public void pauseResume() {
		if (paused) {
			resume();
		} else {
			pause();
		}
	}

	/**
	 * Stops a running timer, else starts it with the given time.
	 */
	public void startStop(long timeInMillisToCountDown) {
		if (running) {
			stop();
		} else {
			start(timeInMillisToCountDown);
		}
	}

	public void startStop(int hours, int mins, int secs) {
		startStop(((hours * 60L + mins) * 60L + secs) * 1000L);
	}

	/**
	 * Back to the time last set, not running.
	 */
	public void restore() {
		running = false;
		paused = false;
		leftMillis = setMillis;
	}

	public void refreshTimerVals() {
		long left = left();
		if (left == 0) {
			running = false;
			leftMillis = 0;
		}
		long secs = (left + 999) / 1000;
		hoursLeft = (int) (secs / 3600);
		minsLeft = (int) (secs / 60 % 60);
		secsLeft = (int) (secs % 60);
	}

	public int getHoursLeft() {
		return hoursLeft;
	}

	public int getMinsLeft() {
		return minsLeft;
	}

	public int getSecsLeft() {
		return secsLeft;
	}

	private long left() {
		if (running && !paused) {
			return Math.max(0, endTime - SystemClock.elapsedRealtime());
		}
		return leftMillis;
	}
}
