/*
 * Shows the stored activation error's message inside a formatted string, and deletes that stored
 * error when the user presses OK.
 */
package com.quavodor.school.modules.mnOffline.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;

/**
 * Tells the user that the offline content on this device was activated for another account
 * (the stored OfflineError), until they acknowledge it; the error is then forgotten.
 */
public class ProductActivationErrorReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_activation_error);
        // Stays "" when no error object is stored, and the screen then shows the format string
        // with an empty code.
        String report = "";
        try {
            com.quavodor.school.application.model.data.AppData error = new com.quavodor.school.application.model.manager.Manager()
                    .getDeSerializedBeanObject(this, "OfflineError");
            if (error != null) {
                report = error.getErrorMessage();
            }
        } catch (java.io.IOException e) {
            // A read failure puts the exception's message on screen in place of the stored one.
            report = e.getMessage();
        }
        ((TextView) findViewById(R.id.tvActivationErrorCode)).setText(getString(R.string.activation_error_code, report));
        findViewById(R.id.btnActivationErrorOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The private file is deleted before finish, so a later read finds no stored
                // error.
                deleteFile("OfflineError");
                finish();
            }
        });
    }

    /**
     * Left empty, so this screen reports no page view.
     */
    @Override
    public void sendInternalPageView() {
    }
}
