/*
 * Immutable holder for a reply's status and message, both set once in the constructor and kept
 * Serializable.
 */
package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/** A plain reply: its status ("1" verified/done) and message. */
public class APIResponseData implements Serializable {
    private final String status;
    private final String message;

    public APIResponseData(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
