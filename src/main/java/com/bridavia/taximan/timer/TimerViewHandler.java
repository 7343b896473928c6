package com.bridavia.taximan.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Has updateView() called on the UI thread about once a second, from start() until stop(), to
 * show what is left of its timer.
 */
public abstract class TimerViewHandler {

	private static final long INTERVAL_MILLIS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable update = new Runnable() {
		@Override
		public void run() {
			updateView();
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	/**
	 * @param timer the timer whose values updateView() shows
	 */
	public TimerViewHandler(Timer timer) {
	}

	public abstract void updateView();

	public void start() {
		handler.removeCallbacks(update);
		handler.post(update);
	}

	public void stop() {
		handler.removeCallbacks(update);
	}
}
