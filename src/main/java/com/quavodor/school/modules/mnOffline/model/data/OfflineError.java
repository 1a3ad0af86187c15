package com.quavodor.school.modules.mnOffline.model.data;

import com.quavodor.school.application.model.data.AppData;

/**
 * An activation failure of the stored offline product, kept in the private file "OfflineError"
 * until the user has seen ProductActivationErrorReportActivity.
 */
public class OfflineError extends AppData {

    public OfflineError(int code, String message) {
        setErrorCode(code);
        setErrorMessage(message);
    }
}
