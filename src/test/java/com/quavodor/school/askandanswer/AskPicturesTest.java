/*
 * Tests the picture flow of the ask screen when no real picker, camera or crop screen can run.
 * Each test reads the intent the screen started, does that screen's work itself (writing a PNG of
 * one solid colour), and feeds the result back with receiveResult. Attached pictures are read back
 * through the Uri list that "View all" hands to the gallery, so each one is checked by decoding
 * its file and reading a pixel's colour.
 */
package com.quavodor.school.askandanswer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.controller.CapturedImagesGallery;
import com.quavodor.school.modules.askandanswer.controller.ImageEditActivitty;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures on the ask screen: edited (rotate, crop), viewed in the gallery, taken with the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AskPicturesTest.ImagesMedia.class)
public class AskPicturesTest {

	/**
	 * Robolectric's own MediaStore shadow hands back a blank 100x100 bitmap; this does what the
	 * platform's MediaStore.Images.Media.getBitmap does: decode the stream the resolver opens.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class ImagesMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws java.io.IOException {
			// try-with-resources closes the stream even when decoding throws; decodeStream returns
			// null for data it cannot decode.
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	/** Job: a tap on the thumbnail opens the editor; turned and cropped, the edited picture replaces it. */
	@Test
	public void anAttachedPictureIsEditedBeforePosting() throws Exception {
		Activity ask = askWithPicture();
		ShadowActivity shadowAsk = shadowOf(ask);
		((ViewGroup) ask.findViewById(R.id.aaAskImages)).getChildAt(0).performClick();
		// Peeked rather than taken, so follow below can still start the editor; this intent is
		// kept so the editor's result can be delivered back to the ask screen later.
		ShadowActivity.IntentForResult toEdit = shadowAsk.peekNextStartedActivityForResult();
		Activity edit = AppDriver.follow(ask);
		assertEquals(ImageEditActivitty.class, edit.getClass());

		edit.findViewById(R.id.ivRightRotate).performClick();
		edit.findViewById(R.id.ivCrop).performClick();
		ShadowActivity.IntentForResult toCrop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), toCrop.intent.getComponent().getClassName());
		assertEquals(6709, toCrop.requestCode);
		assertTrue("the crop screen gets the picture to crop", new File(toCrop.intent.getData().getPath()).length() > 0);
		// The crop screen writes the cut-out to the output it was given and hands that back.
		Uri output = toCrop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 20x20 red square differs from the 40x30 green original, so the final pixel check can
		// tell which picture was kept.
		write(output, 20, 20, Color.RED);
		// The result is delivered under the same intent the editor started, so it matches the
		// request the editor is waiting on.
		shadowOf(edit).receiveResult(toCrop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		AppDriver.settle();
		android.widget.ImageView iv = edit.findViewById(R.id.ivToEdit);

		edit.findViewById(R.id.ivSave).performClick();
		assertTrue(edit.isFinishing());
		// The editor's result code and intent are passed to the ask screen by hand, matched to the
		// intent that started the editor.
		shadowAsk.receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Still one thumbnail: the edited picture replaces the original instead of being added
		// beside it.
		assertEquals(1, ((ViewGroup) ask.findViewById(R.id.aaAskImages)).getChildCount());
		Bitmap shown = BitmapFactory.decodeFile(galleryImages(ask).get(0).getPath());
		// The centre pixel lies inside the picture whatever size the rotation and crop left it;
		// the thresholds leave a margin instead of demanding exact red.
		int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue("the edited (red) picture, not the green one: " + Integer.toHexString(middle),
				Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16);
	}

	/** Job: "View all" opens the gallery of the attached pictures, one page each. */
	@Test
	public void theGalleryShowsTheAttachedPictures() throws Exception {
		Activity ask = askWithPicture();
		// A second, blue picture gives the gallery two pages.
		attachFromGallery(ask, "second.png", Color.BLUE);
		ask.findViewById(R.id.aaAskViewImages).performClick();
		Activity gallery = AppDriver.follow(ask);
		assertEquals(CapturedImagesGallery.class, gallery.getClass());
		android.support.v4.view.ViewPager pager = gallery.findViewById(R.id.vp_custom_cam_images_gallery);
		// One adapter page for each attached picture: first.png and second.png.
		assertEquals(2, pager.getAdapter().getCount());
		// Settling lets the pager lay out and load its first page before its child is read.
		AppDriver.settle();
		android.widget.ImageView page = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.iv_camera_gallery_adapter_gallery_img);
		assertTrue("the page shows the picture", page.getDrawable() != null);
		gallery.findViewById(R.id.iv_custom_cam_gallery_back).performClick();
		assertTrue(gallery.isFinishing());
	}

	/** Job: the camera (which cannot run here) hands back its picture, and it is attached. */
	@Test
	public void aPictureFromTheCameraIsAttached() {
		Activity ask = ask();
		ask.findViewById(R.id.aaAskCamera).performClick();
		ShadowActivity shadowAsk = shadowOf(ask);
		Intent camera = shadowAsk.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The code asks for no output file, so the camera answers with the picture in "data".
		Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.YELLOW);
		// The result is delivered under the camera intent the screen started, with the bitmap in
		// the "data" extra.
		shadowAsk.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(1, ((ViewGroup) ask.findViewById(R.id.aaAskImages)).getChildCount());
		Bitmap attached = BitmapFactory.decodeFile(galleryImages(ask).get(0).getPath());
		// (5,5) lies well inside the 32x24 photo, and the colour must match exactly.
		assertEquals(Color.YELLOW, attached.getPixel(5, 5));
	}

	/**
	 * Opens the ask screen from the Ask & Answer tab's toolbar action and types a question into
	 * it.
	 */
	private static Activity ask() {
		Activity main = Aa.openTab();
		main.findViewById(R.id.toolbarActionTv).performClick();
		Activity ask = AppDriver.follow(main);
		((EditText) ask.findViewById(R.id.aaAskEdit)).setText("What is the area of this triangle?");
		return ask;
	}

	/**
	 * The ask screen with one 40x30 green picture attached from the gallery.
	 */
	private static Activity askWithPicture() throws Exception {
		Activity ask = ask();
		attachFromGallery(ask, "first.png", Color.GREEN);
		return ask;
	}

	/**
	 * Acts as the gallery picker: it writes a solid-colour PNG to the ask screen's cache
	 * directory, taps the gallery button, and answers the intent that tap started, with the file's
	 * Uri as data. getNextStartedActivity takes that intent off the queue, so repeated calls each
	 * answer their own intent.
	 */
	private static void attachFromGallery(Activity ask, String name, int color) throws Exception {
		Uri uri = Uri.fromFile(new File(ask.getCacheDir(), name));
		write(uri, 40, 30, color);
		ask.findViewById(R.id.aaAskGallery).performClick();
		ShadowActivity shadowAsk = shadowOf(ask);
		shadowAsk.receiveResult(shadowAsk.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * Writes a PNG of width by height in one colour to the file named by the Uri's path, so only
	 * file Uris work here.
	 */
	private static void write(Uri uri, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The pictures the ask screen holds, as its "View all" hands them to the gallery. */
	private static ArrayList<Uri> galleryImages(Activity ask) {
		// Taps "View all" and takes the started intent off the queue without starting the gallery,
		// then reads the Uri list it carries.
		ask.findViewById(R.id.aaAskViewImages).performClick();
		Intent gallery = shadowOf(ask).getNextStartedActivity();
		return gallery.getParcelableArrayListExtra(CapturedImagesGallery.CAPTURED_IMAGES_KEY);
	}
}
