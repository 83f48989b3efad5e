/*
 * Each stage takes its component class from the intent the previous stage left behind, so the run
 * needs only the launcher entry and the intents the app itself sends. Phone state is seeded first:
 * a carrier name and a sticky battery broadcast, which any battery receiver registered later still
 * receives at registration. Service starts and activity starts are only recorded by the shadow
 * application, so the test builds each component itself from the recorded intent.
 */
package com.lormelio.mynamelock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -B test -Dtest=Launch). It plays the phone around the app: opens the launcher
 * activity, ticks isEnabled, runs the service that starts, turns the screen off and opens the
 * activity the app then asks for, saving both screens as PNGs under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setNetworkOperatorName("Carrier");
		// Sticky, so a receiver registered after this line still gets level 80 as soon as it
		// registers.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start, resume and makes the window visible, so the decor view has a
		// size before it is drawn into a bitmap.
		Activity settings = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		String settingsPng = save(settings, "settings.png");

		Host.clickPreference((PreferenceActivity) settings, "isEnabled");
		// The tap is expected to request one service, and the shadow records that intent without
		// running the service.
		Intent service = shadowOf(app).getNextStartedService();
		// create() runs onCreate, where receivers are registered; startCommand passes no flags and
		// start id 1.
		Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
		// Host.broadcast idles the main looper, so the receiver's activity start is already
		// recorded when the next line reads it.
		Host.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));

		Intent lockIntent = shadowOf(app).getNextStartedActivity();
		Activity lock = Robolectric.buildActivity(Class.forName(lockIntent.getComponent().getClassName()).asSubclass(Activity.class), lockIntent).setup().get();
		// Set after the activity exists so that its listener sees the change; LockScreenTest
		// expects GSM strength 22 to show the signal4 image.
		shadowOf((TelephonyManager) lock.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(Host.gsm(22));
		// Runs whatever the signal update queued, so the snapshot below shows it.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(settingsPng);
		System.out.println(save(lock, "lock.png"));
	}

	/**
	 * Writes the decor view as a full-quality PNG under target/, relative to the working
	 * directory, which must already exist; a file of the same name is overwritten and the absolute
	 * path is returned.
	 */
	private static String save(Activity activity, String name) throws Exception {
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Host.snapshot(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

}
