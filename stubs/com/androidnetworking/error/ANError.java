// Stand-in for com.androidnetworking.error.ANError (library not served): a failed request.
package com.androidnetworking.error;

public class ANError extends Exception {

    /**
     * No error code, body or detail getters, unlike the library's ANError.
     */
    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
