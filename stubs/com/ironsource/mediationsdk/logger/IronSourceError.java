package com.ironsource.mediationsdk.logger;

// Stand-in for IronSource's error report (code and message).

public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    /**
     * No getErrorCode or getErrorMessage getters, unlike IronSource's class.
     */
    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
