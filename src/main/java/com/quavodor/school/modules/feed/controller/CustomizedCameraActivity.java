/*
 * Launches the system camera once and, when it returns, saves the returned bitmap as a JPEG in the
 * cache directory and returns that file's URI in a one-item "ImageArrayLists" list. Every path
 * through onActivityResult ends in finish(). The caller therefore gets RESULT_OK with the list
 * only when both the capture and the save succeed, and the default cancelled result otherwise.
 */
package com.quavodor.school.modules.feed.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.quavodor.school.common.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Takes a photo with the device camera and hands it back to the caller as a file URI in
 * "ImageArrayLists".
 */
public class CustomizedCameraActivity extends Activity {

    private static final int CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera is started only on a fresh start. After the activity is recreated, the
        // capture already running delivers its result to onActivityResult, so starting it again
        // would open a second camera.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE);
            } catch (Exception e) {
                MLog.e("CustomizedCameraActivity", "no camera: " + e);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The capture intent carries no output URI, so the camera app returns only a small bitmap
        // under "data". A missing intent or missing extras gives null here, and no result is set.
        Bitmap photo = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (resultCode == RESULT_OK && photo != null) {
            // The millisecond timestamp in the name keeps successive photos from overwriting each
            // other in the cache.
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                ArrayList<Uri> images = new ArrayList<Uri>();
                images.add(Uri.fromFile(file));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ImageArrayLists", images));
            } catch (Exception e) {
                MLog.e("CustomizedCameraActivity", "cannot save photo: " + e);
            }
        }
        // This runs on every outcome. When setResult was not reached, the caller sees
        // RESULT_CANCELED.
        finish();
    }
}
