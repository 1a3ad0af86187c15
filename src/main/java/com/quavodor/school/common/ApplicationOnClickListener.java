/*
 * Abstract click-listener base whose extra onClick(View, Context) plays the system key-click sound
 * effect; subclasses still supply onClick(View).
 */
package com.quavodor.school.common;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

public abstract class ApplicationOnClickListener implements
		android.view.View.OnClickListener {

	public void onClick(View v, Context context) {

		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audio.playSoundEffect(AudioManager.FX_KEY_CLICK, 1);

	}
}
