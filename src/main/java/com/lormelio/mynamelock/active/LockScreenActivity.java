/*
 * Lock screen that reads saved preferences for the background, photo, name and text colour, shows
 * battery, signal, time and date, and closes when the slide button is released near the far end or
 * a call goes off-hook. onCreate must run init first, because the later setup steps read prefs and
 * tvName, which init assigns. The battery receiver and both phone listeners registered in onCreate
 * are released in onDestroy. The clock receiver is registered in each onResume and unregistered in
 * each onPause, so it only runs while the lock is in front.
 */
package com.lormelio.mynamelock.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lormelio.mynamescreenlock.R;

import java.util.Objects;

public class LockScreenActivity extends Activity {
	private FrameLayout slideLayout;
	private Button slideButton;
	private TextView tvUnlock;
	private SharedPreferences prefs;
	private TextView tvName;
	/**
	 * Kept as fields so onDestroy can unregister the same instances that were registered.
	 */
	private PowerChangeReceiver powerChangeReceiver;
	private ImageView ivSignal;
	private StateListener phoneStateListener;
	private SignalListener signalListener;
	/**
	 * Replaced by initClock on every onResume and unregistered in onPause.
	 */
	private TimeChangeReceiver timeChangeReceiver;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_activity);

		init();
		initPowerAndSignal();
		phoneStateListener = new StateListener();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Call-state updates go to StateListener, which closes the lock when a call goes off-hook.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		initBackground();
		initPicture();

		// create ad
		LinearLayout adLayout = findViewById(R.id.adLayout);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.adMobBanner));
		adLayout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	private void initBackground() {
		View root = findViewById(R.id.rootLayout);
		String filePath = prefs.getString("imgPath", "");

		try {

			BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
			bmpOptions.inSampleSize = 1;
			Bitmap bmp = BitmapFactory.decodeFile(filePath, bmpOptions);
			// Halves each side before use, so 1080x1920 becomes 540x960, a quarter of the pixels.
			// With an empty or unreadable path, decodeFile yields null, bmp.getWidth() throws, and
			// the catch shows the default image.
			bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, false);
			BitmapDrawable drw = new BitmapDrawable(bmp);
			root.setBackgroundDrawable(drw);

		} catch (Exception e) {
			root.setBackgroundResource(R.drawable.image11);
		}

	}

	private void initPicture() {
		ImageView ivPic = findViewById(R.id.ivPic);
		String picPath = prefs.getString("yPic", "");
		boolean isPicture = prefs.getBoolean("isPic", false);
		// Runs only when the photo option is on; otherwise ivPic is left untouched.
		if (isPicture) {
			try {

				BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
				bmpOptions.inSampleSize = 1;
				Bitmap bmp = BitmapFactory.decodeFile(picPath, bmpOptions);
				// A failed decode returns null rather than throwing: the null check sends it to the
				// fallback below.
				ivPic.setImageBitmap(Objects.requireNonNull(bmp));
			} catch (Exception e) {
				ivPic.setImageResource(R.drawable.nobody);
			}

		}
	}

	private void initPowerAndSignal() {
		TextView tvPower = findViewById(R.id.tvPower);
		ImageView ivPower = findViewById(R.id.ivPower);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		powerChangeReceiver = new PowerChangeReceiver(tvPower, ivPower);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// right after registering and the battery text fills in at once.
		registerReceiver(powerChangeReceiver, intentFilter);

		// signal
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = manager.getNetworkOperatorName();

		signalListener = new SignalListener();
		manager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// The carrier name is the default, and a stored empty name also falls back to it, so
		// tvName is blank only when the carrier name is blank too.
		String name = prefs.getString("etName", carrierName);
		tvName.setText(TextUtils.isEmpty(name) ? carrierName : name);
	}

	private void initClock() {
		Typeface tf = Typeface.createFromAsset(getAssets(), "LockClock.ttf");

		TextView tvTime = findViewById(R.id.tv_time);
		TextView tvDate = findViewById(R.id.tv_date);

		tvTime.setTypeface(tf);
		tvDate.setTypeface(tf);

		// Fills in the time and date now, since ACTION_TIME_TICK only arrives at each minute
		// change.
		new TimeAndDateSetter(tvTime, tvDate).setTimeAndDate();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);

		timeChangeReceiver = new TimeChangeReceiver(tvTime, tvDate);
		// Registered again on every onResume; the unregister in onPause keeps at most one
		// registration active.
		registerReceiver(timeChangeReceiver, intentFilter);
	}

	private void init() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ivSignal = findViewById(R.id.ivSignal);
		Typeface tf = Typeface.createFromAsset(getAssets(), "LockClock.ttf");
		tvUnlock = findViewById(R.id.shimmer_tv);
		tvUnlock.setTypeface(tf);
		tvName = findViewById(R.id.tvName);
		tvName.setTypeface(tf);
		tvName.setTextColor(prefs.getInt("textColor", Color.WHITE));
		slideLayout = findViewById(R.id.slideLayout);
		slideButton = findViewById(R.id.ivslideButton);
		slideButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					float x = event.getX();

					// Releasing at or past 85% of the track width unlocks; with a 400 px track the
					// threshold is 340 px.
					if (x >= slideLayout.getWidth() * .85) {
						playAlertSound(R.raw.iphone);

						// onBackPressed is called directly, so it still finishes the activity even
						// though onKeyDown holds back the hardware back key.
						onBackPressed();

					} else {
						// Slides the button from the release point back to its start in 300 ms.
						// The hint is shown again after the same delay, so it reappears once the
						// button is home.
						TranslateAnimation translateAnimation = new TranslateAnimation(x, 0f, 0f, 0f);
						translateAnimation.setDuration(300);
						slideButton.startAnimation(translateAnimation);
						translateAnimation.setFillAfter(true);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								tvUnlock.setVisibility(View.VISIBLE);
							}
						}, 300);
					}
					break;

				case MotionEvent.ACTION_MOVE:

					// The button follows the finger only while 0 < x < track width minus button
					// width. A 400 px track with an 80 px button gives 0 < x < 320, so the button
					// never slides past the end. The zero-duration, fill-after animation simply
					// moves it.
					int length = slideLayout.getWidth() - slideButton.getWidth();

					if ((int) event.getX() < length && (int) event.getX() > 0
							&& event.getX() <= slideLayout.getWidth() && event.getX() >= 0) {
						TranslateAnimation trans = new TranslateAnimation(event.getX(), event.getX(), 0, 0);
						trans.setDuration(0);
						trans.setFillAfter(true);
						slideButton.startAnimation(trans);
					}
					break;

				case MotionEvent.ACTION_DOWN:
					// The unlock hint hides while the button is dragged and returns on release if
					// the slide falls short.
					tvUnlock.setVisibility(View.GONE);
					break;
				}
				// Returning false leaves the event unconsumed by this listener, so the button's
				// own touch handling still runs.
				return false;
			}
		});
	}

	/**
	 * Closes the lock as soon as a call becomes active (off-hook); idle and ringing states leave
	 * it shown.
	 */
	class StateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				finish();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			default:
				break;
			}

		}
	}

	class SignalListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// getGsmSignalStrength reports ASU, 0 to 31 for a known value. Above 25 shows five
			// bars, 21 to 25 four, 16 to 20 three, 6 to 15 two, and 5 or less one; a reading of 18
			// shows signal3.
			int signalValue = signalStrength.getGsmSignalStrength();

			if (signalValue > 25) {
				ivSignal.setBackgroundResource(R.drawable.signal5);
			} else if (signalValue > 20) {
				ivSignal.setBackgroundResource(R.drawable.signal4);
			} else if (signalValue > 15) {
				ivSignal.setBackgroundResource(R.drawable.signal3);
			} else if (signalValue > 5) {
				ivSignal.setBackgroundResource(R.drawable.signal2);
			} else
				ivSignal.setBackgroundResource(R.drawable.signal1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the clock is refreshed and its receiver
		// re-registered each time.
		initClock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in initClock.
		unregisterReceiver(timeChangeReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what onCreate registered, so a finished lock is not kept alive.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(powerChangeReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported as unhandled without reaching super, so the default back
		// handling never starts and the key cannot dismiss the lock.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
	}

	/**
	 * Public with a View parameter, the shape a layout onClick attribute needs; request code 23
	 * tags the capture request.
	 */
	public void initCamera(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 23);
	}

	public void playAlertSound(final int sound) {
		// Plays only when the isSound preference is on; off or missing means silence.
		boolean isSound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isSound", false);
		if (isSound) {
			final MediaPlayer mp = MediaPlayer.create(getBaseContext(), sound);
			// Each call creates its own player and frees it when playback ends, so repeated
			// unlocks don't pile up open players.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.setLooping(false);
			mp.setVolume(0.3f, 0.3f);
			mp.start();
		}
	}

}
