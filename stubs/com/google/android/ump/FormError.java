// Stand-in for the User Messaging Platform (not served): why a consent form or update failed.
package com.google.android.ump;

/**
 * No getErrorCode here, unlike the library's FormError.
 */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FormError " + errorCode + ": " + message;
    }
}
