/*
 * Pins down the photo setter screen: picking an image and cropping it, switching the frame between
 * rounded square and oval, the radius, border and colour controls, and what Done and Cancel
 * return. The field initializers build a new activity for each test, and every visual check
 * compares snapshots of the photo view drawn through Host.snapshot instead of reading view fields.
 */
package com.lormelio.mynamelock.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lormelio.mynamelock.Host;
import com.lormelio.mynamescreenlock.R;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSetterTest {

	/**
	 * JUnit creates a new instance for each test method, so every test starts from a newly set-up
	 * activity.
	 */
	private PhotoSetterActivity setter = Robolectric.buildActivity(PhotoSetterActivity.class).setup().get();
	private View photo = setter.findViewById(R.id.ivPhoto);

	private void click(int button) {
		setter.findViewById(button).performClick();
	}

	@Test
	public void pickedImageIsCroppedSquareAndShown() throws IOException {
		click(R.id.btnPick);
		IntentForResult pick = shadowOf(setter).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		// The returned image URI must lead to a crop request for that same URI: square, 350x350,
		// with the bitmap returned in the result data.
		shadowOf(setter).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));

		IntentForResult crop = shadowOf(setter).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(image, crop.intent.getData());
		Bundle extras = crop.intent.getExtras();
		assertEquals(1, extras.getInt("aspectX"));
		assertEquals(1, extras.getInt("aspectY"));
		assertEquals(350, extras.getInt("outputX"));
		assertEquals(350, extras.getInt("outputY"));
		assertTrue(extras.getBoolean("return-data"));

		Bitmap cropped = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
		// The cropped bitmap must be shown as the very same object, not a copy.
		shadowOf(setter).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertSame(cropped, ((BitmapDrawable) ((ImageView) photo).getDrawable()).getBitmap());
		// A cancelled crop must leave the "no image selected" toast.
		shadowOf(setter).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertEquals("no image selected", ShadowToast.getTextOfLatestToast());

		// With checkActivities on, starting an intent that no activity handles throws, as on a
		// phone without a crop app; picking a file must then still show the 40-pixel image.
		shadowOf(setter.getApplication()).checkActivities(true);
		File file = new File(Host.writeImage(setter, 40, 40));
		shadowOf(setter).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(40, ((ImageView) photo).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void shapeButtonsSwitchBetweenRoundedSquareAndOval() {
		View radius = setter.findViewById(R.id.seekRadius);
		// The default shape is the rounded square; the oval must draw differently, and switching
		// back must reproduce the same pixels.
		Bitmap square = Host.snapshot(photo);
		click(R.id.btnCircle);
		// The radius slider applies only to the square, so it hides while the oval is chosen.
		assertEquals(View.GONE, radius.getVisibility());
		assertFalse(square.sameAs(Host.snapshot(photo)));
		click(R.id.btnSquare);
		assertEquals(View.VISIBLE, radius.getVisibility());
		assertTrue(square.sameAs(Host.snapshot(photo)));
	}

	@Test
	public void slidersRedrawRadiusAndBorder() {
		// Radius progress 5, and then border progress 30, must each change the drawn pixels.
		Bitmap before = Host.snapshot(photo);
		((SeekBar) setter.findViewById(R.id.seekRadius)).setProgress(5);
		Bitmap sharper = Host.snapshot(photo);
		assertFalse(before.sameAs(sharper));
		((SeekBar) setter.findViewById(R.id.seekBorder)).setProgress(30);
		assertFalse(sharper.sameAs(Host.snapshot(photo)));
	}

	@Test
	public void pickedColourRecoloursBorderAndSwatch() {
		// Pixel (width/2, 3) lies on the top border, so it reads the border colour, black by
		// default.
		assertEquals(Color.BLACK, Host.snapshot(photo).getPixel(photo.getWidth() / 2, 3));
		click(R.id.btnColor);
		Host.pickColor(Color.rgb(200, 30, 60));
		// The swatch next to the button and the border must both take the picked colour, 200, 30,
		// 60.
		assertEquals(Color.rgb(200, 30, 60), ((ColorDrawable) setter.findViewById(R.id.ivColor).getBackground()).getColor());
		assertEquals(Color.rgb(200, 30, 60), Host.snapshot(photo).getPixel(photo.getWidth() / 2, 3));
	}

	@Test
	public void doneSavesWhatIsShownAndCancelReturnsNothing() {
		// Done must finish with RESULT_OK and a yPic extra naming a saved image file; the black
		// pixel on its top border shows that the file holds the framed picture as drawn.
		click(R.id.btnDone);
		assertTrue(setter.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setter).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(setter).getResultIntent().getStringExtra("yPic"));
		assertEquals(Color.BLACK, saved.getPixel(saved.getWidth() / 2, 3));

		// A new activity is needed because the first one has already finished.
		setter = Robolectric.buildActivity(PhotoSetterActivity.class).setup().get();
		click(R.id.btnCancel);
		assertTrue(setter.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(setter).getResultCode());
	}

}
