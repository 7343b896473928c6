package com.bridavia.taximan.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * A Chronometer that counts down to the time given to setBase, shows what is left, and calls the
 * listener given to setOnCompleteListener once when it reaches zero.
 */
public class CountDownTimer extends Chronometer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnChronometerTickListener onCompleteListener;
	/** When the countdown ends, on the SystemClock.elapsedRealtime() clock */
	private long endTime;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endTime - SystemClock.elapsedRealtime();
			showLeft(left);
			if (left > 0) {
				handler.postDelayed(this, Math.min(1000, left));
			} else if (onCompleteListener != null) {
				onCompleteListener.onChronometerTick(CountDownTimer.this);
			}
		}
	};

	public CountDownTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param base the end of the countdown, as System.currentTimeMillis() gives it
	 */
	@Override
	public void setBase(long base) {
		endTime = SystemClock.elapsedRealtime() + base - System.currentTimeMillis();
		showLeft(endTime - SystemClock.elapsedRealtime());
	}

	public void setOnCompleteListener(OnChronometerTickListener listener) {
		onCompleteListener = listener;
	}

	@Override
	public void start() {
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	@Override
	public void stop() {
		handler.removeCallbacks(tick);
	}

	private void showLeft(long millis) {
		setText(DateUtils.formatElapsedTime(Math.max(0, (millis + 999) / 1000)));
	}
}
