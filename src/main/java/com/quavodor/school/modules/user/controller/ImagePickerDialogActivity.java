/*
 * Lets the user pick a profile photo from their Facebook profile picture, the camera or the
 * gallery, sends the chosen image through CropImageActivity, and returns a saved copy to the
 * caller. onCreate shows the chooser dialog, and ProfileTakePhotoClick starts one of three flows,
 * pausing for runtime permissions and resuming in permissionGranted. The camera and Facebook flows
 * go through the temp file from getTempFile, which ImageCaptureActivity builds the same way;
 * gallery images go to cropping by their own path. After a successful crop, onActivityResult
 * decodes the temp file, a worker thread writes it to a new file, and the handler returns that
 * path with RESULT_IMAGE and finishes.
 */
package com.quavodor.school.modules.user.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.user.controller.cropimage.CropImageActivity;
import com.quavodor.school.modules.user.model.listeners.ProfileTakePhotoListener;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

public class ImagePickerDialogActivity extends BaseActivity implements ProfileTakePhotoListener, BaseActivity.PermissionListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: 10 for
	 * ImageCaptureActivity, 11 for the gallery picker and 13 for cropping.
	 */
	public static final int CROP_IMAGE_REQUEST_ID = 13;
	public static final int PICK_IMAGE_FROM_CAMERA_REQUEST_ID = 10;
	/** permission request ids */
	private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 0;
	private static final int PERMISSION_CAMERA = 1;
	private static final int PERMISSION_READ_EXTERNAL_STORAGE = 2;
	/**
	 * Custom result code returned to the caller with a "path" extra once the cropped image has
	 * been written to its final file.
	 */
	protected final int RESULT_IMAGE = 12;
	private final int PICK_IMAGE_FROM_GALLERY_REQUEST_ID = 11;
	/**
	 * Set true when the camera returns RESULT_OK or a gallery result arrives, and reset in each
	 * onCreate; being static, it is shared by every instance of this activity.
	 */
	public static boolean isImagePicked = false;
	private String TAG = "ImagePickerDialogActivity";
	AlertDialog imagePickerDialog;
	/**
	 * Blocks repeated taps from starting a second flow; it is cleared once a flow is started and
	 * set again in onResume, so taps work again when the user comes back.
	 */
	private boolean isClickable = true;
	CallbackManager mCallbackManager;
	/**
	 * Last option chosen in ProfileTakePhotoClick; handlePermissionDeniel reads it to tell a
	 * storage denial in the camera flow apart.
	 */
	private int clickedItemId;
	/**
	 * Reports a page view under this activity's name to the internal tracking manager.
	 */
	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager
				.getInstance().getPageViewTrackingInstance(
						"ImagePickerDialogActivity"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset for each new instance so a flag left by an earlier pick does not carry over.
		isImagePicked = false;
		initFacebookSdk();
		// Any dismissal of the chooser finishes this activity, so closing the dialog ends the
		// screen; onBackPressed relies on this.
		imagePickerDialog = ProfileUtils.showSelectProfilePhotoDialog(this);
		imagePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				ImagePickerDialogActivity.this.finish();
			}
		});
	}

	/**
	 * Handles the chooser's items: 0 Facebook, 1 camera, 2 gallery, 3 back. A flow that lacks a
	 * permission returns right after requesting it, and permissionGranted carries on from that
	 * point.
	 */
	@Override
	public void ProfileTakePhotoClick(int id) {
		clickedItemId = id;
		switch (id) {
		case 0:
			if (isClickable) {
				fbLogin();
				isClickable = false;


			}
			break;
		case 1:
			if (isClickable) {

				// Storage is checked before the camera; if it is missing, the
				// PERMISSION_WRITE_EXTERNAL_STORAGE case in permissionGranted repeats the camera
				// check later.
				String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				boolean checkWriteIsPermissionGranted = checkPermission(writeStoragePermission);
				if (!checkWriteIsPermissionGranted) {

					String message = "Allow app to access photos, media and storage permissions ?\nGo to permission setting";
					requestPermission(ImagePickerDialogActivity.this, writeStoragePermission, PERMISSION_WRITE_EXTERNAL_STORAGE, message);
					return;
				}

				// creates the temp image directory if needed
				getTempFile();

				String cameraPermission = Manifest.permission.CAMERA;
				boolean checkCameraIsPermissionGranted = checkPermission(cameraPermission);
				if (!checkCameraIsPermissionGranted) {

					String message = "Allow app to access camera ?\nGo to permission setting";
					requestPermission(ImagePickerDialogActivity.this, cameraPermission, PERMISSION_CAMERA, message);
					return;
				}
				openCamera();
			}
			break;
		case 2:
			if (isClickable) {

				String readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
				boolean checkReadIsPermissionGranted = checkPermission(readStoragePermission);
				if (!checkReadIsPermissionGranted) {

					String storageMessage = "Allow app to access photos, media and storage permissions ?\nGo to permission setting";
					requestPermission(ImagePickerDialogActivity.this, readStoragePermission, PERMISSION_READ_EXTERNAL_STORAGE, storageMessage);
					return;
				}

				startImageBrowseIntent();
				isClickable = false;
			}
			break;
		case 3:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (imagePickerDialog != null && imagePickerDialog.isShowing()) {
			imagePickerDialog.dismiss();
		}
	}

	/**
	 * Must run before fbLogin: it initializes the SDK and registers the login callback on
	 * mCallbackManager, which onActivityResult feeds so the callbacks below fire.
	 */
	private void initFacebookSdk() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Bundle params = new Bundle();
						// Asks for the large profile picture; the response nests its URL at
						// picture.data.url, which onCompleted reads.
						params.putString("fields","id,email,gender,cover,picture.type(large)");
						GraphRequest request = new GraphRequest(
								AccessToken.getCurrentAccessToken(),
								"me",
								params,
								HttpMethod.GET,
								new GraphRequest.Callback() {
									@Override
									public void onCompleted(GraphResponse graphResponse) {
										// A response without a "picture" key does nothing more;
										// JSON errors, including a null body, are caught and only
										// printed.
										if (graphResponse != null) {
											try {
												JSONObject jsonObject = graphResponse.getJSONObject();
												if (jsonObject.has("picture")) {
													JSONObject jsonProfilePicObj = jsonObject.getJSONObject("picture").getJSONObject("data");
													String fbProfilePicUrl = jsonProfilePicObj.getString("url");
													Log.e("TAG", "onCompleted: " + fbProfilePicUrl);
													if (fbProfilePicUrl == null) {
														Toast.makeText(ImagePickerDialogActivity.this, "Could not get fb image", Toast.LENGTH_LONG).show();
													} else {
														// The download runs in FetchImageTask because
														// Android does not allow network access on the main
														// thread.
														new FetchImageTask(fbProfilePicUrl).execute();
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											Toast.makeText(ImagePickerDialogActivity.this, "Could not get fb image", Toast.LENGTH_LONG).show();
										}
									}
								});
						request.executeAsync();
					}
					@Override
					public void onCancel() {
						Toast.makeText(ImagePickerDialogActivity.this, "Login Cancel", Toast.LENGTH_LONG).show();
					}
					@Override
					public void onError(FacebookException exception) {
						Toast.makeText(ImagePickerDialogActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Blocking download and decode, so it must run off the main thread as FetchImageTask does; the
	 * result is null if the stream cannot be decoded.
	 */
	private Bitmap getFacebookProfilePicture(String url) throws IOException {
		URL imageURL = new URL(url);
		Bitmap bitmap = BitmapFactory.decodeStream(imageURL.openConnection().getInputStream());
		return bitmap;
	}

	/**
	 * Starts Facebook login only when NetworkUtils reports a connection; otherwise only a toast is
	 * shown.
	 */
	private void fbLogin() {
		if (NetworkUtils.isConnected(this)) {
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
		} else {
			Toast.makeText(ImagePickerDialogActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ACTION_OUTSIDE, a touch outside this window, finishes the activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Path of the shared temp image, <external files dir>/<package name>/image.png, with the
	 * directory created on demand; callers also invoke it just for that side effect. It matches
	 * the file ImageCaptureActivity writes, so the camera result needs no data in its Intent.
	 */
	private File getTempFile() {
		File fileDir = new File(getExternalFilesDir(null), getPackageName());
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		return new File(fileDir, "image.png");
	}

	private void startImageBrowseIntent() {
		// ACTION_PICK on the external images content URI returns a content Uri in data, which
		// onActivityResult turns into a file path.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, PICK_IMAGE_FROM_GALLERY_REQUEST_ID);

	}
	/**This method starts CropImageActivity and passes stored image files for cropping and/or rotation
	 * @param imgPath captured camera photo/gallery photo file path*/
	private void LaunchCropActivity(String imgPath) {
		// The source path goes under "crop_img_path"; the crop's RESULT_OK is handled by the
		// CROP_IMAGE_REQUEST_ID branch of onActivityResult.
		Intent i = new Intent(ImagePickerDialogActivity.this, CropImageActivity.class);
		i.putExtra("crop_img_path", imgPath);
		startActivityForResult(i, CROP_IMAGE_REQUEST_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Facebook login results go to the callback manager first; when it handles one, none of
		// the branches below run.
		if (mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
			return;
		}
		// ImageCaptureActivity returns RESULT_OK only when it saved the photo to the temp file, so
		// cropping starts on that file.
		if (requestCode == PICK_IMAGE_FROM_CAMERA_REQUEST_ID
				&& resultCode == RESULT_OK) {
			isImagePicked = true;
			File capturedImgPath = getTempFile();
			LaunchCropActivity(capturedImgPath.getAbsolutePath());
		}

		if (requestCode == CROP_IMAGE_REQUEST_ID
				&& resultCode == RESULT_OK) {
			// The crop result is read back from the temp file, not from the Intent.
			File stored_temp_capture_img = getTempFile();

			try {
				// Image preview from (crop image file) sd-card
				int width_inDp = CommonUtils.convertDpToPixel(100f, getApplicationContext());
				// Decodes the temp file using a 100dp target for width and height; a null bitmap
				// means it could not be read and ends the flow with a toast.
				Bitmap prev_img = CommonUtils.decodeSampledBitmapFromFile(
						stored_temp_capture_img.getPath(), width_inDp, width_inDp);
				if (prev_img == null) {
					Toast.makeText(ImagePickerDialogActivity.this,
							"Error capture in image", Toast.LENGTH_SHORT).show();
					return;
				}

				MLog.d("onActivityResult ",stored_temp_capture_img.getPath() + "\t" + prev_img + "  " + prev_img);
				// Writing moves off the main thread; the result comes back through handler.
				writeImageInSeprateThread(prev_img);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// data is required here because the picked image's Uri arrives only in it.
		if (requestCode == PICK_IMAGE_FROM_GALLERY_REQUEST_ID
				&& resultCode == RESULT_OK && data != null) {
			try {
				isImagePicked = true;
				Uri selectedImage = data.getData();
				String imagePath="";
				MLog.e("DEBUG123-", "picture data" + selectedImage);
				// Looks up the file path in the MediaStore DATA column; a null cursor or path
				// throws NullPointerException, handled by the catch below.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				MLog.e("DEBUG123-", "picture data" + selectedImage);
				cursor.moveToFirst();
				int columnIndex = cursor
						.getColumnIndex(filePathColumn[0]);
				imagePath = cursor.getString(columnIndex);
				MLog.e("DEBUG123-", "picture path" + imagePath);
				cursor.close();
				// The extension is the text after the last dot: "/sdcard/DCIM/a.JPG" gives "JPG",
				// accepted by the case-insensitive check, while a path with no dot yields one
				// element, the whole path, and is rejected as not an image.
				String[] arr = imagePath.split("\\.");

				if (arr == null || arr.length == 0) {
					Toast.makeText(ImagePickerDialogActivity.this,
							"Error selecting image", Toast.LENGTH_SHORT).show();
					return;
				}
				String lastPart = arr[arr.length - 1];
				if (!(lastPart.equalsIgnoreCase("png") ||
						lastPart.equalsIgnoreCase("jpg") ||
						lastPart.equalsIgnoreCase("jpeg"))) {
					Toast.makeText(ImagePickerDialogActivity.this,
							"Selected file is not an image", Toast.LENGTH_SHORT).show();
				} else {
					LaunchCropActivity(imagePath);
				}
			}
			catch(NullPointerException e){
				// A missing cursor or path closes the screen with a toast.
				finish();
				Toast.makeText(ImagePickerDialogActivity.this,
						"This image may not be exist on your device physically.", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the worker thread: compresses the bitmap to PNG in memory and writes it to a new
	 * timestamped file. Returns that path, or null for a null bitmap or a failed write; errors use
	 * runOnUiThread because toasts must be shown from the main thread.
	 */
	private String writeImage(Bitmap b) {
		if (b == null)
			return null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, bos);
		File file = getFile(this);

		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bos.toByteArray());
			fos.close();

		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ImagePickerDialogActivity.this,
							"error = " + e.toString(), Toast.LENGTH_LONG)
							.show();
				}
			});
			return null;
		}
		String path = file.getPath();

		if (path == null) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ImagePickerDialogActivity.this,
							"External Storage is not available",
							Toast.LENGTH_LONG).show();
				}
			});
		}
		return path;
	}

	/**
	 * Names the file <current millis>_image.jpg inside CommonUtils.getImageDirectory, so each call
	 * gets a new name unless two fall in the same millisecond.
	 */
	private File getFile(Context context) {
		File dir = CommonUtils.getImageDirectory(context);
		Calendar now = Calendar.getInstance();
		File file = new File(dir, now.getTimeInMillis() + "_image" + ".jpg");
		return file;
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may call
	 * setResult and finish.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A non-null path ends the picker with RESULT_IMAGE and that path; a null one, from
			// writeImage failing, leaves the activity open with a toast.
			String path = msg.getData().getString("path");
			if (path != null) {
				Intent i = new Intent();
				i.putExtra("path", path);
				setResult(RESULT_IMAGE, i);
				finish();
			} else {
				Toast.makeText(ImagePickerDialogActivity.this,
						"Error in Capture Image", Toast.LENGTH_LONG).show();
			}
		}
	};
	protected boolean isResumed;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables taps so the user can pick again after returning from a cancelled camera,
		// gallery or login flow.
		isResumed = true;
		isClickable = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isResumed = false;
	}

	/**
	 * Posts writeImage's path, possibly null, to handler as a "path" string in the message's
	 * Bundle.
	 */
	private void writeImageInSeprateThread(final Bitmap bmp) {
		Thread t = new Thread() {
			public void run() {
				String path = writeImage(bmp);
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("path", path);
				m.setData(b);
				handler.sendMessage(m);

			}
		};
		t.start();
	}

	/**
	 * Downloads the Facebook picture in the background, then on the main thread saves it to the
	 * temp file and opens cropping on that path; a failed download is only printed.
	 */
	private class FetchImageTask extends AsyncTask<Void, Void, Bitmap> {
		String fbProfilePicUrl;

		FetchImageTask(String fbProfilePicUrl) {
			this.fbProfilePicUrl = fbProfilePicUrl;
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {
			Bitmap bitmap = null;
			try {
				bitmap = getFacebookProfilePicture(fbProfilePicUrl);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				saveImage(result);
				LaunchCropActivity(getTempFile().getAbsolutePath());
			}
		}
	}

	/**
	 * Overwrites the shared temp file with the bitmap as PNG; the quality value 80 is ignored
	 * because PNG is lossless. A file that cannot be opened is only printed.
	 */
	public void saveImage(Bitmap image) {
		File file = getTempFile();
		try {
			file.getParentFile().mkdirs();
			image.compress(Bitmap.CompressFormat.PNG, 80, new FileOutputStream(
					file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts ImageCaptureActivity, whose result returns under PICK_IMAGE_FROM_CAMERA_REQUEST_ID.
	 */
	private void openCamera() {
		Intent intent = new Intent(ImagePickerDialogActivity.this, ImageCaptureActivity.class);
		startActivityForResult(intent, PICK_IMAGE_FROM_CAMERA_REQUEST_ID);
		isClickable = false;
	}


	/**
	 * Resumes the flow paused by the matching request in ProfileTakePhotoClick: a storage grant in
	 * the camera flow still checks the camera permission, while camera or read-storage grants
	 * start their activity at once.
	 */
	@Override
	public void permissionGranted(int permissionId) {
		switch (permissionId) {
		case PERMISSION_WRITE_EXTERNAL_STORAGE:
			// creates the temp image directory if needed
			getTempFile();

			String cameraPermission = Manifest.permission.CAMERA;
			boolean checkCameraIsPermissionGranted = checkPermission(cameraPermission);
			if (!checkCameraIsPermissionGranted) {

				String message = "Allow app to access camera ?\nGo to permission setting";
				requestPermission(ImagePickerDialogActivity.this, cameraPermission, PERMISSION_CAMERA, message);
			} else {
				openCamera();
			}
			break;
		case PERMISSION_CAMERA:
			openCamera();
			break;
		case PERMISSION_READ_EXTERNAL_STORAGE:
			startImageBrowseIntent();
			isClickable = false;
			break;
		}
	}

	@Override
	public void permissionDenied(int permissionId) {
		handlePermissionDeniel(permissionId);
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionId) {
		handlePermissionDeniel(permissionId);
    }

	/**
	 * Both denial callbacks only show a toast and leave the activity open. A storage denial in the
	 * camera flow, clickedItemId 1, shows the camera message instead of the storage one.
	 */
	private void handlePermissionDeniel(int permissionId) {
		switch (permissionId) {
		case PERMISSION_WRITE_EXTERNAL_STORAGE:
			if (clickedItemId == 1) {
				showShortToast("Allow app to access camera ?\nGo to permission setting");
				return;
			}
			showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
			break;
		case PERMISSION_CAMERA:
			showShortToast("Allow app to access camera ?\nGo to permission setting");
			break;
		case PERMISSION_READ_EXTERNAL_STORAGE:
			showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
			break;
		}
	}
}
