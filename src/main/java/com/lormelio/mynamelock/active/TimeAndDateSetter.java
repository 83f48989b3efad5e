package com.lormelio.mynamelock.active;

import android.text.format.DateFormat;
import android.widget.TextView;

import java.util.Date;

/**
 * Writes the current time and date, in the phone's own formats, to the lock screen's clock views.
 */
public class TimeAndDateSetter {

	private TextView tvTime;
	private TextView tvDate;

	public TimeAndDateSetter(TextView time, TextView date) {
		tvTime = time;
		tvDate = date;
	}

	public void setTimeAndDate() {
		Date now = new Date();
		tvTime.setText(DateFormat.getTimeFormat(tvTime.getContext()).format(now));
		tvDate.setText(DateFormat.getLongDateFormat(tvDate.getContext()).format(now));
	}

}
