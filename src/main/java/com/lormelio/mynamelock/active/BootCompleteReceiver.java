/*
 * Starts the lock screen service once the device finishes booting, but only when the stored
 * isEnabled preference is true; a missing key counts as disabled.
 */
package com.lormelio.mynamelock.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isEnabled", false);
		if (isEnabled) {
			context.startService(new Intent(context, LockScreenService.class));
		}

	}

}
