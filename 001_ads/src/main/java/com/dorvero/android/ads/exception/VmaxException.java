/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.dorvero.android.ads.exception;

public class VmaxException extends RuntimeException {
    public VmaxException() {
    }

    public VmaxException(String message) {
        super(message);
    }

    public VmaxException(String message, Throwable cause) {
        super(message, cause);
    }

    public VmaxException(Throwable cause) {
        super(cause);
    }
}
