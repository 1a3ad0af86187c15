/*
 * Fills a screen from the TestListingData passed as "syllabusdata", putting its test name and
 * duration into text fields. It reports app activation on resume and deactivation on pause to
 * AppEventsLogger.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.facebook.appevents.AppEventsLogger;
import com.quavodor.school.R;
import com.quavodor.school.data.TestListingData;

public class SyllabusActivity extends Activity {
	private TestListingData testinfo;
	private EditText testname, duration, chaptername;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_syllabus_screen);
		Bundle bundle = new Bundle();
        // The empty Bundle is replaced at once by the intent extras; without extras this is null
        // and the next line throws.
        bundle = getIntent().getExtras();
        
        testinfo = (TestListingData) bundle.getSerializable("syllabusdata");
        testname = (EditText) findViewById(R.id.edit_testname); 
        duration = (EditText) findViewById(R.id.edit_duration);
        chaptername = (EditText) findViewById(R.id.edit_chaptername);
        testname.setText(testinfo.getTestname());
        duration.setText(testinfo.getDuration());
	}

	@Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

	@Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
