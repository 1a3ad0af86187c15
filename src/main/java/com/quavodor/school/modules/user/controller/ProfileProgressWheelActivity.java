/*
 * Animates a progress wheel from 0 to 360 on a background thread while showing the user's circular
 * profile picture and a greeting. When the count completes in onboarding mode it opens the profile
 * page, and in either mode it then finishes. progress and running are shared between the UI thread
 * and the worker. Writes to progress are guarded by the activity's monitor. Pausing pushes
 * progress past 360 so the worker loop stops without launching anything, and resuming from that
 * state restarts the count from zero on a new thread.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.user.util.ProfileProgressWheel;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;

public class ProfileProgressWheelActivity extends Activity {

    ProfileProgressWheel pw_three;
    volatile int progress = 0;
    volatile boolean running;
    private Boolean isOnboarding;
    private Runnable progRun;

    /**
     * This locks the same monitor as progress++ and the onPause and onResume blocks, so each check
     * sees the latest progress. The loop continues only while progress is below 360.
     */
    private synchronized boolean keepRunning() {
        running = progress < 360;
        return running;
    }
    

    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // The starting intent must carry extras, or getExtras() returns null. A missing
        // isOnboarding key defaults to true.
        isOnboarding = getIntent().getExtras().getBoolean("isOnboarding",true);
        ProfileUtils.removeActivityTitle(this);
        setContentView(R.layout.s_profile_progress_wheel_activity);

        pw_three = (ProfileProgressWheel) findViewById(R.id.progressBarThree);
        
        ImageView profile_pic_imgv = (ImageView) findViewById(R.id.profile_pic_imgv); 
        
        Bitmap userProfilePicBitmap = QuavodorApplication.getInstance().getUserProfilePicBitmap();
        if(userProfilePicBitmap!=null){          
        	Bitmap roundCornerImage = cirCularBitMapWithoutBorer(userProfilePicBitmap);
        	profile_pic_imgv.setImageBitmap(roundCornerImage);
        }
        
        String firstName = QuavodorApplication.getInstance().getNewProfileData().getFirstName();
        
        TextView name_tv = (TextView) findViewById(R.id.name_tv); 
        // Both a real null and the literal text "null" leave the greeting unset.
        if(firstName!=null && !firstName.equalsIgnoreCase("null")){
        	String displayName="Hey "+CommonUtils.ellipsize(firstName, 20);
        	name_tv.setText(displayName);
        }
         
        pw_three.setThemeColor(getResources().getColor(ProfileUtils.profile_theme_color));

        // kick off the progress
        progRun = new Runnable() {
            @Override
            public void run() {
                running = true;

                // Each pass advances the wheel one step and sleeps 7 ms, so an uninterrupted run
                // is 360 steps and takes at least about 2520 ms.
                while(keepRunning()){
                    pw_three.incrementProgress();
                    synchronized (ProfileProgressWheelActivity.this) {
                        progress++;
                    }
                    try {
                        Thread.sleep(7);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Only a count that ended exactly at 360 navigates and finishes. After onPause
                // sets 361, the loop exits and this branch is skipped.
                if(progress==360){
                	if(isOnboarding){
	                    ProfileUtils.launchActivity(ProfileProgressWheelActivity.this, UserProfilePageActivity.class);
                	}
                	finish();
                }
                running = false;

            }
        };

        // running is false on a fresh activity, so the first worker starts from a reset wheel.
        if(!running) {
            progress = 0;
            pw_three.resetCount();
            new Thread(progRun).start();
        }

    }
    
    @Override
    public void onPause() {
        super.onPause();
        synchronized (this) {
            // The value 361 marks a paused run. It fails the below-360 loop test and the
            // equals-360 finish test, and onResume recognises it with its greater-than-360 check.
            progress=361;
        }
        AppEventsLogger.deactivateApp(this);
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        synchronized (this) {
            // Only a run stopped by onPause is restarted. On the first resume after onCreate,
            // progress is still below 360 and the running worker carries on.
            if (progress > 360) {
                progress = 0;
                pw_three.resetCount();
                // A new thread starts only when no worker is marked running, so two workers never
                // increment the count together.
                if (!running) {
                    new Thread(progRun).start();
                }
            }
        }
        AppEventsLogger.activateApp(this);
    }
	
	 /**
	  * Draws the largest centred circle that fits the source, filled with the source through a
	  * clamped shader, onto a transparent ARGB_8888 bitmap of the same size. The corners outside
	  * the circle stay transparent. Example: for a 200x300 input, size is 200, giving radius 100
	  * centred at (100,150). A null input returns null.
	  */
	 public Bitmap cirCularBitMapWithoutBorer(Bitmap profileBitMap) {
    	 
    	 if(profileBitMap==null){
    		 return null;
    	 }
 		int size = (profileBitMap.getHeight() > profileBitMap.getWidth()) ? profileBitMap.getWidth() : profileBitMap.getHeight();
 		Bitmap profileCircularBitMap = Bitmap.createBitmap(
 				profileBitMap.getWidth(), profileBitMap.getHeight(),
 				Bitmap.Config.ARGB_8888);
 		BitmapShader shader = new BitmapShader(profileBitMap,
 				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
 		Paint paint = new Paint();
 		paint.setShader(shader);
 		Paint paintBorder = new Paint();
 		paintBorder.setColor(Color.WHITE);
 		paintBorder.setStyle(Paint.Style.STROKE);
 		paintBorder.setDither(true);
 		paintBorder.setAntiAlias(true);
 		paint.setDither(true);
 		paint.setAntiAlias(true);

 		Canvas c = new Canvas(profileCircularBitMap);
 		c.drawCircle(profileBitMap.getWidth() / 2,
 				profileBitMap.getHeight() / 2, size / 2, paint);

 		return profileCircularBitMap;
    }
}
