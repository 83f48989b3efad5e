package com.lormelio.mynamelock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.telephony.SignalStrength;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the phone and its user do around the app, for the start and the tests.
 */
public class Host {

	/** Sends the broadcast to the app and runs what it queues on the main thread. */
	public static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A signal of the GSM strength, as the phone reports it. */
	public static SignalStrength gsm(final int strength) {
		return new SignalStrength() {

			@Override
			public int getGsmSignalStrength() {
				return strength;
			}
		};
	}

	/** Taps the preference's row in the settings list. */
	public static void clickPreference(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the open colour dialog's red, green and blue sliders to the colour and presses OK. */
	public static void pickColor(int color) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup sliders = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		((SeekBar) sliders.getChildAt(1)).setProgress(Color.red(color));
		((SeekBar) sliders.getChildAt(2)).setProgress(Color.green(color));
		((SeekBar) sliders.getChildAt(3)).setProgress(Color.blue(color));
		pressOk(dialog);
	}

	public static void pressOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the view shows, drawn into a bitmap. */
	public static Bitmap snapshot(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Writes a blank PNG of the size into the app's files and returns its path. */
	public static String writeImage(Context context, int width, int height) throws IOException {
		File file = new File(context.getFilesDir(), "image.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

}
