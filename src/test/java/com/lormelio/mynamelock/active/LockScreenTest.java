/*
 * Pins down what the lock screen activity must do: what it reads from the default shared
 * preferences when it is built, how battery, clock and telephony updates change its views, and how
 * the slider, back key, calls and camera button act. Each lock() call builds a new activity, so
 * preferences must be written before that call; a later write needs another lock() to take effect.
 * Broadcasts go through Host.broadcast so that queued work runs before an assertion, and images
 * are compared by pixel content against drawable resources.
 */
package com.lormelio.mynamelock.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelio.mynamelock.Host;
import com.lormelio.mynamescreenlock.R;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

	/**
	 * Robolectric gives each test a fresh application with empty preferences, so values written in
	 * one test never reach another.
	 */
	private Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * setup() takes the activity to resumed and visible, so the views have the layout sizes that
	 * slide() relies on.
	 */
	private ActivityController<LockScreenActivity> lock() {
		return Robolectric.buildActivity(LockScreenActivity.class).setup();
	}

	private ShadowTelephonyManager phone(Context context) {
		return shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
	}

	/**
	 * Throws ClassCastException if the view holds anything other than a BitmapDrawable, which
	 * turns an unexpected drawable type into a test failure.
	 */
	private static Bitmap bitmap(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/**
	 * sameAs compares size, config and every pixel, so two separate decodes of the same resource
	 * still match.
	 */
	private void assertShows(int drawable, Drawable shown) {
		assertTrue(bitmap(app.getDrawable(drawable)).sameAs(bitmap(shown)));
	}

	/**
	 * share is a fraction of the slide track's width: 0.8 on a 300-pixel track puts the touch at
	 * x=240. The event goes to the button itself, with y fixed at 10, down time and event time 0
	 * and no meta state.
	 */
	private void slide(LockScreenActivity lock, int action, float share) {
		float x = share * lock.findViewById(R.id.slideLayout).getWidth();
		lock.findViewById(R.id.ivslideButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	@Test
	public void backgroundIsTheStoredImageAtHalfSizeElseImage11() throws IOException {
		// With no imgPath stored, the background must be the image11 drawable.
		assertShows(R.drawable.image11, lock().get().findViewById(R.id.rootLayout).getBackground());
		// A 120x80 file is expected back at 60x40, half its size in each dimension.
		prefs.edit().putString("imgPath", Host.writeImage(app, 120, 80)).commit();
		Bitmap background = bitmap(lock().get().findViewById(R.id.rootLayout).getBackground());
		assertEquals(60, background.getWidth());
		assertEquals(40, background.getHeight());
	}

	@Test
	public void pictureShowsTheImageAtYPicElseNobody() throws IOException {
		// Both values are stored before the activity is built, because it reads them when it is
		// created.
		prefs.edit().putBoolean("isPic", true).putString("yPic", Host.writeImage(app, 30, 20)).commit();
		ImageView picture = lock().get().findViewById(R.id.ivPic);
		assertEquals(30, bitmap(picture.getDrawable()).getWidth());
		// A path with no file behind it must fall back to the nobody drawable rather than leave
		// the view empty.
		prefs.edit().putString("yPic", "/missing.png").commit();
		picture = lock().get().findViewById(R.id.ivPic);
		assertShows(R.drawable.nobody, picture.getDrawable());
	}

	@Test
	public void batteryShowsLevelAndChargingImages() {
		LockScreenActivity lock = lock().get();
		TextView level = lock.findViewById(R.id.tvPower);
		ImageView icon = lock.findViewById(R.id.ivPower);
		// The intent carries only a level, and 60 must read as "60%" with the half2 icon.
		Host.broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 60));
		assertEquals("60%", level.getText().toString());
		assertShows(R.drawable.half2, icon.getBackground());
		// While power is connected the charging icon stays through later level changes, as the 80%
		// step checks; after disconnecting, level 80 must show quater2.
		Host.broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertShows(R.drawable.charging2, icon.getBackground());
		Host.broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		assertEquals("80%", level.getText().toString());
		assertShows(R.drawable.charging2, icon.getBackground());
		Host.broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertShows(R.drawable.quater2, icon.getBackground());
	}

	@Test
	public void nameShowsInItsColourElseTheCarrier() {
		// The carrier name goes on the application's TelephonyManager before the lock is built, so
		// it is in place when the name view is filled.
		phone(app).setNetworkOperatorName("Carrier");
		prefs.edit().putString("etName", "Ann").putInt("textColor", Color.RED).commit();
		TextView name = lock().get().findViewById(R.id.tvName);
		assertEquals("Ann", name.getText().toString());
		assertEquals(Color.RED, name.getCurrentTextColor());
		// An empty stored name counts as no name, and the carrier name is shown instead.
		prefs.edit().putString("etName", "").commit();
		name = lock().get().findViewById(R.id.tvName);
		assertEquals("Carrier", name.getText().toString());
	}

	@Test
	public void signalBarsFollowTheGsmStrengthUntilTheLockCloses() {
		ActivityController<LockScreenActivity> controller = lock();
		ImageView bars = controller.get().findViewById(R.id.ivSignal);
		// Taken from the activity's own context, which is where the lock's listener is expected to
		// sit.
		ShadowTelephonyManager phone = phone(controller.get());
		phone.setSignalStrength(Host.gsm(22));
		assertShows(R.drawable.signal4, bars.getBackground());
		phone.setSignalStrength(Host.gsm(5));
		assertShows(R.drawable.signal1, bars.getBackground());
		// Once the activity is destroyed its listener must be gone: a strong signal no longer
		// changes the bars from signal1.
		controller.pause().stop().destroy();
		phone.setSignalStrength(Host.gsm(22));
		assertShows(R.drawable.signal1, bars.getBackground());
	}

	@Test
	public void clockShowsNowAndFollowsTimeTickUntilPaused() {
		// Formatted both before and after the build, so a minute or day boundary crossed during
		// setup still matches one of the two strings.
		String timeBefore = DateFormat.getTimeFormat(app).format(new Date());
		String dateBefore = DateFormat.getLongDateFormat(app).format(new Date());
		ActivityController<LockScreenActivity> controller = lock();
		TextView time = controller.get().findViewById(R.id.tv_time);
		TextView date = controller.get().findViewById(R.id.tv_date);
		assertTrue(Arrays.asList(timeBefore, DateFormat.getTimeFormat(app).format(new Date())).contains(time.getText().toString()));
		assertTrue(Arrays.asList(dateBefore, DateFormat.getLongDateFormat(app).format(new Date())).contains(date.getText().toString()));
		// Cleared so that the next assertion proves the tick rewrote both views.
		time.setText("");
		date.setText("");
		Host.broadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertTrue(time.getText().length() > 0 && date.getText().length() > 0);
		// Pausing must stop the tick updates: the cleared time view stays empty after another
		// tick.
		controller.pause();
		time.setText("");
		Host.broadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals("", time.getText().toString());
	}

	@Test
	public void sliderUnlocksOnlyPastEightyFivePercentWithSound() {
		// ShadowMediaPlayer can only play a data source it has media info for, so the raw resource
		// URI is registered with a 200 ms duration and no preparation delay.
		prefs.edit().putBoolean("isSound", true).commit();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.iphone), new ShadowMediaPlayer.MediaInfo(200, 0));
		final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		// Captures the shadow of any MediaPlayer the lock creates, so the test can check that none
		// exists after a short slide and that one is started after a full slide.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {

			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				played[0] = shadow;
			}
		});
		LockScreenActivity lock = lock().get();
		View hint = lock.findViewById(R.id.shimmer_tv);
		// Touching down on the button must hide the shimmer hint.
		slide(lock, MotionEvent.ACTION_DOWN, 0);
		assertEquals(View.GONE, hint.getVisibility());
		// A release at 80% of the track is short: the activity stays open, the hint comes back
		// only after the main looper runs 300 ms of delayed work, and no player is created.
		slide(lock, MotionEvent.ACTION_UP, 0.8f);
		assertFalse(lock.isFinishing());
		assertEquals(View.GONE, hint.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(null, played[0]);

		// At 85% the release unlocks, so the cut-off lies above 0.8 and no higher than 0.85; the
		// sound must be started with a left volume of exactly 0.3.
		slide(lock, MotionEvent.ACTION_UP, 0.85f);
		assertTrue(lock.isFinishing());
		assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
		assertEquals(0.3f, played[0].getLeftVolume(), 0);
	}

	@Test
	public void backKeyKeepsTheLockButAnAnsweredCallClosesIt() {
		LockScreenActivity lock = lock().get();
		// A full back press, down and then up, must leave the lock open.
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(lock.isFinishing());
		// No looper idle follows, so the call-state change has to finish the activity directly
		// when it is delivered.
		phone(lock).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void cameraButtonStartsImageCapture() {
		LockScreenActivity lock = lock().get();
		// Only the action of the started intent is checked; its extras and component are left
		// open.
		lock.findViewById(R.id.btnCamera).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(lock).getNextStartedActivity().getAction());
	}

}
