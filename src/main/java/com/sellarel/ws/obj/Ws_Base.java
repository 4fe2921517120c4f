package com.sellarel.ws.obj;

/**
 * Base of the service's answers: a non-empty error tells that the call failed, errorType what kind
 * of failure it was when the service names one.
 */
public class Ws_Base {
    public enum ErrorType {
        PHONE_NUMBER_ALREADY_EXIST_AND_ACTIVATED, MORE_THEN_ONE_ACCOUNT_FOUND_DURING_VALIDATION_PROCESS
    }

    private String error;
    private ErrorType errorType;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
