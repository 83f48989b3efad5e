/*
 * Keeps the lock screen's battery text and icon current from battery and power broadcasts. The
 * last level and a charging flag are stored in default shared preferences. A power-disconnected
 * broadcast is handled without reading a level from its intent, so it redraws from the last stored
 * level, and later level updates keep the charging icon until power is disconnected.
 */
package com.lormelio.mynamelock.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelio.mynamescreenlock.R;

public class PowerChangeReceiver extends BroadcastReceiver {

	/**
	 * Indexed 0 to 3, lowest to fullest, and chosen by batteryStatus.
	 */
	private int[] imageArray = { R.drawable.quarter_minimum, R.drawable.half2, R.drawable.quater2, R.drawable.full2 };
	private ImageView imageView;
	private TextView tvPower;

	public PowerChangeReceiver(TextView textView, ImageView image) {
		tvPower = textView;
		imageView = image;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
			imageView.setBackgroundResource(R.drawable.charging2);
			prefs.edit().putBoolean("isCharging", true).commit();
		} else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
			prefs.edit().putBoolean("isCharging", false).commit();
			batteryStatus(prefs.getInt("level", 0));
		} else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			int level = intent.getIntExtra("level", 0);
			tvPower.setText(level + "%");
			prefs.edit().putInt("level", level).commit();

			if (prefs.getBoolean("isCharging", false)) {
				imageView.setBackgroundResource(R.drawable.charging2);
			} else {
				batteryStatus(level);
			}
		}

	}

	// maps the battery level onto one of the four quarter images
	private void batteryStatus(int level) {
		// Divides by 25, then subtracts one if the result is above zero: levels 10 and 30 give 0,
		// 55 gives 1, 80 gives 2 and 100 gives 3.
		int index = level / 25;
		if (index > 0)
			index -= 1;
		imageView.setBackgroundResource(imageArray[index]);
	}

}
