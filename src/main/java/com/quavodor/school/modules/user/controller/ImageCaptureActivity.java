package com.quavodor.school.modules.user.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavodor.school.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera screen that shows a live preview and takes one picture per tap. It writes that picture to
 * the shared temp file and finishes with RESULT_OK. The caller reads the image from that file, not
 * from the empty result Intent.
 */
@TargetApi(9)
public class ImageCaptureActivity extends Activity {

	private Camera mCamera;

	private CustomCameraPreview mPreview;

	/**LinearLayout for camera preview*/
	private LinearLayout camera_preview_ll;

	/**
	 * Blocks repeat taps while a capture is pending. It is set false on capture and reset only in
	 * onResume.
	 */
	private boolean isClickable = true;

	/** Whether the last saveImage call wrote the temp file completely. */
	private boolean isSaved = false;

	/** constant camera id*/
	private static final int BACK_FACING_CAMERA_ID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_image_capture);

        camera_preview_ll = (LinearLayout)findViewById(R.id.camera_preview);

		Toast mToast = Toast.makeText(ImageCaptureActivity.this, "Please tap to click photo...", Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
    }
	@Override
	protected void onResume() {
		super.onResume();
		createCameraPreview();
		isClickable = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The preview is stopped, detached and dropped on every pause and rebuilt in onResume.
		// mPreview is null between the two.
		mPreview.stop();
		camera_preview_ll.removeView(mPreview);
		mPreview = null;
	}
	/** create preview of front facing camera, or of the back facing camera if there is no front one.
	 * */
	private void createCameraPreview() {
		// Opens the id of the first front camera if one exists, and id 0 otherwise.
		int frontCameraId = findFrontFacingCameraId();
		if (frontCameraId != -1) {
			openCamera(frontCameraId);
		}
		else {
			openCamera(BACK_FACING_CAMERA_ID);
		}
	}
	/** open camera with provided camera ID
	 * @param frontFacingCameraId, the id of the first front camera or {@link #BACK_FACING_CAMERA_ID}
	 */
	private void openCamera(int frontFacingCameraId) {

		Display display = this.getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int screenWidth = display.getWidth();
		@SuppressWarnings("deprecation")
		int  screenHeight = display.getHeight();

		String manufacturer = Build.MANUFACTURER;
		// On the two listed manufacturers the preview size is overridden. It becomes a fixed
		// 500x500, or the height shrinks by 10 percent with integer division, e.g. 1920 - 192 =
		// 1728.
		if (manufacturer.equalsIgnoreCase("LENOVO")) {
			screenWidth = 500;
			screenHeight = 500;
		} else if (manufacturer.equalsIgnoreCase("Xiaomi")) {
			int diff10Percent = (screenHeight*10)/100;
			screenHeight = screenHeight - diff10Percent;
		}
		mPreview = new CustomCameraPreview(this, frontFacingCameraId, CustomCameraPreview.LayoutMode.FitToParent);
		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		// Index 0 puts the preview first among the layout's children.
		camera_preview_ll.addView(mPreview, 0, previewLayoutParams);
	}
	/** Check if this device has a front facing camera */
	private boolean findFrontFacingCamera() {
		return findFrontFacingCameraId() != -1;
	}

	/** Returns the id of the first front facing camera, or -1 if there is none. */
	private int findFrontFacingCameraId() {
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}
		return -1;
	}

	/** Returns the id of the back facing camera
	 * @return camera id, or -1 if there is no back facing camera.
	 */
	@TargetApi(9)
	private int findBackFacingCamera() {
		int cameraId = -1;
		//Search for the back facing camera
		//get the number of cameras
		int numberOfCameras = Camera.getNumberOfCameras();
		//for every camera check
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				System.out.println("kp camer ID\t " + cameraId);
				break;
			}
		}
		return cameraId;
	}
	/** Method called when clicked on image
	 * take picture */
	public void capture(View v) {
		if(isClickable){
			// The picture is taken on the camera held by the preview. Clearing isClickable allows
			// one capture per resume.
			mCamera = mPreview.getCameraInstance(); // get camera instance
			Camera.PictureCallback mPictureCallback = getPictureCallback();
			mCamera.takePicture(null, null, mPictureCallback);
			isClickable = false;
		}

	}
	/** call back to handle response of take photo.*/
	private Camera.PictureCallback getPictureCallback() {
		Camera.PictureCallback picture = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 takes 2 bytes per pixel instead of 4, e.g. a 4000x3000 photo needs 24 MB
				// rather than 48 MB.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inScaled=false;
				options.inDither=false;
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// The file is written here unrotated and overwritten below by the rotated bitmap.
				saveImage(bmp);

				int rotation = 0;
				// For a front camera the angle comes from the display rotation: 0 or 180 gives
				// 270, 270 gives 180, 90 gives 0. For a back camera it comes from the preview.
				if (findFrontFacingCamera()) {					
					switch (ImageCaptureActivity.this.getWindowManager().getDefaultDisplay().getRotation()) {
					case Surface.ROTATION_0:
					case Surface.ROTATION_180:
						rotation = 270;
						break;
					case Surface.ROTATION_270:
						rotation = 180;
						break;
					case Surface.ROTATION_90:
						rotation = 0;
						break;
					}
				} else {
					rotation = mPreview.getAngle();
				}
				Matrix mat = new Matrix();
				mat.postRotate(rotation);
				// Rotating by 90 or 270 swaps width and height. The filter flag smooths the
				// resampled pixels.
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
				saveImage(bmp);
				Intent returnIntent = new Intent();
				setResult(isSaved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, returnIntent);
				finish();
			}
		};
		return picture;
	}
	/** save bitmap to the temp file*/
	public void saveImage(Bitmap image) {
		File file = getTempFile();
		isSaved = false;
		try {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				image.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			isSaved = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/** return temp file.*/
	private File getTempFile() {
		// Same directory and file name as ImagePickerDialogActivity.getTempFile, which is where
		// the caller reads the image.
		File fileDir = new File(getExternalFilesDir(null), getPackageName());
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		return new File(fileDir, "image.png");
	}
}
