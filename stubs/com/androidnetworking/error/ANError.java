// Stand-in for Fast Android Networking's ANError, written for this project. An HTTP status of 400
// or more gives its body and code; a failure with no response gives the body "" and the code 0.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final String errorBody;
    private final int errorCode;

    public ANError(String errorBody, int errorCode, Throwable cause) {
        super(cause);
        this.errorBody = errorBody;
        this.errorCode = errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
