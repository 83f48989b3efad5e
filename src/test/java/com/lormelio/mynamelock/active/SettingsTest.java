/*
 * Pins down the settings screen and the app's system-facing entry points: the list of preferences
 * and the ad banner, what each row stores or starts, the boot broadcast and the service's
 * screen-off receiver. Rows are driven through Host.clickPreference and dialogs through
 * Host.pressOk and Host.pickColor. Results are read back from the default shared preferences or
 * from the intents the shadow application recorded. Each test seeds its preferences before open(),
 * because the activity reads them when it opens.
 */
package com.lormelio.mynamelock.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.lormelio.mynamelock.Host;
import com.lormelio.mynamelock.view.ColorPickerDialog;
import com.lormelio.mynamescreenlock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private LockScreenPreference open() {
		return Robolectric.buildActivity(LockScreenPreference.class).setup().get();
	}

	/**
	 * Takes the next recorded service start, or null when none is left; every call consumes one
	 * entry.
	 */
	private String nextStartedService() {
		Intent service = shadowOf(app).getNextStartedService();
		return service == null ? null : service.getComponent().getClassName();
	}

	@Test
	public void listsTheNineSettingsAboveTheBanner() {
		LockScreenPreference settings = open();
		ListView list = settings.getListView();
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			keys.add(((Preference) list.getItemAtPosition(i)).getKey());
		}
		// All nine keys are checked in list order, top to bottom, so adding or moving a row fails
		// this test.
		assertEquals(Arrays.asList("isEnabled", "bg", "pic", "isPic", "etName", "nameColor", "isSound", "restore", "moreApp"), keys);
		// The ad banner must be the first child of adLayout.
		assertTrue(((LinearLayout) settings.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void isEnabledStartsAndStopsTheService() {
		LockScreenPreference settings = open();
		// With isEnabled unset, opening the screen must start no service.
		assertNull(nextStartedService());
		Host.clickPreference(settings, "isEnabled");
		assertEquals(LockScreenService.class.getName(), nextStartedService());
		assertEquals("Lock screen enabled", ShadowToast.getTextOfLatestToast());
		Host.clickPreference(settings, "isEnabled");
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("Lock screen disabled", ShadowToast.getTextOfLatestToast());
		// A screen opened with isEnabled already true must start the service by itself, with no
		// tap.
		prefs.edit().putBoolean("isEnabled", true).commit();
		open();
		assertEquals(LockScreenService.class.getName(), nextStartedService());
	}

	@Test
	public void pickedBackgroundPathIsStoredAndShown() {
		LockScreenPreference settings = open();
		Host.clickPreference(settings, "bg");
		IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		// Request code 56 marks the background pick; a cancel must store nothing and keep the
		// default summary.
		assertEquals(56, pick.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertFalse(prefs.contains("imgPath"));
		assertEquals("Select background from resource", settings.findPreference("bg").getSummary());

		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "beach.jpg");
		// The shadow media store gives the inserted row a DATA column that holds a file path; that
		// path, not the URI, must be stored and shown as the summary.
		Uri image = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor stored = app.getContentResolver().query(image, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		stored.moveToFirst();
		String path = stored.getString(0);
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(path, prefs.getString("imgPath", null));
		assertEquals(path, settings.findPreference("bg").getSummary());

		// A URI with no provider and a media URI with no row both fail to give a path, and neither
		// may replace the stored one.
		for (Uri unreadable : new Uri[] { Uri.parse("content://none/1"), Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999") }) {
			shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(unreadable));
			assertEquals(path, prefs.getString("imgPath", null));
		}
	}

	@Test
	public void photoSetterResultIsStoredAsYPic() {
		LockScreenPreference settings = open();
		Host.clickPreference(settings, "pic");
		IntentForResult setter = shadowOf(settings).getNextStartedActivityForResult();
		// Request code 45 marks the photo setter, whose yPic extra must be copied into the
		// preferences exactly as given.
		assertEquals(45, setter.requestCode);
		assertEquals(PhotoSetterActivity.class.getName(), setter.intent.getComponent().getClassName());
		shadowOf(settings).receiveResult(setter.intent, Activity.RESULT_OK, new Intent().putExtra("yPic", "/sdcard/mynamelock.png"));
		assertEquals("/sdcard/mynamelock.png", prefs.getString("yPic", null));
	}

	@Test
	public void nameColourOpensOnTheStoredColourAndStoresThePick() {
		// The stored colour seeds the dialog, so pressing OK without moving a slider must keep
		// blue.
		prefs.edit().putInt("textColor", Color.BLUE).commit();
		LockScreenPreference settings = open();
		Host.clickPreference(settings, "nameColor");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		Host.pressOk((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals(Color.BLUE, prefs.getInt("textColor", 0));
		Host.clickPreference(settings, "nameColor");
		// pickColor moves the three sliders to 200, 30 and 60 and presses OK; the dialog must be
		// closed afterwards.
		Host.pickColor(Color.rgb(200, 30, 60));
		assertEquals(Color.rgb(200, 30, 60), prefs.getInt("textColor", 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void nameSoundAndPictureAreStored() {
		LockScreenPreference settings = open();
		// Each checkbox tap turns an unset value true; the name is typed into the dialog's
		// EditText and is stored only after OK.
		Host.clickPreference(settings, "isSound");
		Host.clickPreference(settings, "isPic");
		Host.clickPreference(settings, "etName");
		((EditTextPreference) settings.findPreference("etName")).getEditText().setText("Ann");
		Host.pressOk((AlertDialog) ShadowDialog.getLatestDialog());
		assertTrue(prefs.getBoolean("isSound", false));
		assertTrue(prefs.getBoolean("isPic", false));
		assertEquals("Ann", prefs.getString("etName", null));
	}

	@Test
	public void restoreClearsEverySettingAndLeaves() {
		// Restore must remove every key, including ones the list never shows, and then close the
		// screen.
		prefs.edit().putString("imgPath", "/sdcard/beach.jpg").putInt("textColor", Color.RED).commit();
		LockScreenPreference settings = open();
		Host.clickPreference(settings, "restore");
		assertTrue(prefs.getAll().isEmpty());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void moreAppsOpensTheStore() {
		LockScreenPreference settings = open();
		// Only the action and the exact data string of the started intent are checked.
		Host.clickPreference(settings, "moreApp");
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", store.getDataString());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenEnabled() {
		// The first boot has isEnabled unset and the second has it false; the null below shows
		// that neither boot recorded a start.
		Host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		prefs.edit().putBoolean("isEnabled", false).commit();
		Host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(nextStartedService());
		prefs.edit().putBoolean("isEnabled", true).commit();
		Host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(LockScreenService.class.getName(), nextStartedService());
	}

	@Test
	public void screenOffBringsUpTheLockOnlyWhileTheServiceRuns() {
		// create() alone registers the screen-off receiver, so no start command is needed.
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
		Host.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		// NEW_TASK is required because the start comes from a service context rather than from an
		// activity.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// After destroy the receiver is unregistered, so a later screen-off must start nothing.
		service.destroy();
		Host.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

}
