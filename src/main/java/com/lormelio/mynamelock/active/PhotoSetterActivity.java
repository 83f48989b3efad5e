/*
 * Editor for the lock screen photo. The user picks an image, which goes through the system crop
 * action as a 350x350 square and lands in a RoundedImageView. Two seek bars set the corner radius
 * and border width, and the buttons switch between square and oval or pick the border colour.
 * done() renders the view as displayed into a PNG on external storage and returns its path to the
 * caller in the yPic extra. Request code 56 marks the picker result and 23 the crop result.
 */
package com.lormelio.mynamelock.active;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lormelio.mynamelock.view.ColorPickerDialog;
import com.lormelio.mynamelock.view.RoundedImageView;
import com.lormelio.mynamescreenlock.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoSetterActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	private RoundedImageView ivPhoto;
	private ImageView ivColor;
	private SeekBar seekRadius;
	private SeekBar seekBorder;
	/**
	 * Shared by the colour dialog's starting value, the photo border and the ivColor swatch.
	 */
	int lastBorderColor = Color.BLACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_setter_activity);
		ivPhoto = findViewById(R.id.ivPhoto);
		seekRadius = findViewById(R.id.seekRadius);
		// Listeners are attached before setProgress, so when setProgress changes a bar's value the
		// change reaches ivPhoto through onProgressChanged.
		seekRadius.setOnSeekBarChangeListener(this);
		seekBorder = findViewById(R.id.seekBorder);
		seekBorder.setOnSeekBarChangeListener(this);
		ivPhoto.setBorderColor(lastBorderColor);
		seekBorder.setProgress(10);
		seekRadius.setProgress(40);
		ivColor = findViewById(R.id.ivColor);
		ivColor.setBackgroundColor(lastBorderColor);

	}

	/**
	 * Invalidates right away so the shape switch is drawn immediately.
	 */
	public void setOval(boolean oval) {
		ivPhoto.setOval(oval);
		ivPhoto.invalidate();
	}


	public void sqare(View v) {
		setOval(false);
		seekRadius.setVisibility(View.VISIBLE);
	}

	public void circle(View v) {
		setOval(true);
		// The radius bar is hidden while the photo is oval and shown again for the square shape.
		seekRadius.setVisibility(View.GONE);
	}

	public void color(View v) {
		new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {

			@Override
			public void colorChanged(int color) {
				ivPhoto.setBorderColor(color);
				lastBorderColor = color;
				ivColor.setBackgroundColor(lastBorderColor);
			}

		}, lastBorderColor).show();

	}

	public void cancel(View v) {
		finish();
	}

	public void done(View v) {
		try {

			String path = Environment.getExternalStorageDirectory() + File.separator + "mynamelock.png";

			FileOutputStream fos = new FileOutputStream(new File(path));
			try {
				// The drawing cache captures the view as displayed, with its shape and border,
				// rather than the raw bitmap.
				ivPhoto.setDrawingCacheEnabled(true);
				ivPhoto.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
			// The result is set only after the file is written. On an exception none is set, so
			// the caller gets RESULT_CANCELED and keeps its stored path.
			setResult(RESULT_OK, new Intent().putExtra("yPic", path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Closes in every case, whether the file was written or not.
		finish();
	}

	public void pickImage(View v) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), 56);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 56 && data != null && data.getData() != null) {
			// User had pick an image.
			performCrop(data.getData());
		} else if (requestCode == 23) {

			// a cancelled crop returns no data
			Bitmap thePic = data != null && data.getExtras() != null
					? data.getExtras().getParcelable("data") : null;
			if (thePic != null) {
				ivPhoto.setImageBitmap(thePic);
			} else
				Toast.makeText(getApplicationContext(), "no image selected", Toast.LENGTH_LONG).show();
		}
	}

	private void performCrop(Uri imageUri) {
		// Intent for the Crop action
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		// set data and type

		cropIntent.setDataAndType(imageUri, "image/*");
		// set crop properties
		cropIntent.putExtra("crop", "true");
		// indicate aspect of desired crop
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		// indicate output X and Y
		cropIntent.putExtra("outputX", 350);
		// A 1:1 aspect with 350x350 output gives a square image for the rounded view.
		cropIntent.putExtra("outputY", 350);

		// return-data asks the crop app to send the bitmap back in the data extra, which the
		// request-23 branch reads.
		cropIntent.putExtra("return-data", true);
		// start the activity - we handle returning in onActivityResult
		try {
			startActivityForResult(cropIntent, 23);
		} catch (ActivityNotFoundException e) {
			// No app offers the crop action: show the picked image uncropped.
			ivPhoto.setImageURI(imageUri);
		}

	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == seekRadius) {
			// Progress is used directly as the radius or width value.
			ivPhoto.setCornerRadius(progress);
		} else if (seekBar == seekBorder) {
			ivPhoto.setBorderWidth(progress);
		}

		ivPhoto.invalidate();
	}

	/**
	 * Required by the listener interface; nothing happens when a touch starts or stops.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
