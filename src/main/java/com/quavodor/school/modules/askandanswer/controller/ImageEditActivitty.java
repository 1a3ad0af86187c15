/*
 * Lets the user rotate and crop a picture, whose file path arrives in the "imagePath" extra, and
 * then returns to the caller. The image is decoded, sampled down to the display size, and shown in
 * one ImageView. The rotate buttons only turn that view. Save and crop draw the view into a
 * bitmap, rotate it by the view's angle and write it to a single temp file. Crop passes that file
 * to the Crop library under request code 6709; the result is loaded back, turned back by the
 * view's angle, and written to the same temp file on a background thread, which later writes join
 * first.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEditActivitty extends BaseActivity implements View.OnClickListener {
	
	private ImageView imgvCloseIcon;
	private Button btnGenerateKey;
	private ProgressBar progressBar;
	private String path;
	private ImageView ivSave;
	private ImageView ivToEdit;
	private ImageView ivRotateLeft;
	private ImageView ivRotateRight;
	private ImageView ivCrop;
	public static final int REQUEST_EDIT_IMAGE = 1012;
	
	/**
	 * Latest cropped image; set on the UI thread and read by cropSaveThread when it saves.
	 */
	Bitmap selectedBitmap = null;
	/**
	 * Background write of a cropped image to the temp file; waitForCropSave joins it before the
	 * next write to that file.
	 */
	private Thread cropSaveThread;
	
	
	/**
	 * Order matters: views must be bound and the path read before setListenerss decodes the image
	 * into ivToEdit.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreenMode();
		initializeUi();
		getIntentData();
		setListenerss();
	}
	
	private void setListenerss() {
		imgvCloseIcon.setOnClickListener(this);
		ivSave.setOnClickListener(this);
		ivRotateLeft.setOnClickListener(this);
		ivRotateRight.setOnClickListener(this);
		ivCrop.setOnClickListener(this);
		

		// The full display size is the decode target, so a large photo is sampled down rather than
		// loaded at full resolution.
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		Bitmap decodeSampledBitmapFromPath = decodeSampledBitmapFromPath(path, width,height);
			
		ivToEdit.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ivToEdit.setImageBitmap(decodeSampledBitmapFromPath);
		
	}

	private void initializeUi() {
		
		setContentView(R.layout.activity_image_edit);
		
		imgvCloseIcon = (ImageView) findViewById(R.id.ivClose);
		ivSave = (ImageView) findViewById(R.id.ivSave);
		ivToEdit = (ImageView)findViewById(R.id.ivToEdit);
		ivRotateLeft = (ImageView) findViewById(R.id.ivleftRotate);
		ivRotateRight = (ImageView) findViewById(R.id.ivRightRotate);
		ivCrop =(ImageView) findViewById(R.id.ivCrop);
		
	}

	private void getIntentData() {
		
		// Without extras, path stays null.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			path = extras.getString("imagePath");	
		}
		
	}

	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds, only fills outWidth and
	 * outHeight, which pick the sample size for the second, real decode.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String filePath,int reqWidth, int reqHeight) {
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filePath, options);
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Divides the image's shorter side by the matching requested side. For example, a 4000x3000
	 * image with a 1080x1920 request: 3000 > 1920 and width > height, so round(3000/1920) = 2. An
	 * image no larger than the request on both sides keeps 1.
	 */
	public static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    return inSampleSize;
	} 
	
	/**
	 * Builds a new bitmap turned by angle degrees; createBitmap sizes the result to the rotated
	 * bounds, so a 90 degree turn swaps width and height, and filtering smooths the resampling.
	 */
	public static Bitmap rotateBitmap(Bitmap source, float angle)
	{
	      Matrix matrix = new Matrix();
	      matrix.postRotate(angle);
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/**
	 * Crop reads the saved temp file and writes its output to "cropped" in the cache dir;
	 * onActivityResult matches request code 6709.
	 */
	private void gotoCropActivity(String picUri) {
		Uri myUri = Uri.fromFile(new File(picUri));
		Uri imageFileUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
		 Crop.of(myUri, imageFileUri)
	        	.start(ImageEditActivitty.this, 6709);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			onResultBack(false);
			break;
		case R.id.ivRightRotate:
			// Rotation accumulates in the view without wrapping; for example, three right taps
			// give 270 and a left tap after that gives 180. Save and crop read this angle.
			ivToEdit.setRotation(ivToEdit.getRotation()+90);
			ivToEdit.invalidate();
			
			break;
		case R.id.ivleftRotate:
			ivToEdit.setRotation(ivToEdit.getRotation()-90);

			
			break;
		case R.id.ivSave:
			// Joins any pending background save first, so this write to the temp file doesn't
			// overlap the earlier one.
			waitForCropSave();
			saveImage(rotateBitmap(takeScreenshot(ivToEdit), ivToEdit.getRotation()));
			
			// The outcome travels in the "Result" extra; close and save both finish with
			// RESULT_OK.
			onResultBack(true);
			break;
			
		case R.id.ivCrop:
			// The crop input must be the current view content, so it is written to the temp file
			// before Crop is launched.
			waitForCropSave();
			saveImage(rotateBitmap(takeScreenshot(ivToEdit), ivToEdit.getRotation()));

			gotoCropActivity(getTempFile().getPath());
			
		break;

		default:
			break;
		}
		
	}
	private void onResultBack(boolean result){
		Intent intent = new Intent(ImageEditActivitty.this, AskQuestionActivity.class);
		intent.putExtra("Result", result);
		setResult(RESULT_OK, intent);
		finish();	
	}
	
    /**
     * Draws the view's content, without the rotation set on the view itself, into an RGB_565
     * bitmap of the view's size. A view with zero size makes createBitmap fail, and null is
     * returned; a failing draw still returns the blank bitmap.
     */
    public Bitmap takeScreenshot(View rootView) 
    {
         Bitmap myBitmap = null;
         if (rootView != null) 
         {
                // This is used to provide the dimension to the cache bitmap
                try
                {
                      myBitmap = Bitmap.createBitmap  (rootView.getWidth(), rootView.getHeight(), Bitmap.Config.RGB_565);
                }
                catch(Exception ex)
                {
                      return myBitmap; 
                }                    
                try
                {
                      Canvas canvas = new Canvas(myBitmap);
                      rootView.draw(canvas);
                }
                catch(Exception ex)
                {
                      
                }
         }           
         return myBitmap ;
   }
    
    /**
     * Writes the bitmap as JPEG at quality 90 to the temp file, replacing its earlier content;
     * errors, including a null bitmap, are only printed.
     */
    public void saveImage(Bitmap myBitmap) {
        File sdCardDirectory = getTempFile() ;
        
        FileOutputStream fos ;
        try
        {
          fos = new FileOutputStream(sdCardDirectory);
          myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
          fos.flush();
          fos.close();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
    }

	/**
	 * The one file shared by save, crop input and the background crop save, in the app-specific
	 * external files dir.
	 */
	private File getTempFile() {
		return new File(getExternalFilesDir(null), "image_edit.png");
	}

	private void waitForCropSave() {
		if (cropSaveThread != null) {
			try {
				cropSaveThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6709) {
            
			if (resultCode == RESULT_OK && data!=null ) {
        		handleCrop(resultCode, data);
            }
        	else if (resultCode == 404) {
        		// Result code 404 carries the error as a serialized exception under "SizeError".
        		Exception exception = (Exception) data.getSerializableExtra("SizeError");
        		showLongToast(exception.getMessage());
        	}
        } 
		
	}

	
	private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) 
        {
            try {
    			selectedBitmap =
    					MediaStore.Images.Media.getBitmap(this.getContentResolver(),
    							Crop.getOutput(result));
    			
    			// The view still carries its rotation, so the crop is turned back by the same
    			// angle to keep it from being rotated twice on screen.
    			selectedBitmap = rotateBitmap(selectedBitmap, - ivToEdit.getRotation());
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
            
            
            if (selectedBitmap != null) {
			
            	// Saving runs off the UI thread; the bitmap is shown at once while the write
            	// continues.
            	cropSaveThread = new Thread(new Runnable() {

					@Override
					public void run() {
						
						saveImage(selectedBitmap);
						

						
					}
				});
				cropSaveThread.start();
		        ivToEdit.setImageBitmap(selectedBitmap);

			}
			else{
				showLongToast("problem in image cropping");
			}
        	
            	
        } 
        else if (resultCode == 404) 
        {
            showLongToast(Crop.getError(result).getMessage());
        }
    }
	
	/**
	 * Writes a PNG at quality 100 to the given path and returns that path; failures are swallowed,
	 * so the return value doesn't show whether writing worked.
	 */
	private String saveToFile(String path, Bitmap bitmap) {
		try {
			FileOutputStream fOutputStream = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
			fOutputStream.flush();
			fOutputStream.close();
		} catch (Exception ex) {

		}
		return path;
	}
	
	/**
	 * Sends no page-view event for this screen.
	 */
	@Override
	public void sendInternalPageView() {
		
	}

	

}
