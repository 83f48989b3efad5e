/*
 * Rewrites the two clock views whenever a broadcast reaches it, and hands the formatting to one
 * TimeAndDateSetter built over those views.
 */
package com.lormelio.mynamelock.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Refreshes the clock views on each TIME_TICK.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

	private TimeAndDateSetter timeAndDateSetter;

	public TimeChangeReceiver(TextView time, TextView date) {
		timeAndDateSetter = new TimeAndDateSetter(time, date);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is never read, so every action this receiver is registered for triggers the
		// same refresh.
		timeAndDateSetter.setTimeAndDate();
	}

}
