/*
 * Shows full-screen, swipeable pages of the image Uris passed in the "images" intent extra. For
 * each page the adapter opens the Uri through the content resolver, decodes it with a sample size
 * from Utils.calculateBitmapSampleSize and rotates it with Utils.getRotatedBitmap. The back button
 * finishes the activity.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import junit.framework.Assert;

public class CapturedImagesGallery extends Activity {
    final public static String TAG = "CustomizedCameraGallery";
    /**
     * Intent extra key whose value must be a parcelable ArrayList of image Uris.
     */
    final public static String CAPTURED_IMAGES_KEY = "images";

    private ImageView mBackButtonIv;
    private ImageView mDeleteButtonIv;
    private ViewPager mViewPager;
    private GalleryPagerAdapter mGalleryPagerAdapter;
    private List<Uri> mGalleryImages;

    private final int mResolutionWidth = 480;
    private final int mResolutionHeight = 800;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_camera_gallery);

        initializeUi();
        mGalleryImages = getIntent().getParcelableArrayListExtra(CAPTURED_IMAGES_KEY);
        // Fails with AssertionFailedError in onCreate when the activity is started without the
        // extra, before the adapter can call size() on a null list.
        Assert.assertNotNull(mGalleryImages);

        mGalleryPagerAdapter = new GalleryPagerAdapter(this);
        mViewPager.setAdapter(mGalleryPagerAdapter);
        // Keeps up to six pages on each side of the current one instantiated, so their decoded
        // bitmaps stay in memory while the user swipes.
        mViewPager.setOffscreenPageLimit(6);
    }

    private void initializeUi() {
        mViewPager = (ViewPager) findViewById(R.id.vp_custom_cam_images_gallery);
        mBackButtonIv = (ImageView) findViewById(R.id.iv_custom_cam_gallery_back);
        mDeleteButtonIv = (ImageView) findViewById(R.id.iv_custom_cam_gallery_delete);

        mBackButtonIv.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the back button id is handled; any other view id falls through with no action.
            switch (view.getId()) {
                case R.id.iv_custom_cam_gallery_back:
                    finish();
                    break;
            }
        }
    };

    private class GalleryPagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        public GalleryPagerAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the list when called, which is why onCreate assigns mGalleryImages before
            // setAdapter.
            return mGalleryImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The cast requires the root of camera_gallery_adapter to be a LinearLayout, since
            // instantiateItem returns that root view as the page object.
            return view == ((LinearLayout) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mInflater.inflate(R.layout.camera_gallery_adapter, container, false);
            // The page is added before decoding, so if the Uri cannot be opened or read, the
            // caught exception leaves the page in place with an empty image.
            container.addView(itemView);

            ImageView galleryImg = (ImageView) itemView.findViewById(R.id.iv_camera_gallery_adapter_gallery_img);
			Uri capturedImage = mGalleryImages.get(position);
            try {

                InputStream imageStream = mContext.getContentResolver().openInputStream(capturedImage);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The sample size comes from the Uri itself, before this stream is decoded, so the
                // full-size image is never loaded into memory.
                options.inSampleSize = Utils.calculateBitmapSampleSize(mContext, capturedImage);
                Bitmap selectedBitmap = BitmapFactory.decodeStream(imageStream, null, options);
                selectedBitmap = Utils.getRotatedBitmap(selectedBitmap, capturedImage);
                imageStream.close();

                galleryImg.setImageBitmap(selectedBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem added, relying on the same LinearLayout root.
            container.removeView((LinearLayout) object);
        }

        /**
         * Decodes twice: the first pass sets only outWidth and outHeight and allocates no pixels,
         * and the second decodes at the sample size derived from those bounds.
         */
        public Bitmap decodeScaledBitmapFromSdCard(String filePath, int reqWidth,
                                                   int reqHeight) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        }

        /**
         * Returns 1 when the image fits both limits; otherwise it returns the smaller of the
         * rounded height and width ratios. For example, a 3000x4000 image against 480x800 gives
         * heightRatio round(4000/800)=5 and widthRatio round(6.25)=6, so the sample size is 5 and
         * the image decodes at about 600x800.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                         int reqHeight) {


            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
            return inSampleSize;
        }
    }
}
