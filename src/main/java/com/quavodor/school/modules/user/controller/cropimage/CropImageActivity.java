package com.quavodor.school.modules.user.controller.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Crops the picture at extra "crop_img_path" to a square with the android-crop screen and writes
 * the result to <externalFilesDir>/<package>/image.png, where ImagePickerDialogActivity reads it.
 * Ends with RESULT_OK when cropped.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        File dir = new File(getExternalFilesDir(null), getPackageName());
        dir.mkdirs();
        Uri source = Uri.fromFile(new File(getIntent().getStringExtra("crop_img_path")));
        Crop.of(source, Uri.fromFile(new File(dir, "image.png"))).asSquare().start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_CROP) {
            setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
