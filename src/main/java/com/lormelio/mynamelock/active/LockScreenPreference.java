/*
 * Settings screen for the lock. Each preference row gets a click listener that opens a picker, a
 * dialog or a link, clears settings, or toggles the lock service. Results come back through
 * onActivityResult by request code: 56 is a chosen background image, whose file path is stored as
 * imgPath, and 45 is the photo made by PhotoSetterActivity, stored as yPic. LockScreenActivity
 * reads both keys. The ad objects created in onCreate follow this activity's pause, resume and
 * back-press calls.
 */
package com.lormelio.mynamelock.active;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lormelio.mynamelock.view.ColorPickerDialog;
import com.lormelio.mynamescreenlock.R;
import com.startapp.android.publish.StartAppAd;

public class LockScreenPreference extends PreferenceActivity {
	SharedPreferences prefs;
	/**
	 * Kept as a field so onActivityResult can show a newly chosen path as its summary.
	 */
	Preference bgPrefs;
	private AdView adView;
	private StartAppAd startAppAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		StartAppAd.showSplash(this, savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		setContentView(R.layout.ad_layout);
		initPreferences();

		startAppAd = new StartAppAd(this);
		LinearLayout adLayout = findViewById(R.id.adLayout);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.adMobBanner));
		adLayout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards lifecycle events so both ad objects pause and resume with the screen.
		startAppAd.onPause();
		adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
		adView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The ad hook runs before the activity handles back.
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	private void initPreferences() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		bgPrefs = findPreference("bg");
		bgPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				pickImage();
				// Listeners return false so the preference's default click handling still runs.
				return false;
			}
		});
		// Shows the stored path, or a prompt while none is saved.
		bgPrefs.setSummary(prefs.getString("imgPath", "Select background from resource"));

		Preference picPrefs = findPreference("pic");
		picPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(new Intent(LockScreenPreference.this, PhotoSetterActivity.class), 45);
				return false;
			}
		});

		final Preference nameColor = findPreference("nameColor");
		// Read once when the screen is set up, so the picker opens on the colour saved at that
		// time, not on one picked later in the same session.
		final int lastTextColor = prefs.getInt("textColor", Color.WHITE);
		nameColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				new ColorPickerDialog(LockScreenPreference.this, new ColorPickerDialog.OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						// Written straight to preferences; the lock applies it to tvName the next
						// time it is created.
						prefs.edit().putInt("textColor", color).commit();
					}

				}, lastTextColor).show();
				return false;
			}
		});

		// restore
		Preference reset = findPreference("restore");
		reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Removes every saved key, including imgPath, yPic, textColor and isEnabled, then
				// leaves the screen.
				prefs.edit().clear().commit();
				onBackPressed();
				return false;
			}
		});

		Preference moreAppPrefs = findPreference("moreApp");
		moreAppPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				crossPromotion("https://play.google.com/store/apps/developer?id=Sample+Studio");
				return false;
			}
		});

		final CheckBoxPreference isEnabled = (CheckBoxPreference) findPreference("isEnabled");
		// Opening the screen starts the service whenever the lock is enabled.
		if (isEnabled.isChecked()) {
			startService(new Intent(this, LockScreenService.class));
		}
		isEnabled.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				// The checkbox has already toggled when this listener runs, so isChecked() gives
				// the new state.
				if (isEnabled.isChecked()) {
					startService(new Intent(LockScreenPreference.this, LockScreenService.class));
					Toast.makeText(getBaseContext(), "Lock screen enabled", Toast.LENGTH_SHORT).show();
				} else {
					stopService(new Intent(LockScreenPreference.this, LockScreenService.class));
					Toast.makeText(getBaseContext(), "Lock screen disabled", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
	}

	private void crossPromotion(String appAddress) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(appAddress));
		startActivity(i);
	}

	public void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 56 routes the result to the background branch of onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), 56);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A missing intent or Uri, as from a cancelled picker, skips saving.
		if (requestCode == 56 && data != null && data.getData() != null) {
			// User had pick an image.
			Cursor cursor = getContentResolver().query(data.getData(), new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
			// A provider may give no cursor, no row or no data column: the stored path then stays.
			if (cursor != null) {
				try {
					// Column 0 is DATA, the only column in the projection, and holds the file
					// path.
					if (cursor.moveToFirst() && cursor.getColumnCount() > 0) {
						// Link to the image
						final String imageFilePath = cursor.getString(0);
						prefs.edit().putString("imgPath", imageFilePath).commit();
						bgPrefs.setSummary(imageFilePath);
					}
				} finally {
					cursor.close();
				}
			}
		} else if (requestCode == 45 && resultCode == RESULT_OK) {
			// PhotoSetterActivity returns the saved PNG's path in the yPic extra; it is stored
			// only on RESULT_OK.
			prefs.edit().putString("yPic", data.getStringExtra("yPic")).commit();
		}

	}

}
